// Stand-in for the configurator's watch of the patches folder: tells whether the studio's patches/ folder holds
// files not seen at the last check.
package org.talend.configurator.common.utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.talend.standin.Studio;

public final class PatchesFolderDetector {

    private static final PatchesFolderDetector INSTANCE = new PatchesFolderDetector();

    private final Set<String> checkedFiles = new HashSet<>();

    private PatchesFolderDetector() {
    }

    public static PatchesFolderDetector getInstance() {
        return INSTANCE;
    }

    private static Set<String> files() {
        String[] names = new File(Studio.workspace(), "patches").list(); //$NON-NLS-1$
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }

    public synchronized boolean hasFileToBeChecked() {
        return !checkedFiles.containsAll(files());
    }

    public synchronized void refreshCheckedFiles() {
        checkedFiles.clear();
        checkedFiles.addAll(files());
    }
}
