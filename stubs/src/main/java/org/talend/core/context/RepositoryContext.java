// Stand-in for the host's session context: the logged-on user, password and connection.
package org.talend.core.context;

import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.User;

public class RepositoryContext {

    private final ConnectionBean connection;

    public RepositoryContext(ConnectionBean connection) {
        this.connection = connection;
    }

    public ConnectionBean getConnection() {
        return connection;
    }

    public User getUser() {
        User user = (User) PropertiesPackage.eINSTANCE.getEFactoryInstance().create(PropertiesPackage.eINSTANCE.getUser());
        user.setLogin(connection.getUser());
        return user;
    }

    public String getClearPassword() {
        return connection.getPassword();
    }
}
