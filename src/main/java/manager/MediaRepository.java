/*
 * One static live list, shared between the folder screen that sets it and the viewers that observe
 * it. It starts as an empty list.
 */
package manager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import model.VaultFile;

/**
 * The files of the vault folder that is open, for the viewers that page through them.
 */
public abstract class MediaRepository {
    private static final MutableLiveData<List<VaultFile>> items = new MutableLiveData<>(new ArrayList<>());

    public static LiveData<List<VaultFile>> getAllMedia() {
        return items;
    }

    /**
     * Called on the main thread by the screen that lists the folder.
     */
    public static void setItems(List<VaultFile> files) {
        // setValue, hence the main-thread rule. The list is stored as given.
        items.setValue(files);
    }
}
