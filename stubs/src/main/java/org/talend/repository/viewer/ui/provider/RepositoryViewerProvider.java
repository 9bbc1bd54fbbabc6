// Stand-in for the host's provider of repository viewers: a tree of the current project's items of the checked type
// (the latest version of each, under a node of the type).
package org.talend.repository.viewer.ui.provider;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;

/**
 * Lists the current project's items of the type that getCheckingType gives, each as a child of one
 * folder node labelled with the type, which is the viewer's only top element.
 */
public class RepositoryViewerProvider {

    protected ERepositoryObjectType getCheckingType() {
        return null;
    }

    protected TreeViewer createTreeViewer(Composite parent, int style) {
        return new TreeViewer(parent, style);
    }

    public TreeViewer createViewer(Composite parent) {
        TreeViewer viewer = createTreeViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public Object[] getElements(Object input) {
                return (Object[]) input;
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                return ((RepositoryNode) parentElement).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((RepositoryNode) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return !((RepositoryNode) element).getChildren().isEmpty();
            }
        });
        viewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return element.toString();
            }
        });
        ERepositoryObjectType type = getCheckingType();
        RepositoryNode root = new RepositoryNode(null, null, ENodeType.SYSTEM_FOLDER);
        root.setProperties(EProperties.LABEL, type.getLabel());
        try {
            List<IRepositoryViewObject> objects = ProxyRepositoryFactory.getInstance()
                    .getAll(ProjectManager.getInstance().getCurrentProject(), type, false);
            for (IRepositoryViewObject object : objects) {
                root.getChildren().add(new RepositoryNode(object, root, ENodeType.REPOSITORY_ELEMENT));
            }
        } catch (PersistenceException e) {
            throw new IllegalStateException(e);
        }
        viewer.setInput(new Object[] { root });
        return viewer;
    }
}
