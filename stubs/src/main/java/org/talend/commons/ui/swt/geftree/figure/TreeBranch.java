// Stand-in for the host's draw2d tree branch: a node figure with its child branches beside it (a horizontal tree) or
// below it, joined to them by lines.
package org.talend.commons.ui.swt.geftree.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class TreeBranch extends Figure {

    private final IFigure node;

    private final IFigure contents = new Figure();

    private final ToolbarLayout layout = new ToolbarLayout(false);

    private int alignment;

    private int style;

    private int lineStyle;

    public TreeBranch(IFigure title, boolean hasChildren) {
        this.node = title;
        layout.setSpacing(20);
        setLayoutManager(layout);
        ToolbarLayout contentsLayout = new ToolbarLayout(false);
        contentsLayout.setSpacing(6);
        contents.setLayoutManager(contentsLayout);
        contents.setBorder(new MarginBorder(0, 20, 0, 0));
        add(title);
        add(contents);
    }

    public IFigure getContentsPane() {
        return contents;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    private boolean isHorizontal() {
        for (IFigure figure = this; figure != null; figure = figure.getParent()) {
            if (figure instanceof TreeRoot) {
                return ((TreeRoot) figure).isHorizontal();
            }
        }
        return false;
    }

    @Override
    public void validate() {
        boolean horizontal = isHorizontal();
        if (layout.isHorizontal() != horizontal) {
            layout.setVertical(!horizontal);
            contents.setBorder(horizontal ? null : new MarginBorder(0, 20, 0, 0));
        }
        super.validate();
    }

    /** A branch is never squeezed: it needs the room of all its figures (a canvas scrolls over it). */
    @Override
    public Dimension getMinimumSize(int wHint, int hHint) {
        return getPreferredSize();
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        Rectangle from = node.getBounds();
        for (Object child : contents.getChildren()) {
            Rectangle to = ((TreeBranch) child).node.getBounds();
            Point start = isHorizontal() ? from.getRight() : from.getBottom();
            graphics.drawLine(start, to.getLeft());
        }
    }
}
