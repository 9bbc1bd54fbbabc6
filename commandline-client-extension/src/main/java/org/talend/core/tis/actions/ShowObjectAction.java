/*
 * Menu action labeled About License that lets the user enter a new license and, once confirmed,
 * saves it and restarts the workbench. run opens the license dialog first, then asks for
 * confirmation, and only then stores the license text and resets the configuration.
 */
package org.talend.core.tis.actions;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.configurator.common.utils.Utils;
import org.talend.license.gui.ui.v2.LoginLicenseDialogV2;
import org.talend.license.gui.util.ConfigurationUtil;

/**
 * Menu action to update the license.
 */
public class ShowObjectAction extends Action {

    private static Logger log = Logger.getLogger(ShowObjectAction.class);

    private static final String ACTION_ID = "org.talend.core.tis.actions.ShowObjectAction"; //$NON-NLS-1$

    public ShowObjectAction() {
        setText("About License");
        setId(ACTION_ID);
    }

    @Override
    public void run() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        // Without an active page the action does nothing, so no dialog opens.
        if (page == null) {
            return;
        }
        LoginLicenseDialogV2 dialog = new LoginLicenseDialogV2(window.getShell(), getText());
        // A false result ends the method with nothing stored and no restart.
        boolean res = dialog.openDialog();
        if (res) {
            boolean confirm = MessageDialog.openConfirm(window.getShell(), "Confirm", "Will restart the studio to apply this new license. \nAre you sure?");
            if (confirm) {
                try {
                    // save the new license and reset
                    Utils.storeLicenseAndUpdateConfig(dialog.getlicenseText());
                    ConfigurationUtil.reset();
                } catch (IOException e) {
                    log.error(e);
                } finally {                
                    // The restart sits in finally, so it happens even when storing fails and the
                    // IOException was only logged.
                    PlatformUI.getWorkbench().restart();
                }
            }
        }
    }
}
