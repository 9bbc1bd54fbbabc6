// Stand-in for the host's configurator: keeps the licence ("object") file in the configuration folder of the
// stand-in studio's workspace (or at the path of the setting talend.licence.path), reads it with the licence reader
// and gives the CRC of licences. It is built with signer-maven-plugin, beside the licence reader that it calls.
package org.talend.configurator.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.talend.commons.model.TalendObject;
import org.talend.standin.Studio;

public final class Utils {

    private Utils() {
    }

    /** The licence file that the studio ships with. */
    public static File getDefaultObjectFile() {
        return new File(Studio.configuration(), "license"); //$NON-NLS-1$
    }

    /** The licence file in use: the one the studio was started with, else the default one. */
    public static File getObjectFile() {
        String path = System.getProperty("talend.licence.path"); //$NON-NLS-1$
        return path == null || path.isEmpty() ? getDefaultObjectFile() : new File(path);
    }

    /** The licence in use, read by the licence reader. */
    public static TalendObject getTalendObject() {
        return new TalendObject(getObjectFile());
    }

    /** The studio's configuration is shared by several users (then kept apart from the install). */
    public static boolean isSharedStudioMode() {
        return Boolean.getBoolean("standin.shared"); //$NON-NLS-1$
    }

    /** Stores the licence text as the licence file that the studio reads. */
    public static void storeLicenseAndUpdateConfig(String license) throws IOException {
        storeLicenseFile(getObjectFile(), license);
    }

    public static void storeLicenseFile(File file, String license) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), license.getBytes(StandardCharsets.UTF_8));
    }

    /** The CRC of a file's content, or null when there is no such file. */
    public static String getFileCRCCode(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return getCRCCode(in);
        }
    }

    public static String getCRCCode(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            crc.update(buffer, 0, read);
        }
        return Long.toHexString(crc.getValue());
    }
}
