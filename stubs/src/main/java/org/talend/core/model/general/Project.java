// Stand-in for the host's project wrapper: the repository project (EMF) of a project folder.
package org.talend.core.model.general;

public class Project {

    private final org.talend.core.model.properties.Project emfProject;

    public Project(org.talend.core.model.properties.Project emfProject) {
        this.emfProject = emfProject;
    }

    public org.talend.core.model.properties.Project getEmfProject() {
        return emfProject;
    }

    public String getLabel() {
        return emfProject.getLabel();
    }

    public String getTechnicalLabel() {
        return emfProject.getTechnicalLabel();
    }

    /** The project lives in a local repository (not on a remote server). */
    public boolean isLocal() {
        return emfProject.isLocal();
    }
}
