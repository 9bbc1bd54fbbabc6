// Stand-in for the host's repository selection dialog: a dialog around a tree of the repository's items of one type,
// with a filter of the item labels (a regular expression); OK gives the selected item.
package org.talend.core.runtime.repository.selection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.RepositoryNode;

/**
 * Subclasses build the tree in createTreeViewer, called while the dialog area is laid out at
 * 400×300; OK starts disabled, and okPressed stores the first selected node's object as the
 * result; TextFilter keeps a node without an object only when some descendant passes, and matches
 * the whole label.
 */
public abstract class AbstractRepositorySelectionDialog extends Dialog {

    protected final TextFilter textFilter = new TextFilter();

    private final ERepositoryObjectType repositoryType;

    private TreeViewer treeViewer;

    private IRepositoryViewObject result;

    protected AbstractRepositorySelectionDialog(Shell parent, ERepositoryObjectType repositoryType) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.repositoryType = repositoryType;
    }

    protected abstract TreeViewer createTreeViewer(Composite parent);

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        getShell().setText(repositoryType.getLabel());
        treeViewer = createTreeViewer(area);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 300;
        data.widthHint = 400;
        treeViewer.getControl().setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    @Override
    protected void okPressed() {
        result = ((RepositoryNode) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement()).getObject();
        super.okPressed();
    }

    public ERepositoryObjectType getRepositoryType() {
        return repositoryType;
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    /** The item chosen with OK, or null. */
    public IRepositoryViewObject getResult() {
        return result;
    }

    /** Shows the items whose label matches the text (a regular expression; none: all) and the folders holding them. */
    public static class TextFilter extends ViewerFilter {

        private String text;

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            RepositoryNode node = (RepositoryNode) element;
            if (node.getObject() == null) {
                return node.getChildren().stream().anyMatch(child -> select(viewer, node, child));
            }
            return text == null || node.getLabel().matches(text);
        }
    }
}
