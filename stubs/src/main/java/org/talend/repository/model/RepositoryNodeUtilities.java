// Stand-in for the host's repository node utilities: the folder path of a node below its type's system folder.
package org.talend.repository.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class RepositoryNodeUtilities {

    private RepositoryNodeUtilities() {
    }

    /** A user folder's path, or the path of the folder an item is in; empty for a system folder. */
    public static IPath getPath(RepositoryNode node) {
        if (node == null || node.getType() == IRepositoryNode.ENodeType.SYSTEM_FOLDER) {
            return new Path(""); //$NON-NLS-1$
        }
        IPath parent = getPath(node.getParent());
        return node.getType() == IRepositoryNode.ENodeType.SIMPLE_FOLDER ? parent.append(node.getLabel()) : parent;
    }
}
