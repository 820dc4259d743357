/*
 * Tests RestoreViewModel, which copies vault items out to StorageUtils.getAppDirectory() on RxJava
 * schedulers. Each test swaps the io, computation and main-thread schedulers through RxJavaPlugins
 * and RxAndroidPlugins hooks, and tearDown resets both so the hooks do not reach other tests. One
 * test checks that a name clash gets a "(1)" suffix. The other checks that clearing the ViewModel
 * mid-copy leaves the source file in the vault.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.restore.RestoreViewModel;

import calculator.utility.StorageUtils;

import com.google.common.base.Strings;
import com.google.common.io.Files;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The copy behind the vault's restore (unhide) dialog. */
@RunWith(RobolectricTestRunner.class)
public class RestoreViewModelTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static String read(File file) throws Exception {
        return Files.asCharSource(file, StandardCharsets.UTF_8).read();
    }

    @Test
    public void sameNamesFromTwoFoldersAreBothRestored() throws Exception {
        // Trampoline runs io work on the calling thread instead of a pool.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        VaultFiles files = new VaultFiles("Trip").file("a.txt", "one");
        // Both items are named a.txt but come from different folders, so the second copy needs a
        // new name.
        files.items.addAll(new VaultFiles("Home").file("a.txt", "two").items);
        RestoreViewModel model = new RestoreViewModel();
        model.init(StorageUtils.getAppDirectory(), files.items);
        model.startRestore();
        VaultFiles.idle();
        assertEquals("one", read(new File(StorageUtils.getAppDirectory(), "a.txt")));
        // The clash is settled by putting "(1)" before the extension: a.txt becomes a(1).txt.
        assertEquals("two", read(new File(StorageUtils.getAppDirectory(), "a(1).txt")));
    }

    @Test
    public void leavingTheDialogMidCopyKeepsTheFileInTheVault() throws Exception {
        VaultFiles files = new VaultFiles("Docs").file("big.txt", Strings.repeat("x", 20000));
        ExecutorService ioThread = Executors.newSingleThreadExecutor();
        CountDownLatch go = new CountDownLatch(1);
        // Holds the single io thread until go is counted down, so the restore that startRestore
        // queues cannot begin before the main-thread hook is in place.
        ioThread.execute(() -> {
            try {
                go.await();
            } catch (InterruptedException ignored) {
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(ioThread));
        // A TestScheduler runs work only when its clock is advanced, which this test never does.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> new TestScheduler());
        ViewModelStore store = new ViewModelStore();
        // Taking the model from a ViewModelStore lets store.clear() call its onCleared, as leaving
        // the dialog would.
        RestoreViewModel model = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(RestoreViewModel.class);
        // the dialog goes away as the copy hands its first "1/1" from the io thread to the main one
        Thread main = Thread.currentThread();
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.from(command -> {
            // The hook never runs the posted command; when it is called from the io thread it
            // clears the store instead, in the middle of the copy.
            if (Thread.currentThread() != main) store.clear();
        }));
        model.init(StorageUtils.getAppDirectory(), files.items);
        model.startRestore();
        go.countDown();
        ioThread.shutdown();
        // shutdown lets the queued copy run to its end, and awaitTermination waits up to 10 s for
        // it.
        assertTrue(ioThread.awaitTermination(10, TimeUnit.SECONDS));
        // The source still holds all 20000 bytes, so the restore that was cleared did not remove
        // it.
        assertEquals(20000, new File(files.folder, "big.txt").length());
    }
}
