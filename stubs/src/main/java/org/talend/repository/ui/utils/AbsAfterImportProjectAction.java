// Stand-in for the host's after-import action: run on a project once it is imported into the workspace, knowing
// whether it was imported under a new name.
package org.talend.repository.ui.utils;

import org.talend.core.model.general.Project;

public abstract class AbsAfterImportProjectAction {

    private boolean importProjectAs;

    public abstract void run(Project project) throws Exception;

    public boolean isImportProjectAs() {
        return importProjectAs;
    }

    public void setImportProjectAs(boolean importProjectAs) {
        this.importProjectAs = importProjectAs;
    }
}
