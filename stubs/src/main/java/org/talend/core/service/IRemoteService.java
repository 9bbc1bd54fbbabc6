// Stand-in for the host's remote connection service: tells whether the login connection is a cloud one.
package org.talend.core.service;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface IRemoteService extends IService {

    static IRemoteService get() {
        return GlobalServiceRegister.getDefault().getService(IRemoteService.class);
    }

    boolean isCloudConnection();
}
