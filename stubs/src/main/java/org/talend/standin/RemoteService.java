// Stand-in for the host's remote connection service: the connection is a cloud one when the stand-in studio's
// system property standin.cloud is true (default false).
package org.talend.standin;

import org.talend.core.service.IRemoteService;

public class RemoteService implements IRemoteService {

    @Override
    public boolean isCloudConnection() {
        return Boolean.getBoolean("standin.cloud"); //$NON-NLS-1$
    }
}
