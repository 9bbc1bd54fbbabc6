/*
 * An Eclipse view part that hosts the compare result inside a scrolled form. createPartControl
 * builds the toolkit, the form, its decorated heading, the header and the CompareBodyUI in that
 * order. The view passes itself to the header and the body, so they can reach the form, the helper
 * and the selection through its getters. The toolkit created there is released in dispose. The
 * selection is only stored and returned here, for other code to set and read.
 */
package org.talend.core.tis.showchanges.ui.view;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;
import org.talend.commons.ui.swt.geftree.ui.ViewUI;
import org.talend.core.tis.showchanges.tool.CompareUIHelper;
import org.talend.core.tis.showchanges.ui.body.BodyHeader;
import org.talend.core.tis.showchanges.ui.body.CompareBodyUI;

public class CompareResultView extends ViewPart implements ViewUI {

    public final static String ID = "org.talend.core.tis.showchanges.ui.view.CompareResultView"; //$NON-NLS-1$

    private ScrolledForm createForm;
    
    private BodyHeader header;

    private CompareBodyUI bodyUI;

    /**
     * Created with the view, so it exists before createPartControl and is always available through
     * getUIHelper.
     */
    private final CompareUIHelper uiHelper = new CompareUIHelper();

    private FormToolkit formToolkit;

    private IStructuredSelection selection;

    public CompareResultView() {
        super();
    }

    @Override
    public void dispose() {
        // Still null if createPartControl never ran.
        if (formToolkit != null) {
            formToolkit.dispose();
        }
        super.dispose();
    }

    /**
     * Getter for uiHelper.
     * 
     * @return the uiHelper
     */
    public CompareUIHelper getUIHelper() {
        return this.uiHelper;
    }
 
    @Override
    public void createPartControl(Composite parent) {
        formToolkit = new FormToolkit(parent.getDisplay());

        this.createForm = formToolkit.createScrolledForm(parent);

        formToolkit.decorateFormHeading(this.createForm.getForm());

        this.header = new BodyHeader(this, SWT.NONE);
        // The header becomes the form's head client, shown in the heading area decorated just
        // above.
        this.createForm.setHeadClient(header);

        this.bodyUI = new CompareBodyUI(this);

    }

    @Override
    public Form getForm() {
        // Needs createPartControl to have run first; before that createForm is null and this call
        // throws.
        return this.createForm.getForm();
    }


    public CompareBodyUI getCompareBodyUI() {
        return this.bodyUI;
    }

    @Override
    public void setFocus() {
    }
 

    /**
     * Getter for selection.
     * 
     * @return the selection
     */
    public IStructuredSelection getSelection() {
        return this.selection;
    }

    /**
     * Sets the selection.
     * 
     * @param selection the selection to set
     */
    public void setSelection(IStructuredSelection selection) {
        this.selection = selection;
    }

	public BodyHeader getHeader() {
		return header;
	}

   
}
