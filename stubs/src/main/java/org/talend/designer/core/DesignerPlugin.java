// Stand-in for the host's designer plug-in: its preference store is kept in the stand-in studio's workspace.
package org.talend.designer.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.standin.Studio;

public final class DesignerPlugin {

    private static final DesignerPlugin DEFAULT = new DesignerPlugin();

    private DesignerPlugin() {
    }

    public static DesignerPlugin getDefault() {
        return DEFAULT;
    }

    public IPreferenceStore getPreferenceStore() {
        return Studio.preferenceStore("org.talend.designer.core"); //$NON-NLS-1$
    }
}
