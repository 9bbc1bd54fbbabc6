/*
 * Repository selection dialog whose tree has a text field above it for wildcard filtering. The
 * field's text is turned into a case-insensitive regular expression for the inherited text filter.
 * Selection changes turn the OK button on only for a real repository object.
 */
package org.talend.core.tis.showchanges.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.repository.selection.AbstractRepositorySelectionDialog;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.viewer.ui.provider.RepositoryViewerProvider;
import org.talend.repository.viewer.ui.viewer.RepositoryTreeViewer;

public class LocalRepositorySelectionDialog extends AbstractRepositorySelectionDialog {

    public LocalRepositorySelectionDialog(Shell parent, ERepositoryObjectType repositoryType) {
        super(parent, repositoryType);
    }

    @Override
    protected TreeViewer createTreeViewer(Composite parent) {
        // The field is added to the parent before the viewer, so it sits above the tree.
        final Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The provider checks items against this dialog's repository type and builds a
        // RepositoryTreeViewer.
        RepositoryViewerProvider provider = new RepositoryViewerProvider() {

            @Override
            protected ERepositoryObjectType getCheckingType() {
                return LocalRepositorySelectionDialog.this.getRepositoryType();
            }

            @Override
            protected TreeViewer createTreeViewer(Composite parent, int style) {
                return new RepositoryTreeViewer(parent, style);
            }

        };
        final TreeViewer repoTreeViewer = provider.createViewer(parent);
        repoTreeViewer.expandAll();

        // textFilter is inherited. Typing only changes its pattern, so it is attached to the
        // viewer once, here.
        repoTreeViewer.addFilter(textFilter);
        text.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Wildcards become regex: * becomes .* and ? becomes a single dot. A
                // case-insensitive flag goes in front and .* at the end, so the text has to match
                // from the start of a name. For example, "a?c" becomes "(?i)a.c.*", which matches
                // "ABCD".
                String pattern = text.getText();
                pattern = pattern.replace("*", ".*");
                pattern = pattern.replace("?", ".");
                pattern = "(?i)" + pattern + ".*";
                textFilter.setText(pattern);
                // The refresh runs the tree through the filter again with the new pattern.
                getTreeViewer().refresh();

            }
        });
        repoTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // OK is enabled only when the first selected element is a RepositoryNode
                // with a non-null, non-folder object; every other case disables it.
                Object firstElement = ((IStructuredSelection) event.getSelection()).getFirstElement();
                if (event.getSelection() != null && (firstElement instanceof RepositoryNode)) {
                    IRepositoryViewObject object = ((RepositoryNode) firstElement).getObject();
                    if (object != null && !(object instanceof Folder)) {
                        getButton(IDialogConstants.OK_ID).setEnabled(true);
                        return;
                    }
                }
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            }
        });

        return repoTreeViewer;
    }

}
