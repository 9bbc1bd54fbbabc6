// Stand-in for the host's core service: its preference store is kept in the stand-in studio's workspace.
package org.talend.standin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.core.ICoreService;

public class CoreService implements ICoreService {

    @Override
    public IPreferenceStore getPreferenceStore() {
        return Studio.preferenceStore("org.talend.core"); //$NON-NLS-1$
    }
}
