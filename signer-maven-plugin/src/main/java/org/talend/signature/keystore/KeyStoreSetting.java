package org.talend.signature.keystore;

/**
 * How a loaded keystore is opened: its type, its password, and the alias and password of its key.
 */
public class KeyStoreSetting {

    private final String storeType;

    private final char[] storePassword;

    private final String keyAlias;

    private final char[] keyPassword;

    public KeyStoreSetting(String storeType, char[] storePassword, String keyAlias, char[] keyPassword) {
        this.storeType = storeType;
        this.storePassword = storePassword;
        this.keyAlias = keyAlias;
        this.keyPassword = keyPassword;
    }

    public String getStoreType() {
        return storeType;
    }

    public char[] getStorePassword() {
        return storePassword;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public char[] getKeyPassword() {
        return keyPassword;
    }
}
