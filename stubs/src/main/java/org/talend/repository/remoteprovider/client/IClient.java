// Stand-in for the host's client of the remote administration server.
package org.talend.repository.remoteprovider.client;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.properties.Project;
import org.talend.core.model.update.IStudioUpdateConfig;

public interface IClient {

    IStudioUpdateConfig getStudioUpdates(String user, String password, Project project, IProgressMonitor monitor)
            throws Exception;
}
