// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util;

import ca.syberia.util.logging.AppLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Static log. With an AppLog installed every message goes to it; with none, info, warning and
 * error go to System.err and verbose and debug are dropped.
 */
public final class Log {
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int INFO = 2;
    public static final int VERBOSE = 3;
    public static final int DEBUG = 4;

    private static final String[] LEVEL_NAMES = {"ERROR", "WARNING", "INFO", "VERBOSE", "DEBUG"};

    private static AppLog s_log;

    private Log() {
    }

    /** Sends every later message to the given log; null goes back to System.err. */
    public static synchronized void installLog(AppLog log) {
        if (s_log != null && s_log != log) {
            s_log.close();
        }
        s_log = log;
    }

    public static void error(Object source, int id, String message) {
        log(ERROR, source, id, message, null);
    }

    public static void error(Object source, int id, String message, Throwable throwable) {
        log(ERROR, source, id, message, throwable);
    }

    public static void warning(Object source, int id, String message) {
        log(WARNING, source, id, message, null);
    }

    public static void info(Object source, int id, String message) {
        log(INFO, source, id, message, null);
    }

    public static void verbose(Object source, int id, String message) {
        log(VERBOSE, source, id, message, null);
    }

    public static void debug(Object source, int id, String message) {
        log(DEBUG, source, id, message, null);
    }

    public static synchronized void log(int level, Object source, int id, String message, Throwable throwable) {
        if (s_log == null && level > INFO) {
            return;
        }
        StringWriter line = new StringWriter();
        line.append(DateFormats.getISO8601().format(new Date())).append(' ').append(LEVEL_NAMES[level])
            .append(' ').append(String.valueOf(source)).append(" [").append(String.valueOf(id)).append("] ")
            .append(message);
        if (throwable != null) {
            line.append(System.lineSeparator());
            throwable.printStackTrace(new PrintWriter(line, true));
        }
        if (s_log != null) {
            s_log.write(line.toString());
        }
        else {
            System.err.println(line);
        }
    }
}
