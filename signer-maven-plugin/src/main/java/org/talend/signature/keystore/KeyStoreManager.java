package org.talend.signature.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import org.talend.commons.model.TalendObject;

/**
 * The keystore that signs: the user's own (custom sign, the signer path of a {@link KeyStoreBean}), or else the
 * default key of the licence.
 */
public class KeyStoreManager {

    private static final String DEFAULT_STORE_TYPE = "JKS"; //$NON-NLS-1$

    private boolean customSign;

    private KeyStore signKeyStore;

    private KeyStoreSetting signKeyStoreSetting;

    private KeyStore verifyKeyStore;

    private KeyStoreSetting verifyKeyStoreSetting;

    private TalendObject licence;

    public KeyStoreManager(String licensePath) throws Exception {
        this(licensePath, null);
    }

    /**
     * Loads the keystore at the bean's signer path; without one, reads the licence at licensePath (which throws when
     * the licence is refused).
     */
    public KeyStoreManager(String licensePath, KeyStoreBean keyStoreBean) throws Exception {
        if (keyStoreBean != null && keyStoreBean.getSignerPath() != null) {
            loadCustomKeyStore(keyStoreBean);
        } else {
            this.licence = new TalendObject(new File(licensePath));
        }
    }

    /**
     * The default key of a licence already read. It ships with the licensed product, not with this plug-in: here the
     * manager then holds no sign keystore, which the signer reports.
     */
    public KeyStoreManager(TalendObject licence) {
        this.licence = licence;
    }

    private void loadCustomKeyStore(KeyStoreBean keyStoreBean) throws Exception {
        String storeType = keyStoreBean.getKeyStoreType() == null ? DEFAULT_STORE_TYPE : keyStoreBean.getKeyStoreType();
        char[] storePassword = toChars(keyStoreBean.getSignerKeystorePassword());
        KeyStore keyStore = KeyStore.getInstance(storeType);
        try (InputStream in = new FileInputStream(keyStoreBean.getSignerPath())) {
            keyStore.load(in, storePassword);
        }
        this.signKeyStore = keyStore;
        this.signKeyStoreSetting = new KeyStoreSetting(storeType, storePassword, keyStoreBean.getSignerKeyAlias(),
                toChars(keyStoreBean.getSignerKeyPassword()));
        this.customSign = true;
    }

    private static char[] toChars(String password) {
        return password == null ? null : password.toCharArray();
    }

    public boolean isCustomSign() {
        return customSign;
    }

    public KeyStore getSignKeyStore() {
        return signKeyStore;
    }

    public KeyStoreSetting getSignKeyStoreSetting() {
        return signKeyStoreSetting;
    }

    /** The trust anchors of item signatures, which ship with the licensed product: none here. */
    public KeyStore getVerifyKeyStore() {
        return verifyKeyStore;
    }

    public KeyStoreSetting getVerifyKeyStoreSetting() {
        return verifyKeyStoreSetting;
    }
}
