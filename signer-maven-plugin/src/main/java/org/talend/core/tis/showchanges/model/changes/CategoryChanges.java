package org.talend.core.tis.showchanges.model.changes;

/**
 * A category of the job settings (a tab), holding the parameters that changed in it.
 */
public class CategoryChanges extends AbstractChanges {

    public CategoryChanges(String name) {
        super(name);
    }
}
