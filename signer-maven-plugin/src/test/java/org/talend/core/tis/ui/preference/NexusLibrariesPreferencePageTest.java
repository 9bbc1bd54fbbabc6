/*
 * Opens the Nexus libraries preference page through DialogDriver and checks that it sits under the
 * Nexus page. It then toggles the first checkbox, tries values in the frequency field and presses
 * OK. Finally it reopens the page and reads the workspace prefs file to confirm that both settings
 * were kept.
 */
package org.talend.core.tis.ui.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.talend.core.tis.DialogDriver;
import org.talend.standin.Studio;

class NexusLibrariesPreferencePageTest {

    private static final String PAGE = "org.talend.core.tis.ui.preference.NexusLibrariesPreferencePage";

    @Test
    void keepsTheSettingsAndRefusesAnOutOfRangeFrequency() throws Exception {
        PreferenceDialog dialog = DialogDriver.preferences(PAGE);
        // A page's path in the preference tree is the parent page id, a slash, and then its own
        // id.
        assertNotNull(dialog.getPreferenceManager().find("org.talend.core.tis.ui.preference.NexusPreferencePage/" + PAGE));
        Button share = DialogDriver.find(DialogDriver.page(dialog), Button.class).get(0);
        Text frequency = DialogDriver.find(DialogDriver.page(dialog), Text.class).get(0);
        // Both values are derived from the current ones, so the saved state always differs from
        // what was there. For example, a frequency of 999 becomes 0 through % 1000, which keeps it
        // within range.
        boolean shared = !share.getSelection();
        String next = String.valueOf((Integer.parseInt(frequency.getText()) + 1) % 1000);
        share.setSelection(shared);
        Button ok = DialogDriver.button(dialog.getShell(), IDialogConstants.OK_ID);

        // With 32768 and then -2 in the field, OK must be disabled, and with the next value it
        // must be enabled again.
        DialogDriver.type(frequency, "32768");
        assertFalse(ok.isEnabled());
        DialogDriver.type(frequency, "-2");
        assertFalse(ok.isEnabled());
        DialogDriver.type(frequency, next);
        assertTrue(ok.isEnabled());
        DialogDriver.press(ok);
        // A null shell shows that the dialog closed after OK.
        assertNull(dialog.getShell());

        dialog = DialogDriver.preferences(PAGE);
        assertEquals(shared, DialogDriver.find(DialogDriver.page(dialog), Button.class).get(0).getSelection());
        assertEquals(next, DialogDriver.find(DialogDriver.page(dialog), Text.class).get(0).getText());
        dialog.close();
        Properties saved = new Properties();
        // The frequency is written to the workspace's designer.core prefs file under
        // NEXUS_REFRESH_FREQUENCY.
        try (InputStream in = new FileInputStream(Studio.workspace() + "/.settings/org.talend.designer.core.prefs")) {
            saved.load(in);
        }
        assertEquals(next, saved.getProperty("NEXUS_REFRESH_FREQUENCY"));
    }
}
