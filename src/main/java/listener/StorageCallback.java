package listener;

import android.net.Uri;

/**
 * Host of dialogs.StoragePermissionDialog.
 */
public interface StorageCallback {
    /**
     * The phone storage is to be used instead of the SD card.
     */
    void onPathSelected();

    /**
     * Write access to the SD card was granted through this tree.
     */
    void onUriSelected(Uri uri);
}
