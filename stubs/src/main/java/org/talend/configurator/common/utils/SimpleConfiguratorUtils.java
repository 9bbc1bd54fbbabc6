// Stand-in for the configurator's bundle-location parser: the version in a bundle file name.
package org.talend.configurator.common.utils;

public final class SimpleConfiguratorUtils {

    private SimpleConfiguratorUtils() {
    }

    /** "plugins/org.foo_1.2.3.v2024.jar" gives "1.2.3.v2024"; null when the name holds no version. */
    public static String extractVersionFromLocation(String location) {
        String name = location.substring(location.lastIndexOf('/') + 1);
        int start = name.indexOf('_');
        if (start == -1) {
            return null;
        }
        String version = name.substring(start + 1);
        return version.endsWith(".jar") ? version.substring(0, version.length() - 4) : version; //$NON-NLS-1$
    }
}
