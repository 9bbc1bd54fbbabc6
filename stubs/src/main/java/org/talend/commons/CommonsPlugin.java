// Stand-in for the host's commons plug-in: the studio's run modes, from the stand-in studio's settings
// (standin.headless, standin.debug, osgi.dev, standin.debugP2).
package org.talend.commons;

import org.eclipse.core.runtime.Platform;

public final class CommonsPlugin {

    private CommonsPlugin() {
    }

    /** The studio runs without its workbench (the commandline). */
    public static boolean isHeadless() {
        return Boolean.getBoolean("standin.headless"); //$NON-NLS-1$
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("standin.debug"); //$NON-NLS-1$
    }

    public static boolean isDevMode() {
        return Platform.inDevelopmentMode();
    }

    public static boolean isDebugP2() {
        return Boolean.getBoolean("standin.debugP2"); //$NON-NLS-1$
    }

    /** The studio was started by the JUnit plug-in test application (never the stand-in). */
    public static boolean isJUnitTest() {
        return false;
    }

    /** The studio was started by the job unit test application (never the stand-in). */
    public static boolean isTUJTest() {
        return false;
    }
}
