package org.talend.core.tis.showchanges.model.changes;

/**
 * The parameters that changed on a component or a connection.
 */
public class ParametersChanges extends AbstractChanges {

    public ParametersChanges(String name) {
        super(name);
    }
}
