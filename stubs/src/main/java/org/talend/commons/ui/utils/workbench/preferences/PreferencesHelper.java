// Stand-in for the host's preference helper: removes a page from the workbench's Preferences tree.
package org.talend.commons.ui.utils.workbench.preferences;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;

public final class PreferencesHelper {

    private PreferencesHelper() {
    }

    /** Removes the page with this id wherever it is nested. */
    public static void removePage(String id) {
        PreferenceManager manager = PlatformUI.getWorkbench().getPreferenceManager();
        manager.remove(id);
        for (IPreferenceNode node : manager.getElements(PreferenceManager.PRE_ORDER)) {
            node.remove(id);
        }
    }
}
