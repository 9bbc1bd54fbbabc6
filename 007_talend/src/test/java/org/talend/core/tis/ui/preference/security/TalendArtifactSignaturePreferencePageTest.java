package org.talend.core.tis.ui.preference.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.tis.DialogDriver;
import org.talend.standin.Studio;
import org.talend.utils.security.StudioEncryption;

class TalendArtifactSignaturePreferencePageTest {

    private static final String SECURITY = "org.talend.core.tis.ui.preference.security.TalendSecurityPreferencePage";

    private static final String SIGNATURE = "org.talend.core.tis.ui.preference.security.TalendArtifactSignaturePreferencePage";

    @Test
    void storesTheKeystoreSettingsWithACloudConnection() throws Exception {
        System.setProperty("standin.cloud", "true");
        try {
            PreferenceDialog dialog = DialogDriver.preferences(SIGNATURE);
            assertNotNull(dialog.getPreferenceManager().find(SECURITY + "/" + SIGNATURE));
            List<Text> fields = DialogDriver.find(DialogDriver.page(dialog), Text.class);
            DialogDriver.type(fields.get(0), "/keys/signer.jks");
            DialogDriver.type(fields.get(1), "store secret");
            DialogDriver.type(fields.get(2), "");
            DialogDriver.type(fields.get(3), "signer");
            DialogDriver.press(DialogDriver.button(dialog.getShell(), IDialogConstants.OK_ID));

            IPreferenceStore store = CoreRuntimePlugin.getInstance().getCoreService().getPreferenceStore();
            assertEquals("/keys/signer.jks", store.getString("signer.path"));
            assertEquals("signer", store.getString("signer.key.alias"));
            assertEquals("", store.getString("signer.key.password"));
            String keystorePassword = store.getString("signer.keystore.password");
            assertNotEquals("store secret", keystorePassword);
            assertEquals("store secret",
                    StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM).decrypt(keystorePassword));

            dialog = DialogDriver.preferences(SIGNATURE);
            assertEquals("store secret", DialogDriver.find(DialogDriver.page(dialog), Text.class).get(1).getText());
            dialog.close();
        } finally {
            System.clearProperty("standin.cloud");
        }
    }

    @Test
    void removesThePageWithoutACloudConnection() throws Exception {
        PreferenceDialog dialog = Studio.preferences();
        assertNotNull(dialog.getPreferenceManager().find(SECURITY));
        assertNull(dialog.getPreferenceManager().find(SECURITY + "/" + SIGNATURE));
    }
}
