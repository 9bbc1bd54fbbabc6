// Stand-in for the host's remote client factory: the stand-in's administration server refuses every request; for a
// cloud connection the client is the cloud's, which knows whether the session logged on with a token.
package org.talend.repository.remoteprovider.client;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.properties.Project;
import org.talend.core.model.update.IStudioUpdateConfig;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IRemoteService;

public final class ClientFactory {

    private static final ClientFactory INSTANCE = new ClientFactory();

    private ClientFactory() {
    }

    public static ClientFactory getInstance() {
        return INSTANCE;
    }

    public IClient getClient() {
        return (user, password, project, monitor) -> {
            throw refused(user);
        };
    }

    /** The client of the administration server at url. */
    public IClient getClient(String url) {
        if (!IRemoteService.get().isCloudConnection()) {
            return getClient();
        }
        ConnectionBean connection = ProxyRepositoryFactory.getInstance().getRepositoryContext().getConnection();
        return new ITicClient() {

            @Override
            public boolean isTokenUsed() {
                return connection.isToken();
            }

            @Override
            public IStudioUpdateConfig getStudioUpdates(String user, String password, Project project,
                    IProgressMonitor monitor) throws Exception {
                throw refused(user);
            }
        };
    }

    /** The kind of administration server at url, as it answers this user. */
    public Object getServerType(String url, String user, String password) throws Exception {
        throw refused(user);
    }

    private static SecurityException refused(String user) {
        return new SecurityException("The administration server refused the user " + user); //$NON-NLS-1$
    }
}
