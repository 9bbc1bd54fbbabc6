// Stand-in for the host's exception handler: logs what it is given through log4j.
package org.talend.commons.exception;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class ExceptionHandler {

    private static final Logger LOG = Logger.getLogger(ExceptionHandler.class);

    private ExceptionHandler() {
    }

    public static void process(Throwable ex) {
        process(ex, Level.ERROR);
    }

    public static void process(Throwable ex, Level level) {
        LOG.log(level, ex.getMessage(), ex);
    }

    public static void log(String message) {
        LOG.info(message);
    }

    public static void logDebug(String message) {
        LOG.debug(message);
    }
}
