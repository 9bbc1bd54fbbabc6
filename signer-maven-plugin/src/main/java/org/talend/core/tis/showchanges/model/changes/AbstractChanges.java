/*
 * Keeps the state every change node shares: a name fixed at construction, a status and parent that
 * start null, and child-change and detail lists that start empty. The add methods go through the
 * getters rather than the fields, so a subclass that overrides a getter receives the additions in
 * its own list. setParent links only one way and does not add this node to the parent's children.
 */
package org.talend.core.tis.showchanges.model.changes;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.tis.showchanges.model.detail.IChangeDetail;

/**
 * The common part of the change kinds: a name, a status, a parent, and lists of child changes and details that start
 * empty.
 */
public abstract class AbstractChanges implements IChanges {

    private final String name;

    private String status;

    private IChanges parent;

    private List<IChanges> children = new ArrayList<IChanges>();

    private List<IChangeDetail> details = new ArrayList<IChangeDetail>();

    protected AbstractChanges(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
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
    public IChanges getParent() {
        return parent;
    }

    @Override
    public void setParent(IChanges parent) {
        this.parent = parent;
    }

    @Override
    public List<IChanges> getChildrenChanges() {
        return children;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show here. A null list makes
     * getChildrenChanges return null and addChangesChild throw.
     */
    @Override
    public void setChildrenChanges(List<IChanges> children) {
        this.children = children;
    }

    @Override
    public void addChangesChild(IChanges change) {
        getChildrenChanges().add(change);
    }

    @Override
    public void addChangesChild(int index, IChanges change) {
        getChildrenChanges().add(index, change);
    }

    @Override
    public List<IChangeDetail> getChangeDetails() {
        return details;
    }

    @Override
    public void setChangeDetails(List<IChangeDetail> details) {
        this.details = details;
    }

    @Override
    public void addDetailsChild(IChangeDetail detail) {
        getChangeDetails().add(detail);
    }
}
