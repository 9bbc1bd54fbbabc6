package org.talend.core.tis.showchanges.model.changes;

import java.util.List;

import org.talend.core.tis.showchanges.model.detail.IChangeDetail;

/**
 * A node of a change tree: a named change with its status, parent, child changes and detail rows.
 */
public interface IChanges {

    String getName();

    String getStatus();

    void setStatus(String status);

    IChanges getParent();

    void setParent(IChanges parent);

    List<IChanges> getChildrenChanges();

    void setChildrenChanges(List<IChanges> children);

    void addChangesChild(IChanges change);

    void addChangesChild(int index, IChanges change);

    List<IChangeDetail> getChangeDetails();

    /** Keeps the given list itself, so that nodes may share one list of details. */
    void setChangeDetails(List<IChangeDetail> details);

    void addDetailsChild(IChangeDetail detail);
}
