package org.talend.core.tis.showchanges.model.detail;

import org.talend.core.tis.showchanges.model.changes.IChanges;

/**
 * One changed property: its name, status and the change it belongs to.
 */
public interface IChangeDetail {

    String getName();

    String getStatus();

    void setStatus(String status);

    IChanges getParent();
}
