/*
 * A thin wrapper over android.util.Log that keeps one tag per instance. info builds its message
 * with String.format.
 */
package logging;

import android.util.Log;

/**
 * Writes to the Android log under its tag.
 */
public final class Logger {

    private final String tag;

    /**
     * Package-private, so code outside this package gets its loggers from LoggerFactory.
     */
    Logger(String tag) {
        this.tag = tag;
    }

    public void info(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void logError(String tag, Throwable error) {
        Log.e(tag, error.getMessage(), error);
    }
}
