// Stand-in for the host's client of the cloud (a remote administration server of the cloud kind).
package org.talend.repository.remoteprovider.client;

public interface ITicClient extends IClient {

    /** The session logged on with a personal access token. */
    boolean isTokenUsed();
}
