package org.talend.core.tis.showchanges.model.figure;

import org.talend.core.tis.showchanges.model.changes.IChanges;

/**
 * A tMap table group, table, entry or property.
 */
public class VarElementFigure extends CompareDataElementFigure {

    public VarElementFigure(IChanges changes) {
        super(changes, null);
    }
}
