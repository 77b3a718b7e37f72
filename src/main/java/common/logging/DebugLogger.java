package common.logging;

import app.control.ExceptionLogger;

/**
 * Reports a caught exception: the caller's "Class:: Line no.N::" prefix followed by the
 * exception's text, stored through the given ExceptionLogger.
 */
public class DebugLogger {

    public static void report(Exception e, StringBuilder prefix, ExceptionLogger logger) {
        logger.logException(prefix.append(e.toString()).toString());
    }
}
