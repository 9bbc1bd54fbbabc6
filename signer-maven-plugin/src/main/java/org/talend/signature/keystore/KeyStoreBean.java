/*
 * Holds the signer settings as plain mutable strings with no checks of its own. KeyStoreManager
 * reads them once, while it is being built, to load the custom keystore and to build its
 * KeyStoreSetting.
 */
package org.talend.signature.keystore;

/**
 * The signing keystore that the user names (signer.* settings); without a signer path the licence's default key is
 * used.
 */
public class KeyStoreBean {

    /**
     * A null value makes KeyStoreManager fall back to the JKS store type.
     */
    private String keyStoreType;

    /**
     * A non-null path is what switches KeyStoreManager to custom signing; when it is null, the
     * licence is read instead.
     */
    private String signerPath;

    private String signerKeystorePassword;

    private String signerKeyPassword;

    private String signerKeyAlias;

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    public String getSignerPath() {
        return signerPath;
    }

    public void setSignerPath(String signerPath) {
        this.signerPath = signerPath;
    }

    public String getSignerKeystorePassword() {
        return signerKeystorePassword;
    }

    public void setSignerKeystorePassword(String signerKeystorePassword) {
        this.signerKeystorePassword = signerKeystorePassword;
    }

    public String getSignerKeyPassword() {
        return signerKeyPassword;
    }

    public void setSignerKeyPassword(String signerKeyPassword) {
        this.signerKeyPassword = signerKeyPassword;
    }

    public String getSignerKeyAlias() {
        return signerKeyAlias;
    }

    public void setSignerKeyAlias(String signerKeyAlias) {
        this.signerKeyAlias = signerKeyAlias;
    }
}
