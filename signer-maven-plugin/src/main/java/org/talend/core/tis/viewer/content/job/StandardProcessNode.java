/*
 * Builds a fixed repository tree node for standard jobs: a system folder under the given parent,
 * shown with a localized label and closed-category icon, whose label and content-type properties
 * both carry the process repository type.
 */
package org.talend.core.tis.viewer.content.job;

import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.StableRepositoryNode;

/**
 * 
 * StandardProcessNode create the Repository node Standard of the Repository Job.
 */
public class StandardProcessNode extends StableRepositoryNode {

    public StandardProcessNode(RepositoryNode parent) {
        super(parent, I18nMessages.getString("StandardProcessNode_Standard_Label"),
                ECoreImage.PROCESS_STANDARD_GENERIC_CATEGORY_CLOSE_ICON);
        this.setType(IRepositoryNode.ENodeType.SYSTEM_FOLDER);
        // The LABEL property holds the process object type, not the localized display text passed
        // to the constructor.
        this.setProperties(EProperties.LABEL, ERepositoryObjectType.PROCESS);
        this.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.PROCESS);
    }
}
