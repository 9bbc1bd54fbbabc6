/*
 * Answers the licence dialogs ahead of time with DialogDriver and runs the about-licence command
 * or its action through the studio. It then reads back the licence file to see what was stored.
 */
package org.talend.core.tis.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.jupiter.api.Test;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.tis.DialogDriver;
import org.talend.core.tis.actions.ShowObjectAction;
import org.talend.standin.Studio;

/** The about-licence command and its action twin, as the studio runs them. */
class ShowAboutLicenseHandlerTest {

    /**
     * Returns null when no licence file exists, so no store at all is told apart from an empty
     * licence.
     */
    private static String stored() throws Exception {
        Path file = Utils.getObjectFile().toPath();
        return Files.exists(file) ? Files.readString(file) : null;
    }

    @Test
    void storesTheLicenceEnteredThroughTheCommandOnceConfirmed() throws Exception {
        // The same text is typed into each dialog's fields; the first OK submits it and the second
        // confirms the store.
        DialogDriver.answer("licence from the command", IDialogConstants.OK_ID, IDialogConstants.OK_ID);
        Studio.run("command", "org.talend.core.tis.commands.aboutLicense");
        assertEquals("licence from the command", stored());

        // Cancelling the confirmation keeps the earlier licence, so the file still holds the
        // command's text.
        DialogDriver.answer("declined licence", IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID);
        Studio.run("command", "org.talend.core.tis.commands.aboutLicense");
        assertEquals("licence from the command", stored());
    }

    @Test
    void storesTheLicenceEnteredThroughTheAction() throws Exception {
        DialogDriver.answer("licence from the action", IDialogConstants.OK_ID, IDialogConstants.OK_ID);
        Studio.run("action", ShowObjectAction.class.getName());
        assertEquals("licence from the action", stored());
    }
}
