/*
 * At workbench early startup, removes the artifact-signature preference page by its id unless the
 * remote service reports a cloud connection; the check runs once, when the workbench starts.
 */
package org.talend.core.tis.ui.preference.security;

import org.eclipse.ui.IStartup;
import org.talend.commons.ui.utils.workbench.preferences.PreferencesHelper;
import org.talend.core.service.IRemoteService;

public class TalendSecurityPreferencesCheckStartup implements IStartup {

    @Override
    public void earlyStartup() {
        if (!IRemoteService.get().isCloudConnection()) {
            PreferencesHelper.removePage("org.talend.core.tis.ui.preference.security.TalendArtifactSignaturePreferencePage");
        }
    }
}
