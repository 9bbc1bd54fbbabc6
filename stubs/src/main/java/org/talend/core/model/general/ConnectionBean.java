// Stand-in for the host's login connection: user, password (or token) and, for a remote repository, the admin URL.
package org.talend.core.model.general;

public class ConnectionBean {

    private String user;

    private String password;

    private String url;

    private boolean token;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The admin URL of a remote repository; null for a local one. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The user logged on with a personal access token (the password) in place of a password. */
    public boolean isToken() {
        return token;
    }

    public void setToken(boolean token) {
        this.token = token;
    }
}
