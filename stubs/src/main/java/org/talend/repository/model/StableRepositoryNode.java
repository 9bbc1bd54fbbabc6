// Stand-in for the host's fixed folder node of the repository tree: a system folder with its own label and icon.
package org.talend.repository.model;

import org.talend.commons.ui.runtime.image.IImage;

public class StableRepositoryNode extends RepositoryNode {

    private final String label;

    private final IImage icon;

    public StableRepositoryNode(RepositoryNode parent, String label, IImage icon) {
        super(null, parent, ENodeType.SYSTEM_FOLDER);
        this.label = label;
        this.icon = icon;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public IImage getIcon() {
        return icon;
    }
}
