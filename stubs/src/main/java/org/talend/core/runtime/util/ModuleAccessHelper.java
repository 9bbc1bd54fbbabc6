// Stand-in for the host's module access helper: jobs open the JDK's internal packages (add-opens) when their Java
// has modules (compliance 9 and later), whatever the job.
package org.talend.core.runtime.util;

import org.talend.commons.utils.generation.JavaUtils;
import org.talend.core.model.properties.Property;

public final class ModuleAccessHelper {

    private ModuleAccessHelper() {
    }

    public static boolean allowJavaInternalAcess(Property property) {
        return !JavaUtils.getComplianceLevel().startsWith("1."); //$NON-NLS-1$
    }
}
