/*
 * A process-wide singleton that holds a LiveData flag, false at the start. Writers call setLocked
 * on the instance, and readers observe getResetRequest, which returns that same LiveData.
 */
package state;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Whether a passcode reset is under way: ResetActivity sets it while it is open, and the
 * calculator, opened meanwhile, goes back to the reset screen.
 */
public class LockState {
    private static final LockState instance = new LockState();
    private final MutableLiveData<Boolean> locked = new MutableLiveData<>(false);

    public static LockState getInstance() {
        return instance;
    }

    public static LiveData<Boolean> getResetRequest() {
        return instance.locked;
    }

    public void setLocked(boolean isLocked) {
        // setValue must be called on the main thread.
        locked.setValue(isLocked);
    }
}
