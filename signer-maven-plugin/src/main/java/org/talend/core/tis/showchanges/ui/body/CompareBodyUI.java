/*
 * Shows a compare result as a tree of draw2d figures on a canvas placed in the result view's form
 * body. setInput disposes the current root figure and builds a new one from a compare root through
 * the figure factory. saveOutlinePicture paints the whole tree into an offscreen image and stores
 * it on the compare root as an image descriptor. setSelected keeps one figure at most marked as
 * selected, and the root field is shared by setInput and the picture code.
 */
package org.talend.core.tis.showchanges.ui.body;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RangeModel;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.talend.commons.ui.swt.geftree.figure.TreeRoot;
import org.talend.commons.ui.swt.geftree.ui.TreeBodyUI;
import org.talend.commons.utils.workbench.preferences.GlobalConstant;
import org.talend.core.tis.showchanges.model.CompareDiffChangesRoot;
import org.talend.core.tis.showchanges.model.figure.CompareDataElementFigure;
import org.talend.core.tis.showchanges.tool.DataCompareFigureFactory;
import org.talend.core.tis.showchanges.ui.view.CompareResultView;

public class CompareBodyUI extends TreeBodyUI {

    private final CompareResultView comResView;

    /**
     * Current root figure on the canvas. It is disposed before each replacement and gives the full
     * tree size when a picture is taken.
     */
    private TreeRoot root;

    /**
     * The parent class receives the view's form body. The body's one-column grid layout is set
     * before init, so the canvas's FILL_BOTH grid data has a layout to work with.
     */
    public CompareBodyUI(CompareResultView comResView) {
        super(comResView.getForm().getBody());
        this.comResView = comResView;
        body.setLayout(comResView.getUIHelper().createGridLayout(1));
        init();
    }

    public void init() {
        setInput(null);
        getFigureCanvas().setBackground(ColorConstants.white);
        getFigureCanvas().getViewport().setContentsTracksHeight(true);
        getFigureCanvas().getViewport().setContentsTracksWidth(true);
        getFigureCanvas().setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    public CompareResultView getCompareResultView() {
        return this.comResView;
    }

    public FigureCanvas getFigureCanvas() {
        return this.figureCanvas;
    }

    /**
     * The figure last passed to setSelected, or null when nothing is selected.
     */
    private CompareDataElementFigure figure;

    /**
     * The old root is disposed first, so repeated calls do not keep earlier figure trees alive.
     * Revalidate makes the new tree lay itself out on the canvas.
     */
    public void setInput(CompareDiffChangesRoot rootElement) {
        if (root != null) {
            root.dispose();
        }
        DataCompareFigureFactory factory = DataCompareFigureFactory.getFactory();
        root = factory.createTreeRootFigures(rootElement);
        getFigureCanvas().setContents(root);
        root.revalidate();
    }

    /**
     * A null compare root returns before the global flag is touched. A canvas with zero width or
     * zero scroll height skips drawing, and the flag is then cleared with no screenshot set.
     */
    protected void saveOutlinePicture(CompareDiffChangesRoot rootElement) {
        if (rootElement == null) {
            return;
        }
        // This global flag stays set while rendering, and is cleared after it or on an early exit
        // on zero size.
        GlobalConstant.generatingScreenShoot = true;
        int width = getFigureCanvas().getClientArea().width;
        // The vertical bar's maximum is the full scrollable height, not just the visible part.
        int hight = getFigureCanvas().getVerticalBar().getMaximum();

        if (getFigureCanvas() != null && width > 0 && hight > 0) {
            // A first image the size of the visible area is painted and then thrown away. The
            // final size comes from the root's preferred size, so the second image fits the whole
            // tree and not only the viewport.
            Image img = new Image(null, width, hight);
            GC gc = new GC(img);
            getFigureCanvas().getLightweightSystem().paint(gc);
            width = root.getPreferredSize().width;
            hight = root.getPreferredSize().height;

            gc.dispose();
            img.dispose();
            img = new Image(null, width, hight);

            gc = new GC(img);
            Graphics graphics = new SWTGraphics(gc);

            // Scrolling to the top and collapsing the vertical range to zero makes the viewport
            // paint from the tree's origin. The max, extent and value are saved first so they can
            // be put back afterwards.
            getFigureCanvas().getVerticalBar().setSelection(0);
            RangeModel model = getFigureCanvas().getViewport().getVerticalRangeModel();
            int max = model.getMaximum();
            int extent = model.getExtent();
            int value = model.getValue();
            model.setAll(0, 0, 0);

            getFigureCanvas().getLightweightSystem().paint(gc);
            getFigureCanvas().getViewport().paint(graphics);
            graphics.dispose();
            gc.dispose();
            ImageData data = img.getImageData();
            // The provider returns data only at zoom 100 and null at any other zoom.
            ImageDescriptor imagedes = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
            rootElement.setScreenshot(imagedes);
            // The descriptor holds a copy of the image's data, so the image can be disposed.
            img.dispose();
            // restore the original vertical range and position
            model.setAll(0, extent, max);
            model.setValue(value);
        }
        GlobalConstant.generatingScreenShoot = false;

    }

    /**
     * Passing null clears the selection: the previous figure is unselected and none is marked.
     */
    public void setSelected(CompareDataElementFigure figure) {
        if (this.figure != null) {
            this.figure.setSelected(false);
        }
        this.figure = figure;
        if (this.figure != null) {
            this.figure.setSelected(true);
        }
    }
}
