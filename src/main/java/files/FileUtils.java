package files;

import java.io.File;

/**
 * File helpers.
 */
public abstract class FileUtils {
    /**
     * Deletes the file, or the folder with everything in it; false when something stayed.
     */
    public static boolean delete(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
