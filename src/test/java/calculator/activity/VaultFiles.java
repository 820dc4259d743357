/*
 * Builds a vault folder of real files under the private directory, with a matching list of
 * VaultFile entries. publish() hands that list to MediaRepository, which the viewer screens read.
 * The constructor clears the cached paths first, so a test should create its VaultFiles before it
 * uses any StorageUtils path. photo, file and wav write a file, append its entry in call order,
 * and return this for chaining; tests may reorder items before publishing. The static helpers run
 * Robolectric's main looper, wait on background threads, and search view trees.
 */
package calculator.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import calculator.utility.StorageUtils;

import com.google.common.io.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import manager.MediaRepository;

import model.VaultFile;

import org.robolectric.shadows.ShadowEnvironment;

/** Files a test puts in a vault folder, listed as the vault screen lists them; view helpers. */
final class VaultFiles {
    final File folder;
    /**
     * The screens see this order after publish; tests rotate it so a newly added file comes first.
     */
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
        // Points the shadow's external storage at the parent of the public Downloads folder, so
        // the public folders sit under that root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        try {
            // Nulling these static fields makes StorageUtils look the paths up again against this
            // test's directories.
            for (String name : new String[]{"externalStorageRoot", "downloadsDirectory"}) {
                Field cache = StorageUtils.class.getDeclaredField(name);
                cache.setAccessible(true);
                cache.set(null, null);
            }
            // Clearing FileProvider's static root cache makes content URIs get built from this
            // test's folders.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once instead of letting it run on another test's
            // paths.
            throw new AssertionError(e);
        }
    }

    VaultFiles photo(String name, int width, int height) throws IOException {
        File file = new File(folder, name);
        // A blank PNG of exactly the given size; detail screens report that size, for example 6x2.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return add(file);
    }

    VaultFiles file(String name, String content) throws IOException {
        return add(write(name, content.getBytes()));
    }

    /**
     * Silent 8 kHz mu-law WAV: ExoPlayer's extractors read its duration without a decoder, and with
     * no decoder for it the player's position follows the test clock. (Robolectric's AudioTrack
     * takes PCM as played at once, so a PCM file would run to its end in a moment.)
     */
    VaultFiles wav(String name, int seconds) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data bytes, and at one byte per sample and 8000 samples a
        // second the data is 8000 × seconds; 90 seconds gives 720000 data bytes and a RIFF size of
        // 720036.
        header.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 7).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(8000 * seconds);
        // copyOf pads the 44-byte header out to the full file length, and the fill sets every
        // sample byte after the header to 0xFF.
        byte[] bytes = Arrays.copyOf(header.array(), 44 + 8000 * seconds);
        Arrays.fill(bytes, 44, bytes.length, (byte) 0xFF);
        return add(write(name, bytes));
    }

    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(folder, name);
        Files.write(bytes, file);
        return file;
    }

    private VaultFiles add(File file) {
        // The type comes from StorageUtils.getFileType on the path, so each entry carries whatever
        // type the app gives that path.
        items.add(new VaultFile(file.getName(), file.getPath(), StorageUtils.getFileType(file.getPath())));
        return this;
    }

    void publish() {
        // Screens see only what was last published; call it again after changing items for the
        // change to reach them.
        MediaRepository.setItems(items);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on other threads (ExoPlayer, Glide), running the main looper meanwhile. */
    static void await(BooleanSupplier done) {
        // Allows ten seconds of wall clock. Each turn advances the looper 10 ms of test time and
        // then parks 5 ms, so background threads get real time to make progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(10);
            LockSupport.parkNanos(5_000_000);
        }
    }

    /**
     * Searches depth first, checking the view itself before its children in order; returns the
     * first match, or null if there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the views with textId in each row of a list, after laying it out. */
    static List<String> texts(RecyclerView list, int textId) {
        // Measuring and laying out in a 1000 × 3000 box makes the RecyclerView bind its rows, so
        // getChildAt can see them; only rows that fit in the box are returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
