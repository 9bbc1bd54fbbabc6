// Stand-in for the platform's static entry points (the real ones need a running OSGi framework): the bundles,
// locations, command line and mode of the stand-in studio (org.talend.standin.Bundles).
package org.eclipse.core.runtime;

import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;
import org.talend.standin.Bundles;
import org.talend.standin.Studio;

public final class Platform {

    private Platform() {
    }

    /** No OSGi framework runs here, so libraries such as EMF take their plain-Java paths. */
    public static boolean isRunning() {
        return false;
    }

    /** No debug options (.options) are set in the stand-in studio. */
    public static String getDebugOption(String option) {
        return null;
    }

    public static IExtensionRegistry getExtensionRegistry() {
        return RegistryFactory.getRegistry();
    }

    public static Bundle getBundle(String symbolicName) {
        return Bundles.get(symbolicName);
    }

    public static Location getInstallLocation() {
        return Bundles.location(Studio.workspace());
    }

    public static Location getConfigurationLocation() {
        return Bundles.location(Studio.configuration());
    }

    public static boolean inDevelopmentMode() {
        return System.getProperty("osgi.dev") != null; //$NON-NLS-1$
    }

    public static String[] getCommandLineArgs() {
        return Studio.args();
    }

    /** The arguments of the application: the stand-in studio's whole command line. */
    public static String[] getApplicationArgs() {
        return Studio.args();
    }
}
