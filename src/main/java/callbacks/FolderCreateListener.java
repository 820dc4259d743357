package callbacks;

/**
 * Host of dialogs.CreateFolderDialog: creates the folder the user named.
 */
public interface FolderCreateListener {
    void onCreateFolder(String parentPath, String folderName);
}
