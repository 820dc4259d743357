package calculator.utility;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import org.apache.commons.io.FileUtils;

import java.text.DecimalFormat;
import java.io.File;
import app.BaseApplication;

/**
 * Static helpers for storage: cache handling and file sizes.
 */
public abstract class StorageUtils {

    /**
     * Uses 1024-based units, e.g. 1536 gives log10(1536)/log10(1024) = 1.06, truncated to 1, so
     * 1536/1024 = "1.5 kB". Zero or negative sizes give "0 B".
     */
    public static String formatSize(long size) {
        if (size <= 0L) {
            return "0 B";
        } else {
            String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10((double) size) / Math.log10(1024.0D));
            return (new DecimalFormat("#,##0.#")).format((double) size / Math.pow(1024.0D, (double) digitGroups)) + " " + units[digitGroups];
        }
    }

    /**
     * If one directory fails to clean, the later ones are skipped and a toast is shown. The
     * image library's disk cache and bitmap pool are cleared on the AsyncTask executor, off the
     * calling thread (Glide requires a background thread for the disk cache).
     */
    public static void clearCache(Activity activity) {
        try {
            FileUtils.cleanDirectory(activity.getCacheDir());
            FileUtils.cleanDirectory(activity.getExternalCacheDir());
            FileUtils.cleanDirectory(activity.getCodeCacheDir());
            AsyncTask.execute(() -> {
                clearGlideMemory(activity);
            });

        } catch (Exception e) {
            UiUtils.showToast(activity, "Operation Fail");
        }
    }

    /**
     * Sum of the internal, external and code cache directories.
     */
    public static long getCacheSize(AppCompatActivity activity) {
        return FileUtils.sizeOfDirectory(activity.getCacheDir()) +
                FileUtils.sizeOfDirectory(activity.getExternalCacheDir()) +
                FileUtils.sizeOfDirectory(activity.getCodeCacheDir());
    }

    private static void clearGlideMemory(Activity activity) {
        Glide.get(activity).clearDiskCache();
        Glide.get(activity).getBitmapPool().clearMemory();
    }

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
