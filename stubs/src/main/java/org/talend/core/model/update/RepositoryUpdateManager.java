// Stand-in for the host's repository update manager, which carries a changed connection into the jobs that take their
// settings from it; no job of the stand-in repository takes its settings from a header/footer item, so it updates none.
package org.talend.core.model.update;

import org.talend.core.model.properties.ConnectionItem;

public final class RepositoryUpdateManager {

    private RepositoryUpdateManager() {
    }

    public static boolean updateFileConnection(ConnectionItem connectionItem) {
        return true;
    }
}
