package calculator.activity;

import android.os.Environment;

import androidx.core.content.FileProvider;

import calculator.utility.StorageUtils;

import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import manager.MediaRepository;

import model.VaultFile;

import org.robolectric.shadows.ShadowEnvironment;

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
     * StorageUtils and FileProvider keep the paths they found for the life of the process, and each
     * test has new ones. As on a device, the public folders are put under the external storage root.
     */
    static void forgetPaths() {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        try {
            for (String name : new String[]{"externalStorageRoot", "downloadsDirectory"}) {
                Field cache = StorageUtils.class.getDeclaredField(name);
                cache.setAccessible(true);
                cache.set(null, null);
            }
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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

    /**
     * Silent 8 kHz 8-bit mono PCM in a WAV container: ExoPlayer's extractors read its duration
     * without a decoder.
     */
    VaultFiles wav(String name, int seconds) throws IOException {
        int dataSize = 8000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(dataSize);
        byte[] bytes = Arrays.copyOf(header.array(), 44 + dataSize);
        Arrays.fill(bytes, 44, bytes.length, (byte) 0x80);
        File file = new File(folder, name);
        Files.write(bytes, file);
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
