package org.talend.core.tis.showchanges.model.changes;

/**
 * A tMap table group (input, output, variables), one table of it, or one entry or property of a table.
 */
public class VarTableChanges extends AbstractChanges {

    public VarTableChanges(String name) {
        super(name);
    }
}
