/*
 * Lets the user view and replace the license from a workbench action. run opens a license dialog
 * on the active window. Only after the dialog's OK and a second confirmation does it store the new
 * license text, reset the license configuration and restart the workbench.
 */
package org.talend.core.tis.actions;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.license.gui.ui.v2.LoginLicenseDialogV2;
import org.talend.license.gui.util.ConfigurationUtil;

/**
 * Show what license the java edition is using.
 */
public class ShowObjectAction extends Action {

    private static Logger log = Logger.getLogger(ShowObjectAction.class);

    private static final String ACTION_ID = "org.talend.core.tis.actions.ShowObjectAction"; //$NON-NLS-N$

    public ShowObjectAction() {
        super();
        // The label comes from the message bundle, and run reuses the same text as the dialog
        // title through getText.
        this.setText(I18nMessages.getString("ShowObjectAction.about_license")); //$NON-NLS-1$
        this.setId(ACTION_ID);
    }

    @Override
    public void run() {
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final IWorkbenchPage page = window.getActivePage();
        // Without an active page there is no usable window context, so the action does nothing.
        if (page == null) {
            return;
        }
        LoginLicenseDialogV2 dialog = new LoginLicenseDialogV2(window.getShell(), getText(), SWT.NONE);
        boolean okPressed = dialog.openDialog();
        if (okPressed) {
            // confirm
            boolean confirm = MessageDialog.openConfirm(window.getShell(), "Confirm", // $NON-NLS-N$
                    "Will restart the studio to apply this new license. \nAre you sure?"); //$NON-NLS-1$
            if (confirm) {
                try {
                    Utils.storeLicenseAndUpdateConfig(dialog.getlicenseText());
                    ConfigurationUtil.reset();
                } catch (IOException e) {
                    log.error(e);
                } finally {
                    // The restart sits in finally, so the workbench restarts even when storing the
                    // license throws an IOException, which is only logged.
                    PlatformUI.getWorkbench().restart();
                }
            }
        }
    }

}
