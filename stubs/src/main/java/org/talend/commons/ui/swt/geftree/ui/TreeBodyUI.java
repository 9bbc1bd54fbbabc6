// Stand-in for the host's body of a tree view: a composite filling its parent, holding the draw2d canvas of the tree.
package org.talend.commons.ui.swt.geftree.ui;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class TreeBodyUI {

    protected Composite body;

    protected FigureCanvas figureCanvas;

    public TreeBodyUI(Composite parent) {
        if (parent.getLayout() == null) {
            parent.setLayout(new FillLayout());
        }
        body = new Composite(parent, SWT.NONE);
        figureCanvas = new FigureCanvas(body);
    }
}
