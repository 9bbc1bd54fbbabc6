// Stand-in for the host's record of installed patches: the lines "artifactId,version,type,comment" of the stand-in
// studio's configuration/installed_patches (type p2 or plainzip), oldest first.
package org.talend.updates.patch;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.standin.Studio;

public class InstalledPatchesManager {

    private static File file() {
        return new File(Studio.configuration(), "installed_patches"); //$NON-NLS-1$
    }

    public List<MavenArtifact> getInstalledPatchArtifacts() {
        List<MavenArtifact> patches = new ArrayList<>();
        try {
            if (file().exists()) {
                for (String line : Files.readAllLines(file().toPath(), StandardCharsets.UTF_8)) {
                    String[] fields = line.split(",", 4); //$NON-NLS-1$
                    if (fields.length >= 3) {
                        MavenArtifact artifact = new MavenArtifact();
                        artifact.setGroupId("org.talend.studio"); //$NON-NLS-1$
                        artifact.setArtifactId(fields[0].trim());
                        artifact.setVersion(fields[1].trim());
                        artifact.setType(fields[2].trim());
                        patches.add(artifact);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return patches;
    }

    public MavenArtifact getLastIntalledP2Patch() {
        MavenArtifact last = null;
        for (MavenArtifact patch : getInstalledPatchArtifacts()) {
            if ("p2".equals(patch.getType())) { //$NON-NLS-1$
                last = patch;
            }
        }
        return last;
    }

    /** Records a p2 patch as installed. */
    public void updatePatchInstalled(String installedName, String installedVersion, String comment) throws IOException {
        file().getParentFile().mkdirs();
        Files.write(file().toPath(), (installedName + ',' + installedVersion + ",p2," + (comment == null ? "" : comment) //$NON-NLS-1$ //$NON-NLS-2$
                + System.lineSeparator()).getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
