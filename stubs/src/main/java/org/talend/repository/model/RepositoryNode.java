// Stand-in for the host's repository tree node: a folder or an item version of a project's repository, with its parent,
// its children (filled by the tree's content when the node is first opened) and its properties.
package org.talend.repository.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;

public class RepositoryNode implements IRepositoryNode {

    private final IRepositoryViewObject object;

    private final RepositoryNode parent;

    private ENodeType type;

    private final List<IRepositoryNode> children = new ArrayList<>();

    private final Map<EProperties, Object> properties = new EnumMap<>(EProperties.class);

    private boolean initialized;

    public RepositoryNode(IRepositoryViewObject object, RepositoryNode parent, ENodeType type) {
        this.object = object;
        this.parent = parent;
        this.type = type;
    }

    public IRepositoryViewObject getObject() {
        return object;
    }

    public RepositoryNode getParent() {
        return parent;
    }

    /** The top of the tree this node is in. */
    public RepositoryNode getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    public ENodeType getType() {
        return type;
    }

    public void setType(ENodeType type) {
        this.type = type;
    }

    public List<IRepositoryNode> getChildren() {
        return children;
    }

    public Object getProperties(EProperties key) {
        return properties.get(key);
    }

    public void setProperties(EProperties key, Object value) {
        properties.put(key, value);
    }

    /** The type of the items the node holds, or of its item. */
    public ERepositoryObjectType getContentType() {
        return (ERepositoryObjectType) getProperties(EProperties.CONTENT_TYPE);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** An item's label, or the folder's. */
    public String getLabel() {
        return object == null ? String.valueOf(getProperties(EProperties.LABEL)) : object.getProperty().getLabel();
    }

    @Override
    public String toString() {
        return object == null ? getLabel() : getLabel() + ' ' + object.getVersion();
    }
}
