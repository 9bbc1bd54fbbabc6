package org.talend.jobbuilder.model;

import java.io.File;

/**
 * A project folder of the commandline workspace (a folder holding talend.project).
 */
public class TalendProject {

    private final File folder;

    private final String label;

    public TalendProject(File folder, String label) {
        this.folder = folder;
        this.label = label;
    }

    /**
     * The folder's name, which is the name the commandline knows the project by.
     */
    public String getName() {
        return folder.getName();
    }
}
