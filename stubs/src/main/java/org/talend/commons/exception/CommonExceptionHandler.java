// Stand-in for the host's common exception handler: logs warnings through log4j.
package org.talend.commons.exception;

import org.apache.log4j.Logger;

public final class CommonExceptionHandler {

    private static final Logger LOG = Logger.getLogger(CommonExceptionHandler.class);

    private CommonExceptionHandler() {
    }

    public static void warn(String message) {
        LOG.warn(message);
    }
}
