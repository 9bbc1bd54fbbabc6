// Stand-in for the host's product properties: the product application the studio runs as (eclipse.application,
// set by the stand-in studio).
package org.talend.core.model.utils;

public final class TalendPropertiesUtil {

    private TalendPropertiesUtil() {
    }

    public static String getProductApp() {
        return System.getProperty("eclipse.application"); //$NON-NLS-1$
    }
}
