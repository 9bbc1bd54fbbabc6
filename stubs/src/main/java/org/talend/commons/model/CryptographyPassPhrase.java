// Stand-in for the studio's licence decryption, which cannot be had: it decrypts nothing, so every licence is refused.
package org.talend.commons.model;

public class CryptographyPassPhrase {

    /**
     * Gives no clear text for any licence key: the licence reader then refuses the licence, as it does for a
     * user without one.
     */
    public String decrypt(String encrypted) {
        return null;
    }
}
