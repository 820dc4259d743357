/*
 * Process-wide live flags, shared by the lock services and the screens that observe them. The two
 * service switches start false and accept writes from any thread. The lock-screen flag starts
 * unset (null) and is a plain MutableLiveData, so its writers choose between setValue and
 * postValue themselves.
 */
package lock;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the app-lock services run, and whether a lock screen shows, for the screens that
 * watch them.
 */
public abstract class ServiceState {
    private static final Switch accessibility = new Switch();
    private static final Switch lockService = new Switch();
    private static final MutableLiveData<Boolean> lockScreen = new MutableLiveData<>();

    /**
     * The accessibility service (WindowChangeDetectingService) is connected.
     */
    public static Switch accessibilityState() {
        return accessibility;
    }

    /**
     * The usage-stats poller (MyAppLockService) runs.
     */
    public static Switch lockServiceState() {
        return lockService;
    }

    /**
     * A lock screen (LockService, LockAppsActivity) shows: true while it is up, false once it
     * has gone.
     */
    public static MutableLiveData<Boolean> getLockScreenState() {
        return lockScreen;
    }

    public static class Switch extends MutableLiveData<Boolean> {
        Switch() {
            super(false);
        }

        public boolean isOn() {
            return Boolean.TRUE.equals(getValue());
        }

        public void setOn(boolean on) {
            // setValue works only on the main thread. Other threads post, so their value reaches
            // observers a little later.
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) setValue(on);
            else postValue(on);
        }
    }
}
