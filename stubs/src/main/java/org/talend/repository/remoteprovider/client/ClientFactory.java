// Stand-in for the host's remote client factory: the stand-in's administration server refuses every request.
package org.talend.repository.remoteprovider.client;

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

    /** The kind of administration server at url, as it answers this user. */
    public Object getServerType(String url, String user, String password) throws Exception {
        throw refused(user);
    }

    private static SecurityException refused(String user) {
        return new SecurityException("The administration server refused the user " + user); //$NON-NLS-1$
    }
}
