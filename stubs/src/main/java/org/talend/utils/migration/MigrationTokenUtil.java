// Stand-in for the host's migration token reader: a token is "company_millis" encrypted with the migration token
// key; it gives {company: date}, or null for a token that does not read so.
package org.talend.utils.migration;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.talend.utils.security.StudioEncryption;

public final class MigrationTokenUtil {

    private MigrationTokenUtil() {
    }

    public static Map<String, Date> getMigrationTokenTime(String token) {
        if (token == null || !StudioEncryption.hasEncryptionSymbol(token)) {
            return null;
        }
        try {
            String[] parts = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.MIGRATION_TOKEN)
                    .decrypt(token).split("_"); //$NON-NLS-1$
            return parts.length == 2 ? Collections.singletonMap(parts[0], new Date(Long.parseLong(parts[1]))) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
