// Stand-in for the host's cache of the licence configuration: the stand-in caches none, so a reset has nothing
// to clear; the next read goes to the stored licence.
package org.talend.license.gui.util;

public final class ConfigurationUtil {

    private ConfigurationUtil() {
    }

    public static void reset() {
    }
}
