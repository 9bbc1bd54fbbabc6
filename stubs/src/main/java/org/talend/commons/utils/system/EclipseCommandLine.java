// Stand-in for the host's exit data: what the studio passes to its next start, kept in the stand-in studio's
// configuration/exitdata (a properties file: program arguments as "arg.NAME", JVM properties as "vmarg.NAME").
package org.talend.commons.utils.system;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

import org.talend.standin.Studio;

public final class EclipseCommandLine {

    private EclipseCommandLine() {
    }

    public static void updateOrCreateExitDataPropertyWithCommand(String command, String value, boolean isVmArg) {
        updateOrCreateExitDataPropertyWithCommand(command, value, isVmArg, false);
    }

    /**
     * Sets a command of the next start, with its value (null: a command without value), as a program argument or as
     * a JVM property; an empty value removes the command. The last flag puts it on the command line of the
     * launcher itself rather than the studio's; the stand-in keeps both together.
     */
    public static void updateOrCreateExitDataPropertyWithCommand(String command, String value, boolean isVmArg,
            boolean isLauncherArg) {
        File file = new File(Studio.configuration(), "exitdata"); //$NON-NLS-1$
        Properties data = new Properties();
        try {
            if (file.exists()) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    data.load(in);
                }
            }
            String key = (isVmArg ? "vmarg." : "arg.") + command; //$NON-NLS-1$ //$NON-NLS-2$
            if (value != null && value.isEmpty()) {
                data.remove(key);
            } else {
                data.setProperty(key, value == null ? "" : value); //$NON-NLS-1$
            }
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                data.store(out, "exit data of the studio"); //$NON-NLS-1$
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
