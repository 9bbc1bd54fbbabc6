// Stand-in for the host's project settings: a plug-in's settings of a project, kept in the project folder's
// .settings/QUALIFIER.prefs (saved on each change when autoSave is set).
package org.talend.core.runtime.projectsetting;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jface.preference.PreferenceStore;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;

/**
 * Loads the prefs file at construction only if it exists, so a missing file leaves an empty store;
 * save() creates the parent folder first, and IO failures surface as UncheckedIOException.
 */
public class ProjectPreferenceManager {

    private final File file;

    private final PreferenceStore store;

    private final boolean autoSave;

    public ProjectPreferenceManager(String qualifier, boolean autoSave) {
        this(ProjectManager.getInstance().getCurrentProject(), qualifier, autoSave);
    }

    public ProjectPreferenceManager(Project project, String qualifier, boolean autoSave) {
        this.file = new File(ProxyRepositoryFactory.getInstance().getProjectFolder(project), ".settings/" + qualifier + ".prefs"); //$NON-NLS-1$ //$NON-NLS-2$
        this.store = new PreferenceStore(file.getPath());
        this.autoSave = autoSave;
        reload();
    }

    public String getValue(String key) {
        return store.getString(key);
    }

    public void setValue(String key, String value) {
        store.setValue(key, value);
        if (autoSave) {
            save();
        }
    }

    public void save() {
        try {
            file.getParentFile().mkdirs();
            store.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reload() {
        try {
            if (file.exists()) {
                store.load();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
