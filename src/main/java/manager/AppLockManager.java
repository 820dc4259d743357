package manager;

/**
 * Holds the one package that the app lock lets through for now, e.g. system settings while the
 * app itself has sent the user there.
 */
public class AppLockManager {
    private static final AppLockManager INSTANCE = new AppLockManager();

    private volatile String allowedPackage;

    public static AppLockManager getInstance() {
        return INSTANCE;
    }

    public void allowPackage(String packageName) {
        allowedPackage = packageName;
    }

    public void clearAllowedPackage() {
        allowedPackage = null;
    }
}
