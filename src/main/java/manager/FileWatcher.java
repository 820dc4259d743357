/*
 * A singleton counter that notifyChanged bumps; observers react to each new value.
 */
package manager;

import androidx.lifecycle.MutableLiveData;

/**
 * Tells observers that the vault's files changed outside the screen that shows them.
 */
public class FileWatcher {
    private static final FileWatcher instance = new FileWatcher();

    /**
     * The number of changes so far; observers reload on each new value.
     */
    public final MutableLiveData<Integer> changes = new MutableLiveData<>(0);

    public static FileWatcher getInstance() {
        return instance;
    }

    public void notifyChanged() {
        Integer count = changes.getValue();
        // postValue, so this may be called from any thread. A null value restarts the count at 1.
        changes.postValue(count == null ? 1 : count + 1);
    }
}
