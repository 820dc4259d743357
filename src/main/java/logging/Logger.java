package logging;

import timber.log.Timber;

/**
 * The program's log calls, on Timber.
 */
public abstract class Logger {
    public static void log(String message) {
        Timber.d(message);
    }
}
