package org.talend.core.tis.showchanges.model.changes;

/**
 * The connections group, or one connection that was added, deleted or modified.
 */
public class ConnectorsChanges extends AbstractChanges {

    public ConnectorsChanges(String name) {
        super(name);
    }
}
