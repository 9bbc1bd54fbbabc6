/*
 * Names a change node and, for a single component, keeps its node so the tree can show that
 * component's 32-pixel icon. Group nodes built without a node have no image.
 */
package org.talend.core.tis.showchanges.model.changes;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.process.INode;

/**
 * The components group, or one component that was added, deleted or modified, shown with its component's icon.
 */
public class ComponentsChanges extends AbstractChanges {

    private final INode node;

    public ComponentsChanges(String name) {
        this(name, null);
    }

    public ComponentsChanges(String name, INode node) {
        super(name);
        this.node = node;
    }

    public ImageDescriptor getImageDescriptor() {
        // Null when no node was given, so getImage then returns null instead of calling
        // ImageProvider.
        return node == null ? null : node.getComponent().getIcon32();
    }

    public Image getImage() {
        ImageDescriptor descriptor = getImageDescriptor();
        return descriptor == null ? null : ImageProvider.getImage(descriptor);
    }
}
