/*
 * Adds to the inherited menu and startup behaviour. The menu bar gains a save-perspective entry in
 * the window menu, and after the window opens one preference page is removed from the preference
 * tree.
 */
package org.talend.core.tis.branding;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.ui.actions.ActionFactory;

public class TdqActionBarBuildHelper extends TisActionBarBuildHelper {

    @Override
    public void fillMenuBar(IMenuManager menuBar) {
        super.fillMenuBar(menuBar);

        windowMenu.add(ActionFactory.SAVE_PERSPECTIVE.create(window));
    }

    @Override
    public void postWindowOpen() {
        super.postWindowOpen();
        // hide the i18n preference page under the data profiler preferences
        IPreferenceNode i18nNode = null;
        IPreferenceNode parentNode = null;
        // Searches exactly three levels: a root node, its child with the profiler page id, then
        // that child's child with the i18n page id. The labelled break ends every loop at the
        // first match.
        loop: for (IPreferenceNode node : window.getWorkbench().getPreferenceManager().getRootSubNodes()) {
            for (IPreferenceNode subNode : node.getSubNodes()) {
                if (subNode.getId().equals("org.talend.dataprofiler.core.ui.pref.DataProfilerPreferencePage")) { //$NON-NLS-1$
                    for (IPreferenceNode grandchildrenNode : subNode.getSubNodes()) {
                        if (grandchildrenNode.getId().equals("org.talend.dataprofiler.core.ui.pref.I18nPreferencePage")) { //$NON-NLS-1$
                            i18nNode = grandchildrenNode;
                            parentNode = subNode;
                            break loop;
                        }
                    }
                }
                if (i18nNode != null) {
                    break loop;
                }
            }
        }
        // Removal waits until the search is over, so no node collection changes while it is being
        // iterated. If either page is absent, nothing is removed.
        if (i18nNode != null && parentNode != null) {
            parentNode.remove(i18nNode);
        }
    }
}
