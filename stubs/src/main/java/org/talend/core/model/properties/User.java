// Stand-in for the host's repository user (EMF): the login.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface User extends EObject {

    String getLogin();

    void setLogin(String login);
}
