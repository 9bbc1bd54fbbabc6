package org.talend.core.tis.showchanges.ui.body;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.tis.showchanges.model.CompareDiffChangesRoot;
import org.talend.core.tis.showchanges.ui.view.CompareResultView;

/**
 * The head of the compare view: once the view is open and has been handed its selection (two versions of a job), it
 * compares them, hands the changes to the view's body and tells which versions are compared.
 */
public class BodyHeader extends Composite {

    private final CompareResultView view;

    private final Label versions;

    public BodyHeader(CompareResultView view, int style) {
        super(view.getForm().getHead(), style);
        this.view = view;
        setLayout(view.getUIHelper().createGridLayout(1));
        versions = new Label(this, SWT.NONE);
        versions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // the view is handed its selection after it is built
        getDisplay().asyncExec(this::compare);
    }

    private void compare() {
        if (isDisposed() || view.getSelection() == null || view.getSelection().size() != 2) {
            return;
        }
        List<?> selected = view.getSelection().toList();
        CompareDiffChangesRoot root = new CompareDiffChangesRoot((IRepositoryViewObject) selected.get(0),
                (IRepositoryViewObject) selected.get(1));
        root.generateChangeChildren();
        view.getCompareBodyUI().setInput(root);
        versions.setText(I18nMessages.getString("BodyHeader_versions", root.getName(), root.getSVNVersion(), //$NON-NLS-1$
                root.getCurrentVersion()));
        // the form scrolls over the whole tree
        ((ScrolledForm) view.getForm().getParent()).reflow(true);
    }
}
