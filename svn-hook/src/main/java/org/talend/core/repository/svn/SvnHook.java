/*
 * Interface pairing a Boolean check on an Eclipse path with an operation on resource strings.
 */
package org.talend.core.repository.svn;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

public interface SvnHook {

    void unloadAndRemoveResources(Collection<String> resources);

    /**
     * Boxed Boolean return type allows implementations to return null.
     */
    Boolean accept(IPath path);
}
