// Stand-in for the host's configurator: keeps the licence ("object") file in the configuration folder of the
// stand-in studio's workspace.
package org.talend.configurator.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.talend.standin.Studio;

public final class Utils {

    private Utils() {
    }

    public static File getObjectFile() {
        return new File(Studio.workspace(), "configuration/license"); //$NON-NLS-1$
    }

    /** Stores the licence text as the licence file that the studio reads. */
    public static void storeLicenseAndUpdateConfig(String license) throws IOException {
        File file = getObjectFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), license.getBytes(StandardCharsets.UTF_8));
    }
}
