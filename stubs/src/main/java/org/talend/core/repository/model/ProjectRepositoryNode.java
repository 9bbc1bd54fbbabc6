// Stand-in for the host's root of a project's repository tree: a system folder for each repository object type, nested
// as their folders are (the header/footer one only where the header/footer service is visible); a folder's items are
// read from the project folder when it is first opened.
package org.talend.core.repository.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.IHeaderFooterProviderService;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.StableRepositoryNode;

public class ProjectRepositoryNode extends RepositoryNode {

    private final Project project;

    private final Map<ERepositoryObjectType, RepositoryNode> rootNodes = new LinkedHashMap<>();

    public ProjectRepositoryNode(Project project) {
        super(null, null, ENodeType.SYSTEM_FOLDER);
        this.project = project;
        setProperties(EProperties.LABEL, project.getLabel());
        setInitialized(true);
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type == ERepositoryObjectType.METADATA_HEADER_FOOTER && !isHeaderFooterVisible()) {
                continue;
            }
            RepositoryNode parent = this;
            for (ERepositoryObjectType parentType : type.getParentTypesArray()) {
                parent = rootNodes.getOrDefault(parentType, parent);
            }
            RepositoryNode node = new StableRepositoryNode(parent,
                    type == ERepositoryObjectType.PROCESS ? "Job Designs" : type.getLabel(), null); //$NON-NLS-1$
            node.setProperties(EProperties.CONTENT_TYPE, type);
            parent.getChildren().add(node);
            rootNodes.put(type, node);
        }
    }

    private static boolean isHeaderFooterVisible() {
        GlobalServiceRegister register = GlobalServiceRegister.getDefault();
        return register.isServiceRegistered(IHeaderFooterProviderService.class)
                && register.getService(IHeaderFooterProviderService.class).isVisible();
    }

    public Project getProject() {
        return project;
    }

    /** The system folder of a type (null where the tree has none). */
    public RepositoryNode getRootRepositoryNode(ERepositoryObjectType type) {
        return rootNodes.get(type);
    }

    /** Adds to a folder not yet opened the project's items of its type. */
    public void initNode(RepositoryNode node) {
        ERepositoryObjectType type = node.getContentType();
        if (!node.isInitialized() && node.getType() != ENodeType.REPOSITORY_ELEMENT && type != null && type.isResourceItem()) {
            try {
                for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAll(project, type, false)) {
                    RepositoryNode child = new RepositoryNode(object, node, ENodeType.REPOSITORY_ELEMENT);
                    child.setProperties(EProperties.CONTENT_TYPE, type);
                    node.getChildren().add(child);
                }
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
        node.setInitialized(true);
    }
}
