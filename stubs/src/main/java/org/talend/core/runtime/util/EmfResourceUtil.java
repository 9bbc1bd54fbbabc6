// Stand-in for the host's EMF resource checks: a resource is flagged invalid when a load check reported it invalid
// (an item load error of the digest checker's "invalid" type, 13).
package org.talend.core.runtime.util;

import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.XMILoadException;

public final class EmfResourceUtil {

    public static final int INVALID = 13;

    private EmfResourceUtil() {
    }

    public static boolean hasInvalidFlag(Resource resource) {
        return resource.getErrors().stream()
                .anyMatch(error -> error instanceof XMILoadException && ((XMILoadException) error).getEvenType() == INVALID);
    }
}
