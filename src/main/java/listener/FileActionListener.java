/*
 * A single callback carrying the destination folder path and the files chosen for export.
 */
package listener;

import java.util.List;

import model.VaultFile;

/**
 * Host of dialog.RestoreDialog: the files are to be exported to the chosen folder.
 */
public interface FileActionListener {
    void onFileAction(String folderPath, List<VaultFile> list);
}
