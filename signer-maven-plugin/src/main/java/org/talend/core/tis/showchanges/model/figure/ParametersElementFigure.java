package org.talend.core.tis.showchanges.model.figure;

import org.talend.core.tis.showchanges.model.changes.IChanges;

/**
 * The changed parameters of a component or connection.
 */
public class ParametersElementFigure extends CompareDataElementFigure {

    public ParametersElementFigure(IChanges changes) {
        super(changes, null);
    }
}
