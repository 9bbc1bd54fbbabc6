// Stand-in for the host's repository factory interface.
package org.talend.repository.model;

import org.eclipse.core.runtime.IPath;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;

public interface IProxyRepositoryFactory {

    /** The repository of the login connection is a local one (projects in folders of this machine). */
    boolean isLocalConnectionProvider();

    /** A new item id. */
    String getNextId();

    /** Creates a new item in the current project, in the folder path below its type's folder. */
    void create(Item item, IPath path) throws PersistenceException;

    void save(Item item) throws PersistenceException;

    /** Locks an item for this session; fails where it is locked already. */
    void lock(Item item) throws PersistenceException;

    void unlock(Item item);
}
