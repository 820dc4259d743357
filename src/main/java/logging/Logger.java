/*
 * A thin static front over Timber: debug and log write at debug level, and error writes at error
 * level with the throwable.
 */
package logging;

import timber.log.Timber;

/**
 * The app's log, written through Timber.
 */
public abstract class Logger {
    public static void debug(String format, Object... args) {
        Timber.d(format, args);
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void error(Throwable error, String message) {
        Timber.e(error, message);
    }
}
