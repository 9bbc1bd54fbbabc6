// Stand-in for the host's EMF resource checks: a resource is flagged invalid when a check of its item reported an
// item load error (an invalid digest, or no digest and no valid signature).
package org.talend.core.runtime.util;

import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.XMILoadException;

public final class EmfResourceUtil {

    private EmfResourceUtil() {
    }

    public static boolean hasInvalidFlag(Resource resource) {
        return resource.getErrors().stream().anyMatch(error -> error instanceof XMILoadException);
    }
}
