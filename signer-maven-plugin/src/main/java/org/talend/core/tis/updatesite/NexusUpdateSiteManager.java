/*
 * Offers one shared object that answers installed-patch queries by forwarding each call to its own
 * InstalledPatchesManager. The instance is created when the class loads, and the login task reads
 * the last installed p2 patch through getInstance.
 */
package org.talend.core.tis.updatesite;

import java.util.List;

import org.apache.log4j.Logger;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.updates.patch.InstalledPatchesManager;

public class NexusUpdateSiteManager {

    private static Logger log = Logger.getLogger(NexusUpdateSiteManager.class);

    private static NexusUpdateSiteManager instance = new NexusUpdateSiteManager();

    private InstalledPatchesManager installedPatchesManager = new InstalledPatchesManager();

    private NexusUpdateSiteManager() {
    }

    /**
     * The lock is taken on the instance created at class load, and that same object is returned to
     * every caller.
     */
    public static NexusUpdateSiteManager getInstance() {
        synchronized (instance) {
            if (instance == null) {
                instance = new NexusUpdateSiteManager();
            }
            return instance;
        }
    }

    public List<MavenArtifact> getInstalledPatchArtifacts() {
        return installedPatchesManager.getInstalledPatchArtifacts();
    }

    public MavenArtifact getLastIntalledP2Patch() {
        return installedPatchesManager.getLastIntalledP2Patch();
    }
}
