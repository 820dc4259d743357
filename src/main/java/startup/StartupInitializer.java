/*
 * Runs the androidx.startup initializers by hand when the process-lifecycle initializer has not
 * already run eagerly. Calling attachInfo on a new InitializationProvider makes it read the
 * manifest metadata and start the listed initializers.
 */
package startup;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

/**
 * Starts the libraries' initializers that the manifest lists under androidx.startup's
 * InitializationProvider (the process lifecycle, which the re-lock observes), when nothing started
 * that provider before the application: Android starts it, a host without content providers does not.
 */
public abstract class StartupInitializer {
    public static void initialize(Application application) {
        // The check keeps the initializers from running a second time.
        if (!AppInitializer.getInstance(application).isEagerlyInitialized(ProcessLifecycleInitializer.class)) {
            new InitializationProvider().attachInfo(application, null);
        }
    }
}
