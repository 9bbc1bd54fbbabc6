package org.talend.core.tis.showchanges.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.talend.core.tis.showchanges.model.changes.AbstractChanges;
import org.talend.core.tis.showchanges.model.changes.IChanges;

/**
 * The root of a change tree: it holds the groups of changes in the list its subclass keeps; its name, title, image and
 * hover are its subclass's.
 */
public abstract class AbstractRoot extends AbstractChanges {

    protected AbstractRoot() {
        super(null);
    }

    @Override
    public void setChildrenChanges(List<IChanges> children) {
        List<IChanges> copy = new ArrayList<IChanges>(children);
        getChildrenChanges().clear();
        getChildrenChanges().addAll(copy);
    }

    public abstract String createTitle(boolean html);

    public abstract String getTitle();

    public abstract void setTitle(String title);

    public abstract void dispose();

    public abstract Image getImage();

    public abstract void setImage(Image img);

    public abstract String getToolTipText();

    public abstract boolean isEnableHover();

    public abstract void setEnableHover(boolean enableHover);
}
