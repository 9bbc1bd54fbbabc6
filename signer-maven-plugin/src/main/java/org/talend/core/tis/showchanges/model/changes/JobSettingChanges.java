package org.talend.core.tis.showchanges.model.changes;

/**
 * The job settings group.
 */
public class JobSettingChanges extends AbstractChanges {

    public JobSettingChanges(String name) {
        super(name);
    }
}
