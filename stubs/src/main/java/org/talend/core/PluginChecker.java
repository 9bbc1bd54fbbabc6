// Stand-in for the host's product check: the studio is the "lite" edition when its lite plug-in is installed.
package org.talend.core;

import org.eclipse.core.runtime.Platform;

public final class PluginChecker {

    private PluginChecker() {
    }

    public static boolean isStudioLite() {
        return Platform.getBundle("org.talend.studiolite.p2") != null; //$NON-NLS-1$
    }
}
