/*
 * Adds one StandardProcessNode between the top-level job node and its children when the
 * StandardJobNodePropertyTester asks for it, and keeps the tree's navigation consistent with that
 * insertion. getRepositoryNodeChildren replaces the root's children with the inserted node and has
 * the superclass fill it. hasChildren marks that root as expandable, and getParent maps nodes back
 * in both directions. All three use the same checks: isRootProcessNode and the shared tester.
 */
package org.talend.core.tis.viewer.content.job;

import java.util.List;

import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.view.di.viewer.content.JobDesignsContentProvider;
import org.talend.repository.view.di.viewer.tester.StandardJobNodePropertyTester;

public class OverridedJobDesignsContentProvider extends JobDesignsContentProvider {

    private StandardJobNodePropertyTester standardNodeTester = new StandardJobNodePropertyTester();

    @Override
    protected Object[] getRepositoryNodeChildren(RepositoryNode repositoryNode) {

        // Both conditions must hold; any other node, including a root the tester rejects, gets the
        // superclass's children unchanged.
        if (this.isRootProcessNode(repositoryNode) && standardNodeTester.needStandardNode(repositoryNode)) {
            final List<IRepositoryNode> jobChildren = repositoryNode.getChildren();
            // Clearing before the add means each call leaves the root with exactly one wrapper
            // node, not one more per expansion.
            jobChildren.clear();
            // The wrapper gets the root's own parent as its parent, so it sits at the root's level
            // in the hierarchy.
            StandardProcessNode standardJobNode = new StandardProcessNode(repositoryNode.getParent());
            // reset the initialized flag so the sub nodes are added again when expanded
            standardJobNode.setInitialized(false);
            jobChildren.add(standardJobNode);
            final List<IRepositoryNode> standardNodeChildren = standardJobNode.getChildren();
            // The wrapper's list is emptied so the superclass fills it from scratch.
            standardNodeChildren.clear();
            // The return value is dropped; the viewer is given only the wrapper node as the root's
            // child.
            super.getRepositoryNodeChildren(standardJobNode);
            return new RepositoryNode[] { standardJobNode };
        }
        return super.getRepositoryNodeChildren(repositoryNode);
    }

    /**
     * True only when the node is non-null, its root is non-null, and it equals the provider's
     * top-level node for that root. The root is cast to ProjectRepositoryNode without a check.
     */
    private boolean isRootProcessNode(RepositoryNode repositoryNode) {
        if (repositoryNode != null) {
            ProjectRepositoryNode root = (ProjectRepositoryNode) repositoryNode.getRoot();
            if (root != null && repositoryNode.equals(getTopLevelNodeFromProjectRepositoryNode(root))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof RepositoryNode) {
            RepositoryNode repositoryNode = (RepositoryNode) element;
            // Uses the same test as getRepositoryNodeChildren, so the root is reported as
            // expandable even before its children have been built.
            if (this.isRootProcessNode(repositoryNode) && standardNodeTester.needStandardNode(repositoryNode)) {
                return true;
            }
        }
        return super.hasChildren(element);
    }

    @Override
    public Object getParent(Object element) {

        if (element instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) element;
            if (standardNodeTester.needStandardNode(node)) {
                if (node instanceof StandardProcessNode) {
                    // The wrapper's parent is reported as the top-level node of its project.
                    return getTopLevelNodeFromProjectRepositoryNode((ProjectRepositoryNode) node.getRoot());
                } else {
                    RepositoryNode parent = node.getParent(); // standard, shows like a ROOT node
                    // Only direct children of the top-level node are remapped; deeper nodes fall
                    // through to the superclass.
                    if (this.isRootProcessNode(parent)) {
                        // Searches the root's current children for the wrapper. If there is none,
                        // the superclass result is used.
                        Object[] children = this.getChildren(parent);
                        for (Object c : children) {
                            if (c instanceof StandardProcessNode) {
                                return c;
                            }
                        }
                    }
                }
            }
        }
        return super.getParent(element);
    }
}
