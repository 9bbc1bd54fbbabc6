/*
 * Asks the user, through a modal question dialog, whether to accept or give up on something
 * identified by a label and a project name, then passes the choice to overridable hooks that by
 * default log a localized message. Nothing is shown when running headless.
 */
package org.talend.core.tis.emf;

import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.tis.i18n.I18nMessages;

public class InvalidDialogShow {

    public static final int MAX_SHOW = 20;

    /**
     * Shown below the main message, after a blank line.
     */
    private static final String MESSAGE_ASK = I18nMessages.getString("InvalidDialogShow_dialog_ask_message");

    private static final String BTN_GIVEUP = I18nMessages.getString("InvalidDialogShow_dialog_btn_giveup");

    private static final String BTN_ACCEPT = I18nMessages.getString("InvalidDialogShow_dialog_btn_accept");

    // the order is important, the button indexes are looked up in this array later
    private static final String[] BTN_LABELS = new String[] { BTN_GIVEUP, BTN_ACCEPT };

    /**
     * Substituted into the dialog text and into both log messages.
     */
    protected final String label;

    protected String projectName;

    public InvalidDialogShow(final String label, final String projectName) {
        this.label = label;
        this.projectName = projectName;
    }

    /**
     * Blocks the caller until the user answers, because syncExec waits for the UI thread to finish
     * the runnable.
     */
    public void show() {
        if (CommonsPlugin.isHeadless()) {
            return;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        DisplayUtils.getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                String mainMessage = I18nMessages.getString("InvalidDialogShow_dialog_message", label, projectName);
                // The default button is the give-up label's index in BTN_LABELS, which is 0.
                MessageDialog dialog = new MessageDialog(DisplayUtils.getDefaultShell(), I18nMessages
                        .getString("InvalidDialogShow_title"), null, mainMessage + "\n\n" + MESSAGE_ASK, MessageDialog.QUESTION,
                        BTN_LABELS, Arrays.binarySearch(BTN_LABELS, BTN_GIVEUP));
                int result = dialog.open();
                // open returns the pressed button's index, so accept gives 1. Any other result,
                // including closing the window, is treated as give up.
                if (result == Arrays.asList(BTN_LABELS).indexOf(BTN_ACCEPT)) {
                    // accept
                    afterConfirm(I18nMessages.getString("InvalidDialogShow_log_confirm_message", label, projectName));
                } else {
                    // giveup
                    afterCancel(I18nMessages.getString("InvalidDialogShow_log_cancel_message", label, projectName));
                }
            }
        });
    }

    /**
     * The default implementation only logs; subclasses may override it to act on the choice.
     */
    protected void afterConfirm(String message) {
        ExceptionHandler.log(message);
    }

    protected void afterCancel(String message) {
        ExceptionHandler.log(message);
    }
}
