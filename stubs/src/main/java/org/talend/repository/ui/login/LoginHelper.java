// Stand-in for the host's login helper: the login connection and the licence that a remote administration server
// gives for a project and user (the stand-in's servers refuse).
package org.talend.repository.ui.login;

import org.talend.core.model.general.ConnectionBean;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public final class LoginHelper {

    private static final LoginHelper INSTANCE = new LoginHelper();

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    public ConnectionBean getCurrentSelectedConnBean() {
        return ProxyRepositoryFactory.getInstance().getRepositoryContext().getConnection();
    }

    public static boolean isRemotesConnection(ConnectionBean connection) {
        return connection != null && connection.getUrl() != null;
    }

    public static String getAdminURL(ConnectionBean connection) {
        return connection.getUrl();
    }

    public String getLicenseMapKey(String url, String project, String user) {
        return url + '/' + project + '/' + user;
    }

    public String getLicense(String key) {
        throw new SecurityException("The licence server refused the licence for " + key); //$NON-NLS-1$
    }
}
