package org.talend.core.tis.showchanges.model.changes;

/**
 * The schemas group of a component, one schema of it, or one column of a schema.
 */
public class SchemaChanges extends AbstractChanges {

    public SchemaChanges(String name) {
        super(name);
    }
}
