// Stand-in for the host's tree viewer of the repository.
package org.talend.repository.viewer.ui.viewer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public class RepositoryTreeViewer extends TreeViewer {

    public RepositoryTreeViewer(Composite parent, int style) {
        super(parent, style);
    }
}
