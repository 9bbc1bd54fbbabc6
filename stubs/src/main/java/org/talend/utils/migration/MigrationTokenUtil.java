// Stand-in for the host's migration token reader. A migration token is issued by the maker and opens a grace period
// in which unsigned items are accepted, a part of the licence's check; the maker's token key cannot be had, so the
// stand-in reads no token (null, as for a token that does not read) and no token opens a grace period.
package org.talend.utils.migration;

import java.util.Date;
import java.util.Map;

public final class MigrationTokenUtil {

    private MigrationTokenUtil() {
    }

    public static Map<String, Date> getMigrationTokenTime(String token) {
        return null;
    }
}
