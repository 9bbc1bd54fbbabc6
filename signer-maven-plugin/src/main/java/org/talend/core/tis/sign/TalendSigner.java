/*
 * Signs a job zip in place with a key store manager. sginJob writes the signed output to a sibling
 * file name not yet in use, then moves it over the original. The manager comes from a license path
 * or from a TalendObject. With a license path on a cloud connection, key store settings are also
 * read from preferences.
 */
package org.talend.core.tis.sign;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.commons.model.TalendObject;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.service.IRemoteService;
import org.talend.signature.TalendZipSigner;
import org.talend.signature.keystore.KeyStoreBean;
import org.talend.signature.keystore.KeyStoreManager;
import org.talend.utils.security.StudioEncryption;

public class TalendSigner {

    /**
     * Goes between the target file's full name and the added .zip extension when the signing file
     * is named.
     */
    private static final String signingFileSuffix = "_sign_"; //$NON-NLS-1$

    private KeyStoreManager keyStoreManager;

    /**
     * On a cloud connection the manager also gets the signer path, passwords and alias from
     * getKeyStoreBean. Otherwise only the license path is used.
     */
    public TalendSigner(String licensePath) throws Exception {
        if (IRemoteService.get().isCloudConnection()) {
            KeyStoreBean keyStoreBean = getKeyStoreBean();
            keyStoreManager = new KeyStoreManager(licensePath, keyStoreBean);
        } else {
            keyStoreManager = new KeyStoreManager(licensePath);
        }
    }

    public TalendSigner(TalendObject talendObject) throws Exception {
        keyStoreManager = new KeyStoreManager(talendObject);
    }

    /**
     * If signing throws, the move is never reached and the target file is left unsigned.
     */
    public void sginJob(File targetFile) throws Exception {
        File signingFile = getAvailableFile(targetFile);
        TalendZipSigner signer = new TalendZipSigner(keyStoreManager);
        signer.sign(targetFile, signingFile);
        replaceUnsignedFile(targetFile, signingFile);
    }

    /**
     * One move replaces the original, so a failed move throws and leaves the original as it was.
     */
    private void replaceUnsignedFile(File unsignedFile, File signedFile) throws IOException {
        Files.move(signedFile.toPath(), unsignedFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * For "job.zip" the first choice is "job.zip_sign_.zip". If that exists, numbers are tried
     * from 0, as in "job.zip_sign_0.zip", then "job.zip_sign_1.zip", until a free name is found.
     */
    private File getAvailableFile(File targetFile) {
        File file;
        String folderPath = targetFile.getParent();
        String jobName = targetFile.getName();
        String signedFileName = jobName + signingFileSuffix + ".zip"; //$NON-NLS-1$
        file = new File(folderPath, signedFileName);
        if (!file.exists()) {
            return file;
        }
        int num = 0;
        while (file.exists()) {
            signedFileName = jobName + signingFileSuffix + num++ + ".zip"; //$NON-NLS-1$
            file = new File(folderPath, signedFileName);
        }
        return file;
    }

    /**
     * Reads four preference keys into the bean. The two passwords are stored encrypted and are
     * decrypted with the SYSTEM encryption key before use, while the path and alias are used as
     * read.
     */
    public KeyStoreBean getKeyStoreBean() {
        KeyStoreBean keyStoreBean = new KeyStoreBean();
        IPreferenceStore preStore = CoreRuntimePlugin.getInstance().getCoreService().getPreferenceStore();
        String signerPath = preStore.getString("signer.path"); //$NON-NLS-1$
        if (signerPath != null) {
            keyStoreBean.setSignerPath(signerPath);
        }
        String signerStorePassword = preStore.getString("signer.keystore.password"); //$NON-NLS-1$
        if (signerStorePassword != null) {
            signerStorePassword = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM)
                    .decrypt(signerStorePassword);
            keyStoreBean.setSignerKeystorePassword(signerStorePassword);
        }
        String signerKeyPassword = preStore.getString("signer.key.password"); //$NON-NLS-1$
        if (signerKeyPassword != null) {
            signerKeyPassword = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM)
                    .decrypt(signerKeyPassword);
            keyStoreBean.setSignerKeyPassword(signerKeyPassword);
        }
        String signerKeyAlias = preStore.getString("signer.key.alias"); //$NON-NLS-1$
        if (signerKeyAlias != null) {
            keyStoreBean.setSignerKeyAlias(signerKeyAlias);
        }

        return keyStoreBean;
    }
}
