/*
 * Draws one node of the compare tree as a horizontal row: an optional icon, the change name in
 * bold, and the status in round brackets when one is set. The no-argument constructor gives each
 * box its gray border and light-blue background, and setSelected shows that background only while
 * the box is selected by switching opacity.
 */
package org.talend.core.tis.showchanges.model.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.core.tis.showchanges.tool.DataCompareFigureFactory;
import org.talend.core.tis.showchanges.tool.HtmlManager;
import org.talend.repository.ui.ERepositoryImages;

/**
 * A box of the compare tree: the icon, name and status of a change; it is highlighted while selected.
 */
public class CompareDataElementFigure extends Figure {

    public CompareDataElementFigure(IChanges changes) {
        this(changes, ImageProvider.getImage(ERepositoryImages.DEFAULT_PROCESS_ICON));
    }

    protected CompareDataElementFigure(IChanges changes, Image icon) {
        // Runs the border and colour setup first, so subclasses using the icon constructor get the
        // same frame.
        this();
        ToolbarLayout layout = new ToolbarLayout(true);
        layout.setSpacing(4);
        setLayoutManager(layout);
        if (icon != null) {
            add(new Label(icon));
        }
        String name = HtmlManager.calcHtmlBold(changes.getName());
        // For name tMap_1 and status added, this passes the bold name and "(added)" as two parts;
        // a null status gives a single part.
        add(DataCompareFigureFactory.getFactory().createHtmlFigure(
                changes.getStatus() == null ? new String[] { name } : new String[] { name, "(" + changes.getStatus() + ")" })); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected CompareDataElementFigure() {
        setBorder(new CompoundBorder(new LineBorder(ColorConstants.gray, 1), new MarginBorder(3)));
        setBackgroundColor(ColorConstants.lightBlue);
    }

    public void setSelected(boolean selected) {
        setOpaque(selected);
        repaint();
    }
}
