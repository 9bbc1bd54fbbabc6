package org.talend.core.tis.showchanges.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.core.tis.showchanges.model.detail.IChangeDetail;

/**
 * The root of a change tree: it holds the groups of changes; its title, image and hover are its subclass's. A root has
 * no details of its own.
 */
public abstract class AbstractRoot implements IChanges {

    private IChanges parent;

    private String status;

    @Override
    public IChanges getParent() {
        return parent;
    }

    @Override
    public void setParent(IChanges parent) {
        this.parent = parent;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void setChildrenChanges(List<IChanges> children) {
        List<IChanges> copy = new ArrayList<IChanges>(children);
        getChildrenChanges().clear();
        getChildrenChanges().addAll(copy);
    }

    @Override
    public void addChangesChild(IChanges change) {
        getChildrenChanges().add(change);
    }

    @Override
    public void setChangeDetails(List<IChangeDetail> details) {
        // no details on a root
    }

    @Override
    public void addDetailsChild(IChangeDetail detail) {
        // no details on a root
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
