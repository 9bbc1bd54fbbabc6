// Stand-in for the host's update utilities: a bundle version as a p2 version.
package org.talend.updates.runtime.utils;

import org.eclipse.equinox.p2.metadata.Version;

public final class PathUtils {

    private PathUtils() {
    }

    public static Version convert2Version(String version) {
        return Version.create(version);
    }
}
