package org.talend.core.tis.showchanges.model.figure;

import org.talend.core.tis.showchanges.model.changes.IChanges;

/**
 * The source and target of a connection.
 */
public class SourceTargetElementFigure extends CompareDataElementFigure {

    public SourceTargetElementFigure(IChanges changes) {
        super(changes, null);
    }
}
