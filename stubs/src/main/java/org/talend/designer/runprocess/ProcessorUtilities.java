// Stand-in for the host's job processor utilities: whether the studio runs for a CI build (setting ci.mode, which
// the builder plug-in passes to the commandline it starts).
package org.talend.designer.runprocess;

public final class ProcessorUtilities {

    private ProcessorUtilities() {
    }

    public static boolean isCIMode() {
        return Boolean.getBoolean("ci.mode"); //$NON-NLS-1$
    }
}
