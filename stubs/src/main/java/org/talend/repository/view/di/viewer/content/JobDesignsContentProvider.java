// Stand-in for the host's content of the repository view's Job Designs: the Job Designs folder of a project's tree and
// below each folder the project's items of its type, read when the folder is first opened.
package org.talend.repository.view.di.viewer.content;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.RepositoryNode;

public class JobDesignsContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return inputElement instanceof ProjectRepositoryNode
                ? new Object[] { getTopLevelNodeFromProjectRepositoryNode((ProjectRepositoryNode) inputElement) }
                : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return parentElement instanceof RepositoryNode ? getRepositoryNodeChildren((RepositoryNode) parentElement)
                : new Object[0];
    }

    protected Object[] getRepositoryNodeChildren(RepositoryNode repositoryNode) {
        ((ProjectRepositoryNode) repositoryNode.getRoot()).initNode(repositoryNode);
        return repositoryNode.getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof RepositoryNode ? ((RepositoryNode) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }

    public RepositoryNode getTopLevelNodeFromProjectRepositoryNode(ProjectRepositoryNode root) {
        return root.getRootRepositoryNode(ERepositoryObjectType.PROCESS);
    }
}
