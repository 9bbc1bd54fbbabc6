// Stand-in for the host's draw2d tree root: the top branch of a tree, laid out horizontally or vertically.
package org.talend.commons.ui.swt.geftree.figure;

import org.eclipse.draw2d.IFigure;

public class TreeRoot extends TreeBranch {

    private boolean horizontal;

    public TreeRoot(IFigure title) {
        super(title, true);
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        revalidate();
    }

    /** Takes the tree's figures out of it. */
    public void dispose() {
        removeAll();
    }
}
