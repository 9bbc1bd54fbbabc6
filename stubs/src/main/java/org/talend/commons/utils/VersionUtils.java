// Stand-in for the host's version utilities: the stand-in studio's version (setting standin.version, default
// 8.0.1), how a patch shows beside it and the version of the Maven plug-ins that job poms use.
package org.talend.commons.utils;

public final class VersionUtils {

    private VersionUtils() {
    }

    public static String getTalendVersion() {
        return System.getProperty("standin.version", "8.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static String getDisplayVersion() {
        return getTalendVersion();
    }

    /** The studio's version as shown with a patch: "8.0.1-R2024-01". */
    public static String getDisplayPatchVersion(String patchArtifactId) {
        return getTalendVersion() + '-' + patchArtifactId;
    }

    /** The version of a Maven plug-in that the studio's job poms use: that of this build's plug-ins. */
    public static String getMojoVersion(MojoType mojoType) {
        return "1.0.0"; //$NON-NLS-1$
    }
}
