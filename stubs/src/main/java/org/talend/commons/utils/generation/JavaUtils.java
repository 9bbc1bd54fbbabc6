// Stand-in for the host's Java settings: the Java compliance level of the generated jobs, that of the running Java.
package org.talend.commons.utils.generation;

public final class JavaUtils {

    private JavaUtils() {
    }

    public static String getComplianceLevel() {
        return System.getProperty("java.specification.version"); //$NON-NLS-1$
    }
}
