/*
 * Supplies icons and labels for a tree of job changes and their details. getColumnImage picks an
 * icon by change type, or by a detail's status. getColumnText adds the status in brackets when
 * there is one. The column index is ignored, and getText and getImage pass column 0.
 */
package org.talend.core.tis.showchanges.ui.provider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.tis.showchanges.model.changes.CategoryChanges;
import org.talend.core.tis.showchanges.model.changes.ComponentsChanges;
import org.talend.core.tis.showchanges.model.changes.ConnectorsChanges;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.core.tis.showchanges.model.changes.JobSettingChanges;
import org.talend.core.tis.showchanges.model.changes.SchemaChanges;
import org.talend.core.tis.showchanges.model.detail.IChangeDetail;
import org.talend.core.tis.showchanges.ui.EChangeStatusConstant;
import org.talend.repository.ui.ERepositoryImages;

public class JobChangesTreeLabelProvider extends LabelProvider implements ITableLabelProvider {

    /**
     * All seven images are looked up on every call, though only one is returned.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        Image component = ImageProvider.getImage(ERepositoryImages.DEFAULT_COMPONENT_ICON);
        Image process = ImageProvider.getImage(ERepositoryImages.DEFAULT_PROCESS_ICON);
        Image schema = ImageProvider.getImage(ERepositoryImages.SCHEMA_ICON);
        Image connector = ImageProvider.getImage(ERepositoryImages.CONNECTOR_ICON);
        Image add = ImageProvider.getImage(ERepositoryImages.ADD_ICON);
        Image delete = ImageProvider.getImage(ERepositoryImages.DELETE_PROJECT_ACTION);
        Image modify = ImageProvider.getImage(ERepositoryImages.MODIFIED_ICON);

        // Change types are checked in order. An IChanges of any other type matches no branch and
        // goes on to the detail check below, or to null.
        if (element instanceof IChanges) {
            IChanges changes = (IChanges) element;
            if (changes instanceof ComponentsChanges) {
                ComponentsChanges compChanges = (ComponentsChanges) changes;
                // The component's own icon, held by the image provider, when it has both a status
                // and an image; otherwise the shared default component icon is used.
                if (compChanges.getStatus() != null && compChanges.getImage() != null) {
                    return compChanges.getImage();
                } else {
                    return component;
                }

            } else if (changes instanceof SchemaChanges) {
                return schema;
            } else if (changes instanceof JobSettingChanges || changes instanceof CategoryChanges) {
                return process;
            } else if (changes instanceof ConnectorsChanges) {
                return connector;
            }
        }
        if (element instanceof IChangeDetail) {
            IChangeDetail detail = (IChangeDetail) element;
            // The status is compared with the value of each status constant. A null or unmatched
            // status gives no image.
            if (detail.getStatus() != null) {
                if (detail.getStatus().equals(EChangeStatusConstant.ADDED.getValue())) {
                    return add;
                } else if (detail.getStatus().equals(EChangeStatusConstant.MODIFIED.getValue())) {
                    return modify;
                } else if (detail.getStatus().equals(EChangeStatusConstant.DELETED.getValue())) {
                    return delete;
                }
            }
        }
        return null;
    }

    /**
     * A name "Job" with status "S" gives "Job[S]"; with no status it gives just "Job". Any element
     * that is neither a change nor a detail gives null.
     */
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof IChanges) {
            IChanges changes = (IChanges) element;
            if (changes.getStatus() != null) {
                return changes.getName() + "[" + changes.getStatus() + "]";
            } else {
                return changes.getName();
            }
        }
        if (element instanceof IChangeDetail) {
            IChangeDetail detail = (IChangeDetail) element;
            if (detail.getStatus() != null) {
                return detail.getName() + "[" + detail.getStatus() + "]";
            } else {
                return detail.getName();
            }
        }

        return null;
    }

    @Override
    public String getText(Object element) {
        return this.getColumnText(element, 0);
    }

    @Override
    public Image getImage(Object element) {
        return this.getColumnImage(element, 0);
    }
}
