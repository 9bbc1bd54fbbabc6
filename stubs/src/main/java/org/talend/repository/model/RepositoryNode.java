// Stand-in for the host's node of the repository tree: an item version (or none, for a folder of a type) with its
// label, parent and children.
package org.talend.repository.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.repository.IRepositoryViewObject;

public class RepositoryNode {

    private final IRepositoryViewObject object;

    private final RepositoryNode parent;

    private final String label;

    private final List<RepositoryNode> children = new ArrayList<>();

    public RepositoryNode(IRepositoryViewObject object, RepositoryNode parent, String label) {
        this.object = object;
        this.parent = parent;
        this.label = label;
    }

    public IRepositoryViewObject getObject() {
        return object;
    }

    public RepositoryNode getParent() {
        return parent;
    }

    public String getLabel() {
        return label;
    }

    public List<RepositoryNode> getChildren() {
        return children;
    }
}
