package org.talend.core.tis.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.talend.core.ui.IInstalledPatchService;
import org.talend.standin.Studio;

/** The studio's version with its last patch, as the studio's other plug-ins ask for it. */
class InstalledPatchServiceTest {

    private static void patches(String lines) throws Exception {
        Files.writeString(Studio.configuration().toPath().resolve("installed_patches"), lines);
    }

    @Test
    void showsTheLastP2Patch() throws Exception {
        IInstalledPatchService service = IInstalledPatchService.get();
        patches("R2023-10v2,8.0.1.1,p2,\nR2024-01v1,8.0.1.2,p2,\nR2024-02,8.0.1.3,plainzip,\n");
        assertEquals("8.0.1-R2024-01v1", service.getLatestInstalledVersion(true));
        assertEquals("8.0.1.R2024-01", service.getLatestInstalledVersion(false));
        // no cut without a "v"; a patch not of the R line, or none, shows the plain version
        patches("R2024-03,8.0.1.4,p2,\n");
        assertEquals("8.0.1.R2024-03", service.getLatestInstalledVersion(false));
        patches("Patch_20240101,8.0.1.5,p2,\n");
        assertEquals("8.0.1", service.getLatestInstalledVersion(true));
        patches("");
        assertEquals("8.0.1", service.getLatestInstalledVersion(false));
    }
}
