/*
 * Opens the license dialog from the active workbench window and, if the user accepts and then
 * confirms, stores the new license text, clears cached configuration and restarts the workbench.
 * If there is no active page, or the user cancels either dialog, it does nothing and returns null.
 */
package org.talend.core.tis.handler;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.license.gui.ui.v2.LoginLicenseDialogV2;
import org.talend.license.gui.util.ConfigurationUtil;

public class ShowAboutLicenseHandler extends AbstractHandler {

    private static Logger log = Logger.getLogger(ShowAboutLicenseHandler.class);

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return null;
        }

        LoginLicenseDialogV2 dialog =
                new LoginLicenseDialogV2(window.getShell(), I18nMessages.getString("ShowObjectAction.about_license"), 0);// $NON-NLS-1$

        // openDialog returning true is the only path that reaches the confirmation; getlicenseText
        // is read from the same dialog instance afterwards, so it must not be recreated in
        // between.
        boolean okPressed = dialog.openDialog();
        if (okPressed) {
            boolean confirm = MessageDialog.openConfirm(window.getShell(), "Confirm",
                    "Will restart the studio to apply this new license. \nAre you sure?");
            if (confirm) {
                try {
                    // The license must be stored before ConfigurationUtil.reset so that the reset
                    // configuration is rebuilt from the new license rather than the old one.
                    Utils.storeLicenseAndUpdateConfig(dialog.getlicenseText());
                    // clear cached configuration to reload
                    ConfigurationUtil.reset();

                } catch (IOException e) {
                    log.error(e);
                } finally {
                    // The restart sits in finally, so the workbench restarts even when storing the
                    // license throws an IOException, which is only logged and not shown to the
                    // user.
                    PlatformUI.getWorkbench().restart();
                }
            }
        }
        return null;
    }
}
