/*
 * A process-wide holder of one let-through package, plus a live flag that mirrors whether one is
 * set. allowPackage and clearAllowedPackage always update both. The detectors read currentPackage
 * directly, while screens observe the flag. A new allowPackage call replaces the previous package.
 */
package manager;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * Holds the one package that the app lock lets through for now: the app just unlocked on the
 * lock screen, or e.g. system settings while the app itself has sent the user there. The lock
 * detectors leave it alone until it is cleared (screen off, home screen, see
 * AppLockRepository.relockAll).
 */
public class AppLockManager {
    private static final AppLockManager INSTANCE = new AppLockManager();

    private final MutableLiveData<Boolean> keepUnlocked = new MutableLiveData<>(false);
    /**
     * volatile, so detector threads see the latest package without locking.
     */
    private volatile String allowedPackage;

    public static AppLockManager getInstance() {
        return INSTANCE;
    }

    public void allowPackage(String packageName) {
        allowedPackage = packageName;
        setKeepUnlocked(true);
    }

    public void clearAllowedPackage() {
        allowedPackage = null;
        setKeepUnlocked(false);
    }

    /**
     * The package let through for now; null when none is.
     */
    public String currentPackage() {
        return allowedPackage;
    }

    /**
     * Whether a package is let through, while the owner is started.
     */
    public void observe(LifecycleOwner owner, Observer<Boolean> observer) {
        keepUnlocked.observe(owner, observer);
    }

    private void setKeepUnlocked(boolean keep) {
        // setValue is allowed only on the main thread. Other threads post, so observers may get
        // the flag after currentPackage has already changed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            keepUnlocked.setValue(keep);
        } else {
            keepUnlocked.postValue(keep);
        }
    }
}
