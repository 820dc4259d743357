/*
 * A single callback with no arguments, run once the user has gone through the instructions.
 */
package listener;

/**
 * Host of dialogs.UnlockSdcardDialog: the user read how to write to the SD card (KitKat).
 */
public interface UnlockListener {
    void onKitkatDirSelected();
}
