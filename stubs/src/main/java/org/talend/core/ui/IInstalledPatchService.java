// Stand-in for the host's interface of the installed-patch service (the studio's version with its last patch),
// implemented by the desktop plug-in.
package org.talend.core.ui;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface IInstalledPatchService extends IService {

    static IInstalledPatchService get() {
        return GlobalServiceRegister.getDefault().getService(IInstalledPatchService.class);
    }

    String getLatestInstalledVersion(boolean isBar);
}
