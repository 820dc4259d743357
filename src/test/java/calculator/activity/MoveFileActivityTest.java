/*
 * Robolectric tests for the folder picker. setUp builds a Music folder through VaultFiles, adds
 * Photos/Trips beside it, and launches MoveFileActivity with two paths under "list". I/O runs
 * inline on the trampoline unless a test swaps in a TestScheduler. row() idles the looper, then
 * finds a folder by its name label and fails if it is absent. Tests cover moving into the open
 * folder, back navigation, a back press during a pending load, folder creation and cancelling that
 * dialog.
 */
package calculator.activity;

import static calculator.activity.VaultFiles.idle;
import static calculator.activity.VaultFiles.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.calculator.vault.R;

import databinding.ActivityMoveFileBinding;
import databinding.TextInputFormBinding;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoveFileActivityTest {
    private File root;
    private MoveFileActivity activity;
    private ActivityMoveFileBinding binding;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The parent of the Music folder is the root the picker lists; mkdirs creates Photos along
        // with Trips.
        root = new VaultFiles("Music").folder.getParentFile();
        new File(root, "Photos/Trips").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveFileActivity.class)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg")));
        activity = Robolectric.buildActivity(MoveFileActivity.class, intent).setup().get();
        binding = ActivityMoveFileBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private View row(String name) {
        idle();
        int index = texts(binding.folderList, R.id.nameView).indexOf(name);
        // The name is the assert message, so a failure says which row was missing.
        assertTrue(name, index >= 0);
        return binding.folderList.getChildAt(index);
    }

    @Test
    public void openFolderAndMoveHere() {
        row("Photos").performClick();
        // Called only to wait and check: Trips appearing shows that Photos has opened.
        row("Trips");
        assertTrue(binding.toolbar.getMenu().performIdentifierAction(R.id.action_move, 0));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result names the folder open at the time, Photos rather than its child Trips, and
        // echoes the original list.
        assertEquals(new File(root, "Photos").getPath(), result.getStringExtra("selectedDir"));
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), result.getStringArrayListExtra("list"));
    }

    @Test
    public void backGoesUpThenCloses() {
        row("Photos").performClick();
        row("Trips");
        activity.onBackPressed();
        // One back from Photos returns to the root, where Music is listed.
        row("Music");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Back at the root closes the picker.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileAFolderLoadsIsKeptForLater() {
        row("Photos").performClick();
        TestScheduler io = new TestScheduler();
        // From here folder loads wait until triggerActions(), so the back press below comes while
        // Trips is still loading.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        row("Trips").performClick();
        activity.onBackPressed();
        io.triggerActions();
        idle();
        activity.onBackPressed();
        io.triggerActions();
        // After the held load and a second back, Photos' listing with Trips is shown.
        row("Trips");
        activity.onBackPressed();
        io.triggerActions();
        // A third back reaches the root, and the picker must still be open.
        row("Music");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void createFolderFromDialog() {
        binding.toolbar.getMenu().performIdentifierAction(R.id.action_create, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputFormBinding form = TextInputFormBinding.bind((View) dialog.findViewById(R.id.inputLayout).getParent());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        form.editText.setText("Music");
        // A name that already exists shows an error and disables OK.
        assertEquals("folder already exist", String.valueOf(form.inputLayout.getError()));
        assertFalse(ok.isEnabled());

        form.editText.setText("Docs");
        ok.performClick();
        idle();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Docs").isDirectory());
        row("Docs");

        // Calling onCreateFolder directly with an existing name ends in the error toast.
        activity.onCreateFolder(root.getPath(), "Docs");
        assertEquals("Error please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelRightAfterOpeningTheFolderDialogClosesIt() {
        binding.toolbar.getMenu().performIdentifierAction(R.id.action_create, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waiting 1500 ms must leave the dialog closed and no fragment behind.
        VaultFiles.idleFor(1500); // past the keyboard's delay
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
