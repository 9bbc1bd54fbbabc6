// Stand-in for the host's remote connection service: the connection is a cloud one when the stand-in studio's
// system property standin.cloud is true (default false); the licence server always refuses.
package org.talend.standin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.service.IRemoteService;
import org.talend.utils.json.JSONObject;

public class RemoteService implements IRemoteService {

    @Override
    public boolean isCloudConnection() {
        return Boolean.getBoolean("standin.cloud"); //$NON-NLS-1$
    }

    @Override
    public JSONObject getLicenseKey(String user, String password, String url, IProgressMonitor monitor) throws Exception {
        throw new SecurityException("The licence server refused the licence for " + user + " at " + url); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
