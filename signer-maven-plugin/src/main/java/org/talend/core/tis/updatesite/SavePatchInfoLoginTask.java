/*
 * Runs at login to record the artifact id of the last installed p2 patch in the current project's
 * settings. It is marked as required on every login and as a command-line task. It reads the patch
 * through NexusUpdateSiteManager and stops early if there is no patch or its id is blank.
 * Otherwise it writes the id under the "last.patch" key and saves only when the stored value
 * differs.
 */
package org.talend.core.tis.updatesite;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.login.AbstractLoginTask;
import org.talend.repository.ProjectManager;

public class SavePatchInfoLoginTask extends AbstractLoginTask {

    @Override
    public Date getOrder() {
        // The date is a fixed value that serves as this task's ordering key among login tasks; it
        // does not depend on the current time.
        GregorianCalendar gc = new GregorianCalendar(2019, 12, 19, 14, 0, 0);
        return gc.getTime();
    }

    @Override
    public boolean isCommandlineTask() {
        return true;
    }

    @Override
    public boolean isRequiredAlways() {
        return true;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        MavenArtifact artifact = NexusUpdateSiteManager.getInstance().getLastIntalledP2Patch();
        // No installed p2 patch means nothing is recorded and any stored value stays as it is.
        if (artifact == null) {
            return;
        }
        String lastPatchName = artifact.getArtifactId();
        if (StringUtils.isBlank(lastPatchName)) {
            return;
        }
        // keep the name of the last installed patch in the project settings
        ProjectPreferenceManager prefManager = new ProjectPreferenceManager(ProjectManager.getInstance().getCurrentProject(),
                "org.talend.core.tis", false);
        String storedPatchName = prefManager.getValue("last.patch");
        // Writing and saving only on a change means repeated logins with the same patch leave the
        // project settings untouched; a missing stored value (null) counts as a change and is
        // written.
        if (!lastPatchName.equals(storedPatchName)) {
            prefManager.setValue("last.patch", lastPatchName);
            prefManager.save();
        }
    }

}
