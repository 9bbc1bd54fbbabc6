// Stand-in for the host's update service of the "lite" studio (registered only by that edition).
package org.talend.core.service;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.update.IStudioUpdateConfig;

public interface IStudioLiteP2Service extends IService {

    static IStudioLiteP2Service get() {
        return GlobalServiceRegister.getDefault().getService(IStudioLiteP2Service.class);
    }

    void setupTmcUpdate(IProgressMonitor monitor, IStudioUpdateConfig config) throws Exception;
}
