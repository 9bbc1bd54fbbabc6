package org.talend.jobbuilder.model;

import java.util.Locale;

/**
 * The p2 os, ws and arch of the platform that the commandline is installed for.
 */
public enum EPlatform {

    WIN32_X86_64("win32", "win32", "x86_64"),
    LINUX_X86_64("linux", "gtk", "x86_64"),
    LINUX_AARCH64("linux", "gtk", "aarch64"),
    MACOSX_X86_64("macosx", "cocoa", "x86_64"),
    MACOSX_AARCH64("macosx", "cocoa", "aarch64");

    private final String os;

    private final String ws;

    private final String arch;

    EPlatform(String os, String ws, String arch) {
        this.os = os;
        this.ws = ws;
        this.arch = arch;
    }

    public String getOs() {
        return os;
    }

    public String getWs() {
        return ws;
    }

    public String getArch() {
        return arch;
    }

    /**
     * The platform of target.os (a name such as "win32", "windows", "linux", "macosx" or "mac"), or of this
     * machine when it is not set; the arch is this machine's.
     */
    public static EPlatform getPlatformInfo(String targetOs) {
        String name = (targetOs != null ? targetOs : System.getProperty("os.name")).toLowerCase(Locale.ENGLISH);
        String os = name.startsWith("win") ? "win32" : name.startsWith("mac") ? "macosx" : "linux";
        String machineArch = System.getProperty("os.arch");
        String arch = "aarch64".equals(machineArch) || "arm64".equals(machineArch) ? "aarch64" : "x86_64";
        for (EPlatform platform : values()) {
            if (platform.os.equals(os) && platform.arch.equals(arch)) {
                return platform;
            }
        }
        // Windows is only built for x86_64
        return WIN32_X86_64;
    }
}
