/*
 * Holds the running plug-in instance in a static field, set after the superclass starts and
 * cleared before it stops.
 */
package org.talend.core.tis;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the enterprise core plug-in (org.talend.core.tis).
 */
public class TISPlugin extends Plugin {

    public static final String PLUGIN_ID = "org.talend.core.tis"; //$NON-NLS-1$

    private static TISPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns null before start and after stop.
     */
    public static TISPlugin getDefault() {
        return plugin;
    }
}
