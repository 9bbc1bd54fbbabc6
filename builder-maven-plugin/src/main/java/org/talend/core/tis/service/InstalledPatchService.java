/*
 * Builds the installed product version string and records installed patches, passing patch lookup
 * and bookkeeping to the InstalledPatchesManager held in a field. The public version method uses
 * the last installed P2 patch when its artifact id starts with R, and otherwise falls back to the
 * display version.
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
        MavenArtifact artifact = getLastIntalledP2Patch();
        if (artifact == null) {
            return VersionUtils.getDisplayVersion();
        } else {
            String artifactId = artifact.getArtifactId();
            // Any artifact id not starting with R gives the plain display version, as does the
            // absence of a patch.
            if (!artifactId.startsWith("R")) {//$NON-NLS-1$
                return VersionUtils.getDisplayVersion();
            }
            return getLatestInstalledVersion(artifactId, isBar);
        }
    }

    protected String getLatestInstalledVersion(String artifactId, boolean isBar) {
        if (artifactId == null) {
            return null;
        }
        // Keeps only the text before the first underscore, so R123_x becomes R123; with isBar the
        // result is R123, a hyphen and the Talend version, otherwise the Talend version, a dot and
        // R123.
        artifactId = StringUtils.substringBefore(artifactId, "_");
        String version = VersionUtils.getTalendVersion();
        if (isBar) {
            return artifactId + "-" + version;//$NON-NLS-1$
        } else {
            return version + "." + artifactId;//$NON-NLS-1$
        }
    }

    @Override
    public MavenArtifact getLastIntalledP2Patch() {
        return manager.getLastIntalledP2Patch();
    }

    @Override
    public void updatePatchInstalled(String installedName, String installedVersion, String comment) throws IOException {
        manager.updatePatchInstalled(installedName, installedVersion, comment);
    }

}
