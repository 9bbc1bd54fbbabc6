// Stand-in for the host's repository plug-in: whether the studio runs with its workbench (RCP) or headless.
package org.talend.core.repository;

import org.talend.commons.CommonsPlugin;

public final class CoreRepositoryPlugin {

    private static final CoreRepositoryPlugin DEFAULT = new CoreRepositoryPlugin();

    private CoreRepositoryPlugin() {
    }

    public static CoreRepositoryPlugin getDefault() {
        return DEFAULT;
    }

    public boolean isRCPMode() {
        return !CommonsPlugin.isHeadless();
    }
}
