package calculator.activity;

import calculator.utility.StorageUtils;

import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import manager.MediaRepository;

import model.VaultFile;

/**
 * Puts files in a vault folder of the test and lists them as the vault screen does.
 */
final class VaultFiles {
    final File folder;
    final List<VaultFile> items = new ArrayList<>();

    VaultFiles(String name) {
        forgetPaths();
        folder = new File(StorageUtils.getPrivateDirectory(), name);
        folder.mkdirs();
    }

    /**
     * StorageUtils keeps the paths it found for the life of the process; each test has new ones.
     * As on a device, the public folders are put under the external storage root.
     */
    static void forgetPaths() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        for (String field : new String[]{"externalStorageRoot", "downloadsDirectory"}) {
            try {
                java.lang.reflect.Field cache = StorageUtils.class.getDeclaredField(field);
                cache.setAccessible(true);
                cache.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    VaultFiles photo(String name, int width, int height) throws IOException {
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return add(file);
    }

    VaultFiles file(String name, String content) throws IOException {
        File file = new File(folder, name);
        Files.write(content.getBytes(), file);
        return add(file);
    }

    private VaultFiles add(File file) {
        items.add(new VaultFile(file.getName(), file.getPath(), StorageUtils.getFileType(file.getPath())));
        return this;
    }

    void publish() {
        MediaRepository.setItems(items);
    }
}
