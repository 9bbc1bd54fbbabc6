// Stand-in for the host's usage tracking of item signatures: counts the items signed during a migration (the usage
// server is not reached from the stand-in studio).
package org.talend.core.repository.model;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.talend.commons.exception.ExceptionHandler;

public final class PendoItemSignatureManager {

    private static final PendoItemSignatureManager INSTANCE = new PendoItemSignatureManager();

    private final Set<String> signedByMigration = ConcurrentHashMap.newKeySet();

    private PendoItemSignatureManager() {
    }

    public static PendoItemSignatureManager getInstance() {
        return INSTANCE;
    }

    public void countItemSignByMigration(String path) {
        signedByMigration.add(path);
        ExceptionHandler.logDebug("items signed by migration: " + signedByMigration.size()); //$NON-NLS-1$
    }
}
