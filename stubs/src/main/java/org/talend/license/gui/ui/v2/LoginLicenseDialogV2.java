// Stand-in for the host's licence dialog: a plain dialog with a text field where the user enters a licence.
package org.talend.license.gui.ui.v2;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginLicenseDialogV2 extends Dialog {

    private final String title;

    private Text licenseField;

    private String licenseText;

    public LoginLicenseDialogV2(Shell parentShell, String title, int style) {
        super(parentShell);
        this.title = title;
        setShellStyle(getShellStyle() | style);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("License:"); //$NON-NLS-1$
        licenseField = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).hint(400, 150).applyTo(licenseField);
        return area;
    }

    @Override
    protected void okPressed() {
        licenseText = licenseField.getText();
        super.okPressed();
    }

    /** Opens the dialog and tells whether the user pressed OK. */
    public boolean openDialog() {
        return open() == OK;
    }

    public String getlicenseText() {
        return licenseText;
    }
}
