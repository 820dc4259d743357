/*
 * A singleton boolean flag. refresh raises it from any thread, and the vault screen lowers it with
 * acknowledge after reloading.
 */
package locker;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the vault's files changed outside the vault screen, which then reloads its list.
 */
public class LockerState extends MutableLiveData<Boolean> {
    private static final LockerState instance = new LockerState();

    public static LockerState getInstance() {
        return instance;
    }

    /**
     * Marks the files as changed. Safe from any thread.
     */
    public void refresh() {
        postValue(true);
    }

    /**
     * The vault screen has reloaded its list.
     */
    public void acknowledge() {
        // Uses setValue, so it must be called on the main thread.
        setValue(false);
    }
}
