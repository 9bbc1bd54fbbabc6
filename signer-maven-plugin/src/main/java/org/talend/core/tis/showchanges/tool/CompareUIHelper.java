package org.talend.core.tis.showchanges.tool;

import org.eclipse.swt.layout.GridLayout;

/**
 * Layouts of the compare view's parts.
 */
public class CompareUIHelper {

    public GridLayout createGridLayout(int numColumns) {
        return new GridLayout(numColumns, false);
    }
}
