package calculator.utility;

import app.BaseApplication;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Paths of the vault and of the files it holds (members taken from
 * com.calculator.vault.utility.FileUtils as the program calls them).
 */
public abstract class StorageUtils {
    public static final Pattern illegalFileNamePattern =
            Pattern.compile("[\\\\/:*?\"<>|\\x01-\\x1F\\x7F]", Pattern.CASE_INSENSITIVE);
    private static String privateDirectory;

    /**
     * App-internal folder, created on first call and cached for later calls.
     */
    public static String getPrivateDirectory() {
        if (privateDirectory == null) {
            File calculatorDir = new File(BaseApplication.getContext().getFilesDir(), "locker1762");
            if (!calculatorDir.exists()) {
                calculatorDir.mkdirs();
            }

            privateDirectory = calculatorDir.getPath();
        }

        return privateDirectory;
    }
}
