/*
 * Most actions take a list of files. Rename takes the file with its parent directory and its old
 * and new names. showRenameDialog opens the dialog that later calls renameFile.
 */
package listener;

import java.util.List;

import model.VaultFile;

/**
 * Host of adapters.FileAdapter's item menu, and of dialog.RenameDialog (renameFile).
 */
public interface FileMenuListener {
    void restoreFiles(List<VaultFile> fileList);

    void shareFiles(List<VaultFile> files);

    void showRenameDialog(VaultFile file);

    void moveFiles(List<VaultFile> fileList);

    void deleteFiles(List<VaultFile> deleteList);

    void renameFile(VaultFile oldFile, String parentDir, String oldName, String newName);
}
