// Stand-in for the host's repository factory interface.
package org.talend.repository.model;

public interface IProxyRepositoryFactory {

    /** The repository of the login connection is a local one (projects in folders of this machine). */
    boolean isLocalConnectionProvider();
}
