/*
 * Checks the artifact signature preference page, which sits under the security page only when
 * there is a cloud connection. The first test makes a JKS keystore with keytool and fills in the
 * page's four fields. It then follows those values into the core preference store, back into the
 * reopened page, and into TalendSigner, which signs a small zip in place. The second test runs
 * without the cloud property and expects the page to be missing.
 */
package org.talend.core.tis.ui.preference.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.tis.DialogDriver;
import org.talend.core.tis.sign.TalendSigner;
import org.talend.signature.keystore.KeyStoreBean;
import org.talend.standin.Studio;
import org.talend.utils.security.StudioEncryption;

class TalendArtifactSignaturePreferencePageTest {

    private static final String SECURITY = "org.talend.core.tis.ui.preference.security.TalendSecurityPreferencePage";

    private static final String SIGNATURE = "org.talend.core.tis.ui.preference.security.TalendArtifactSignaturePreferencePage";

    @TempDir
    Path tmp;

    /**
     * The settings that the page stores are those that TalendSigner signs a job with on a cloud connection.
     */
    @Test
    void storesTheKeystoreSettingsWithACloudConnection() throws Exception {
        String keystore = tmp.resolve("signer.jks").toString();
        // keytool makes a keystore with one RSA key pair under the alias "signer" and must exit
        // with 0. The store and key passwords differ, so the test would show if the two fields
        // were mixed up.
        assertEquals(0, new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Job Signer", "-keystore", keystore, "-storetype", "JKS",
                "-storepass", "store secret", "-keypass", "key secret").inheritIO().start().waitFor());
        // Cleared in the finally block so that a failing assertion does not leave later tests on a
        // cloud connection.
        System.setProperty("standin.cloud", "true");
        try {
            PreferenceDialog dialog = DialogDriver.preferences(SIGNATURE);
            assertNotNull(dialog.getPreferenceManager().find(SECURITY + "/" + SIGNATURE));
            // The page's text fields are, in order: keystore path, store password, key password
            // and alias.
            List<Text> fields = DialogDriver.find(DialogDriver.page(dialog), Text.class);
            DialogDriver.type(fields.get(0), keystore);
            DialogDriver.type(fields.get(1), "store secret");
            DialogDriver.type(fields.get(2), "key secret");
            DialogDriver.type(fields.get(3), "signer");
            DialogDriver.press(DialogDriver.button(dialog.getShell(), IDialogConstants.OK_ID));

            IPreferenceStore store = CoreRuntimePlugin.getInstance().getCoreService().getPreferenceStore();
            assertEquals(keystore, store.getString("signer.path"));
            assertEquals("signer", store.getString("signer.key.alias"));
            // Each password must be stored encrypted, meaning it differs from the plain text but
            // decrypts to it with the SYSTEM key.
            for (String[] password : new String[][] { { "signer.keystore.password", "store secret" },
                    { "signer.key.password", "key secret" } }) {
                String stored = store.getString(password[0]);
                assertNotEquals(password[1], stored);
                assertEquals(password[1], StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM).decrypt(stored));
            }

            dialog = DialogDriver.preferences(SIGNATURE);
            // The reopened page shows the store password decrypted.
            assertEquals("store secret", DialogDriver.find(DialogDriver.page(dialog), Text.class).get(1).getText());
            dialog.close();

            // The signer must read the same four settings, with both passwords in plain text.
            TalendSigner signer = new TalendSigner(tmp.resolve("licence").toString());
            KeyStoreBean bean = signer.getKeyStoreBean();
            assertEquals(List.of(keystore, "store secret", "key secret", "signer"), List.of(bean.getSignerPath(),
                    bean.getSignerKeystorePassword(), bean.getSignerKeyPassword(), bean.getSignerKeyAlias()));
            File zip = tmp.resolve("job.zip").toFile();
            // Writes a minimal job zip with a single script entry.
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
                out.putNextEntry(new ZipEntry("job/job_run.sh"));
                out.write("java job".getBytes());
            }
            signer.sginJob(zip);
            // After signing, the zip has a manifest and still holds the original entry.
            try (ZipFile signed = new ZipFile(zip)) {
                assertNotNull(signed.getEntry("META-INF/MANIFEST.MF"));
                assertNotNull(signed.getEntry("job/job_run.sh"));
            }
            // the signed copy replaced the zip
            assertEquals(List.of("job.zip", "signer.jks"), List.of(tmp.toFile().list()).stream().sorted().toList());
        } finally {
            System.clearProperty("standin.cloud");
        }
    }

    @Test
    void removesThePageWithoutACloudConnection() throws Exception {
        // Without the cloud property, the security page is still present but has no signature
        // child.
        PreferenceDialog dialog = Studio.preferences();
        assertNotNull(dialog.getPreferenceManager().find(SECURITY));
        assertNull(dialog.getPreferenceManager().find(SECURITY + "/" + SIGNATURE));
    }
}
