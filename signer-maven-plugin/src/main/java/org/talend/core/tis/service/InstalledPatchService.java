/*
 * Works out version strings from the last installed P2 patch, which the patches manager reports as
 * a Maven artifact. The artifact ID is turned into either a display patch version or the Talend
 * version with a patch suffix. It also passes patch-install records through to the manager.
 */
package org.talend.core.tis.service;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.core.ui.IInstalledPatchService;
import org.talend.updates.patch.InstalledPatchesManager;

public class InstalledPatchService implements IInstalledPatchService {

    private InstalledPatchesManager manager = new InstalledPatchesManager();

    @Override
    public String getLatestInstalledVersion(boolean isBar) {
        // Falls back to the plain display version when no patch is installed or the artifact ID
        // does not start with "R".
        MavenArtifact artifact = getLastIntalledP2Patch();
        if (artifact == null) {
            return VersionUtils.getDisplayVersion();
        }
        String artifactId = artifact.getArtifactId();
        if(!artifactId.startsWith("R")) {
            return VersionUtils.getDisplayVersion();
        }
        return getLatestInstalledVersion(artifactId, isBar);
    }

    /**
     * For isBar false, it appends the part of the artifact ID before the first "v" to the Talend
     * version. For example, "R7v2" gives "<talendVersion>.R7". An ID without "v" is appended
     * whole. A blank ID gives null.
     */
    protected String getLatestInstalledVersion(String artifactId, boolean isBar) {
        if (StringUtils.isBlank(artifactId)) {
            return null;
        }
        if (isBar) {
            return VersionUtils.getDisplayPatchVersion(artifactId);
        }
        return VersionUtils.getTalendVersion() + '.' + StringUtils.substringBefore(artifactId, "v");
    }

    public MavenArtifact getLastIntalledP2Patch() {
        return manager.getLastIntalledP2Patch();
    }

    public void updatePatchInstalled(String installedName, String installedVersion, String comment) throws IOException {
        manager.updatePatchInstalled(installedName, installedVersion, comment);
    }

    /**
     * Unlike getLatestInstalledVersion(boolean), this gives null when no patch is installed, does
     * not check for the "R" prefix and always uses the bar form.
     */
    public String getLatestInstalledPatchVersion() {
        final MavenArtifact artifact = getLastIntalledP2Patch();
        if (artifact == null) {
            return null;
        }
        return getLatestInstalledVersion(artifact.getArtifactId(), true);
    }

}
