package org.talend.core.tis.showchanges.model.changes;

/**
 * The source and target of a connection.
 */
public class SourceTargetChanges extends AbstractChanges {

    public SourceTargetChanges(String name) {
        super(name);
    }
}
