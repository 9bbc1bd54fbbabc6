// Stand-in for the host's session context: the logged-on user, password and connection, whose fields hold the admin
// URL of a remote repository ("url").
package org.talend.core.context;

import java.util.HashMap;
import java.util.Map;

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

    public Map<String, String> getFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("url", connection.getUrl()); //$NON-NLS-1$
        return fields;
    }
}
