/*
 * Each call builds a new Logger for the tag, without caching it.
 */
package logging;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }
}
