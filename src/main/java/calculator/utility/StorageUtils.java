package calculator.utility;

import java.io.File;

import app.BaseApplication;

/**
 * Where the vault keeps its files.
 */
public abstract class StorageUtils {

    /**
     * The vault's private folder (files/locker1762), made here when create is set and it is missing.
     */
    public static File getVaultDir(boolean create) {
        final File vaultDir = new File(BaseApplication.getContext().getFilesDir(), "locker1762");
        if (create && !vaultDir.exists()) {
            vaultDir.mkdirs();
        }
        return vaultDir;
    }
}
