/*
 * Builds a wizard page whose controls write straight into the item's HeaderFooterConnection: the
 * header radio sets the header flag, and the code box sets the code on every edit. The editable
 * flag only enables or disables these controls. Both completion and the error message rest on
 * isNameUsed, which reads the item's label afresh on each call.
 */
package org.talend.core.tis.headerfooter;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.metadata.builder.connection.HeaderFooterConnection;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.tis.i18n.I18nMessages;

/**
 * The header/footer wizard's page: whether the item is a header or a footer, and its code. The page is complete only
 * while the item's name is none of the existing names.
 */
public class HeaderFooterWizardPage extends WizardPage {

    private final ConnectionItem connectionItem;

    private final boolean editable;

    private final String[] existingNames;

    public HeaderFooterWizardPage(ConnectionItem connectionItem, boolean editable, String[] existingNames) {
        super("HeaderFooterWizardPage"); //$NON-NLS-1$
        this.connectionItem = connectionItem;
        this.editable = editable;
        this.existingNames = existingNames;
    }

    @Override
    public void createControl(Composite parent) {
        HeaderFooterConnection connection = (HeaderFooterConnection) connectionItem.getConnection();
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        Button header = new Button(composite, SWT.RADIO);
        header.setText(I18nMessages.getString("HeaderFooterWizardPage_header")); //$NON-NLS-1$
        header.setSelection(connection.isHeader());
        // Only the header button needs a listener. SWT radios in one composite exclude each other,
        // so picking footer deselects header, and this listener then fires with false.
        header.addListener(SWT.Selection, e -> connection.setHeader(header.getSelection()));
        Button footer = new Button(composite, SWT.RADIO);
        footer.setText(I18nMessages.getString("HeaderFooterWizardPage_footer")); //$NON-NLS-1$
        footer.setSelection(!connection.isHeader());
        Label label = new Label(composite, SWT.NONE);
        label.setText(I18nMessages.getString("HeaderFooterWizardPage_code")); //$NON-NLS-1$
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
        Text code = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        code.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // The text is set before the modify listener is added, so loading it writes nothing back,
        // and a null code stays null until the user types.
        code.setText(connection.getCode() == null ? "" : connection.getCode()); //$NON-NLS-1$
        code.addModifyListener(e -> connection.setCode(code.getText()));
        header.setEnabled(editable);
        footer.setEnabled(editable);
        code.setEditable(editable);
        setControl(composite);
    }

    private boolean isNameUsed() {
        // A null existingNames array counts as no match. The label comparison is exact.
        return ArrayUtils.contains(existingNames, connectionItem.getProperty().getLabel());
    }

    @Override
    public boolean isPageComplete() {
        // Adds the name check to the superclass flag, so the wizard treats the page as incomplete
        // while the label clashes.
        return super.isPageComplete() && !isNameUsed();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // The message is refreshed only when the page is shown. Null clears any earlier error.
            setErrorMessage(isNameUsed() ? I18nMessages.getString("HeaderFooterWizardPage_nameUsed") : null); //$NON-NLS-1$
        }
    }
}
