// Stand-in for the host's core UI plug-in: its preference store is kept in the stand-in studio's workspace.
package org.talend.core.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.standin.Studio;

public final class CoreUIPlugin {

    private static final CoreUIPlugin DEFAULT = new CoreUIPlugin();

    private CoreUIPlugin() {
    }

    public static CoreUIPlugin getDefault() {
        return DEFAULT;
    }

    public IPreferenceStore getPreferenceStore() {
        return Studio.preferenceStore("org.talend.core.ui"); //$NON-NLS-1$
    }
}
