// Stand-in for the host's remote connection service: tells whether the login connection is a cloud one, and
// fetches the licence of a remote administration server.
package org.talend.core.service;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.utils.json.JSONObject;

public interface IRemoteService extends IService {

    static IRemoteService get() {
        return GlobalServiceRegister.getDefault().getService(IRemoteService.class);
    }

    boolean isCloudConnection();

    /** The licence ({customerName, licenseKey}) that the administration server at url gives this user. */
    JSONObject getLicenseKey(String user, String password, String url, IProgressMonitor monitor) throws Exception;
}
