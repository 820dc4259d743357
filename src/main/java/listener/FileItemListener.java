/*
 * A single callback giving the tapped file and its position in the list.
 */
package listener;

import model.VaultFile;

/**
 * Host of adapters.FileAdapter: an item was tapped outside selection mode.
 */
public interface FileItemListener {
    void onItemClick(VaultFile item, int index);
}
