// Stand-in for the host's reader of values stored by older studios: the stand-in's older studios stored them in
// clear, so they read as they are.
package org.talend.utils.security;

public final class CryptoMigrationUtil {

    private CryptoMigrationUtil() {
    }

    public static String decrypt(String value) {
        return value;
    }
}
