/*
 * Holds process-wide state as static fields: the application instance and the ads switch.
 */
package app;

import android.app.Application;
import android.content.Context;

/**
 * Base of the application class. It keeps the running instance so that static helpers can reach
 * the application context.
 */
public class BaseApplication extends Application {
    /**
     * Cleared when the ad-free purchase is made; the ads are then not loaded.
     */
    public static boolean adsEnabled = true;
    private static BaseApplication context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // getContext() returns null until this line has run in the application's onCreate.
        context = this;
        super.onCreate();
    }
}
