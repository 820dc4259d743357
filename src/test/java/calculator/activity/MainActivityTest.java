/*
 * Robolectric tests for the vault's main screen, run against real files on disk. VaultFiles builds
 * a Photos and a Docs folder, and setUp stamps modification times so the default newest-first
 * order is fixed. RxJava I/O work runs inline on the trampoline, while computation work waits on a
 * TestScheduler. Click guards and delays therefore pass only when tick() moves both that clock and
 * the main looper. Helpers read row titles from a hand-laid RecyclerView, tap or long-press rows,
 * fire toolbar items and find views in popup windows. Tests then check the disk, the toolbar,
 * toasts and launched intents.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;
import com.google.common.io.Files;

import databinding.ActivityMainBinding;
import databinding.TextInputFormBinding;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import showcase.ShowcaseView;

/**
 * The vault with two folders: Photos (a.png, b.png, clip.mp4) and Docs (note.txt, song.mp3).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The one virtual clock for RxJava computation work; tick() advances it along with the looper
     * so waits on both sides run out together.
     */
    private final TestScheduler clock = new TestScheduler();
    private VaultFiles photos;
    private VaultFiles docs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ActivityMainBinding binding;

    @Before
    public void setUp() throws Exception {
        // The trampoline runs I/O work at once on the calling thread, so loads and file operations
        // finish within the click that starts them; some tests swap in their own TestScheduler to
        // hold that work back.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Built through VaultFiles' chained builders; the returned objects keep the folder so
        // tests can check the disk directly.
        photos = new VaultFiles("Photos").photo("a.png", 4, 3).photo("b.png", 2, 2).file("clip.mp4", "v");
        docs = new VaultFiles("Docs").file("note.txt", "hello").file("song.mp3", "s");
        // Newest first: a.png, b.png, clip.mp4; Docs is the newer folder.
        long now = System.currentTimeMillis();
        // Timestamps one second apart make a.png newest and clip.mp4 oldest. Photos itself is
        // dated five seconds back, so Docs, created just now, is the newer folder and lists first.
        new File(photos.folder, "a.png").setLastModified(now - 1000);
        new File(photos.folder, "b.png").setLastModified(now - 2000);
        new File(photos.folder, "clip.mp4").setLastModified(now - 3000);
        photos.folder.setLastModified(now - 5000);
        // These hint flags are cleared so first-run hints stay off; the import test turns
        // longPressShowCase back on to see its hint.
        PrefUtils.putBoolean("showHinttNew", false);
        PrefUtils.putBoolean("addFileShowCase", false);
        PrefUtils.putBoolean("longPressShowCase", false);
    }

    @After
    public void tearDown() {
        // controller is still null if a test failed before open(), hence the check; destroying
        // comes before the schedulers are reset.
        if (controller != null) controller.destroy();
        RxJavaPlugins.reset();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Binds to the layout root, the first child of the content frame, so binding fields refer
        // to the live views.
        binding = ActivityMainBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Runs whatever setup posted to the main looper, so the first folder list is in place
        // before a test reads it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the click guards, delayed taps and animations run out. */
    private void tick(int seconds) {
        // RxJava timers run on clock and Handler delays on the looper, so both move by the same
        // amount; advancing only one would leave the other's waits pending.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<String> names() {
        RecyclerView list = binding.recyclerView;
        // Measured and laid out at a fixed 1000 by 4000 so the adapter binds rows. Children come
        // in display order, and each title is read from R.id.titleText.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        int index = names().indexOf(name);
        // The failure message lists the rows that are there, so a missing name is easy to
        // diagnose.
        if (index < 0) throw new AssertionError("no row " + name + " in " + names());
        return binding.recyclerView.getChildAt(index);
    }

    /** The tap reaches the screen after 200 ms; its click guard clears 250 ms later. */
    private void tap(String name) {
        row(name).performClick();
        // tick() moves the RxJava clock before the looper. Anything the delayed tap schedules on
        // the clock during the first tick's looper run only comes due in the second tick.
        tick(1);
        tick(1);
    }

    private void openFolder(String name) {
        tap(name);
        assertEquals(name, binding.toolbar.getTitle().toString());
    }

    private void menu(int id) {
        (binding.selectionToolbar.getMenu().findItem(id) != null ? binding.selectionToolbar : binding.toolbar)
                .getMenu().performIdentifierAction(id, 0);
        // The tick lets any click guard or delay started by the action run out.
        tick(1);
    }

    /** The view with this id in any window (popups, dialogs). */
    private static View inWindows(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Popups and dialogs are separate windows outside the activity's view tree, so every root
        // known to WindowManagerGlobal is searched. isShown() skips copies of the id that exist
        // but are not on screen.
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        throw new AssertionError("no view " + id);
    }

    private void select(String... names) {
        // The long press on the first name starts selection mode. Later names are added with plain
        // taps, which in that mode toggle selection instead of opening the file.
        row(names[0]).performLongClick();
        tick(1);
        for (int i = 1; i < names.length; i++) tap(names[i]);
    }

    @Test
    public void listsFoldersOpensOneAndBackReturnsToTheCalculator() {
        open();
        // Docs comes first because setUp dated the Photos folder older.
        assertEquals(Arrays.asList("Docs", "Photos"), names());
        assertEquals("Vault", binding.toolbar.getTitle().toString());
        assertTrue(binding.fbAppLock.isShown());

        openFolder("Photos");
        assertEquals(Arrays.asList("a.png", "b.png", "clip.mp4"), names());
        assertFalse(binding.fbAppLock.isShown());

        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Docs", "Photos"), names());
        activity.onBackPressed();
        // Back at the folder list leaves the vault: it starts CalculatorActivity and finishes this
        // activity.
        assertEquals(CalculatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensEachKindInItsViewer() {
        open();
        openFolder("Photos");
        tap("b.png");
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), photo.getComponent().getClassName());
        // b.png is second in newest-first order, so its position is 1; the -1 default would expose
        // a missing extra.
        assertEquals(1, photo.getIntExtra("position", -1));
        tap("clip.mp4");
        assertEquals(VideoViewNEWActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        idle();
        openFolder("Docs");
        tap("note.txt");
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewNoteActivity.class.getName(), note.getComponent().getClassName());
        // The note viewer gets both the file's full path and the folder it came from.
        assertEquals(new File(docs.folder, "note.txt").getPath(), note.getStringExtra("path"));
        assertEquals(docs.folder.getPath(), note.getStringExtra("currentDir"));
        tap("song.mp3");
        Intent song = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayMusicActivity.class.getName(), song.getComponent().getClassName());
        assertEquals(1, song.getIntExtra("position", -1));
    }

    @Test
    public void sortPopupGridToggleAndSettings() {
        open();
        openFolder("Photos");
        menu(R.id.action_sort);
        inWindows(R.id.rbOldFirst).performClick();
        idle();
        assertFalse(PrefUtils.getBoolean("isNewFirst", true));
        // Old-first reverses the setUp order to clip.mp4, b.png, a.png and is saved as isNewFirst
        // false.
        assertEquals(Arrays.asList("clip.mp4", "b.png", "a.png"), names());

        menu(R.id.action_grid);
        assertFalse(PrefUtils.getBoolean("isGrid", true));
        // The grid toggle switches from the default grid to a single column and stores isGrid as
        // false.
        assertEquals(1, ((GridLayoutManager) binding.recyclerView.getLayoutManager()).getSpanCount());

        menu(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multiSelectDeleteRemovesTheFilesFromDisk() {
        open();
        openFolder("Photos");
        select("a.png", "clip.mp4", "b.png");
        tap("b.png"); // a second tap leaves it out
        // Selecting a.png, clip.mp4 and b.png, then tapping b.png again, leaves two selected; the
        // add button hides while selecting.
        assertEquals("2 Selected", binding.selectionToolbar.getTitle().toString());
        assertFalse(binding.fbAddFiles.isShown());

        menu(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four seconds pass before confirming so any guard or delay started with the dialog has
        // run out.
        tick(4);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tick(1);
        assertFalse(new File(photos.folder, "a.png").exists());
        assertFalse(new File(photos.folder, "clip.mp4").exists());
        // Only b.png remains, on disk and in the list, and the add button returns once selection
        // mode ends.
        assertEquals(Arrays.asList("b.png"), names());
        assertTrue(binding.fbAddFiles.isShown());
    }

    @Test
    public void restoreUnhidesTheSelectionToThePublicFolder() {
        // The storage permission is granted ahead, so restore goes straight to choosing where the
        // files go.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        openFolder("Docs");
        select("note.txt", "song.mp3");
        menu(R.id.action_restore);
        // Clicking leftPanel in the popup restores into StorageUtils.getAppDirectory(), as the
        // asserts check; with I/O on the trampoline the copy finishes within this click.
        inWindows(R.id.leftPanel).performClick();
        idle();

        assertTrue(new File(StorageUtils.getAppDirectory(), "note.txt").isFile());
        assertTrue(new File(StorageUtils.getAppDirectory(), "song.mp3").isFile());
        assertFalse(new File(docs.folder, "note.txt").exists());
        // The last dialog's statusText is clicked to close it, after which Docs lists no files and
        // tvEmpty is visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.statusText).performClick();
        tick(1);
        assertTrue(names().isEmpty());
        assertEquals(View.VISIBLE, binding.tvEmpty.getVisibility());
    }

    @Test
    public void restoreOutlivesTheScreenBeingRebuilt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        openFolder("Docs");
        select("note.txt", "song.mp3");
        menu(R.id.action_restore);
        // Recreating while the popup shows checks that the pending restore and its selection
        // survive a configuration change.
        controller.recreate(); // turned while the path dialog shows
        idle();
        TestScheduler io = new TestScheduler();
        // From here I/O waits on its own TestScheduler, so clicking leftPanel only queues the
        // copy.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        inWindows(R.id.leftPanel).performClick();
        idle();
        // the process ends before the copy runs; the screen comes back from its saved state
        Bundle saved = new Bundle();
        // State is saved, then the activity is torn down with the copy still queued, like a
        // process ending; the new controller is rebuilt from that bundle.
        controller.saveInstanceState(saved).pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        // The queued copy runs only now, after the original activity is gone, and both files must
        // still arrive.
        io.triggerActions();
        idle();
        assertTrue(new File(StorageUtils.getAppDirectory(), "note.txt").isFile());
        assertTrue(new File(StorageUtils.getAppDirectory(), "song.mp3").isFile());
    }

    @Test
    public void backWhileTheFolderReloadsGoesUpOnceItHasLoaded() {
        open();
        openFolder("Photos");
        TestScheduler io = new TestScheduler();
        // Holding I/O keeps the sort's folder reload pending when back is pressed.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        menu(R.id.action_sort);
        inWindows(R.id.rbOldFirst).performClick();
        // This back press comes while the reload is still queued.
        activity.onBackPressed();
        io.triggerActions();
        idle();
        activity.onBackPressed();
        io.triggerActions();
        idle();
        // After the load and a second back, the screen must be at the folder list titled Vault
        // with the activity still running.
        assertFalse(activity.isFinishing());
        assertEquals("Vault", binding.toolbar.getTitle().toString());
    }

    @Test
    public void moveHandsTheSelectionToMoveFileAndMovesOnItsResult() throws Exception {
        // A b.png with known content already in Docs forces a name clash when the photos move
        // there.
        Files.write("kept".getBytes(), new File(docs.folder, "b.png"));
        open();
        openFolder("Photos");
        select("a.png", "b.png");
        menu(R.id.action_move);
        Intent move = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MoveFileActivity.class.getName(), move.getComponent().getClassName());
        ArrayList<String> paths = move.getStringArrayListExtra("list");
        // The move intent carries full paths in selection order plus the folder they come from.
        assertEquals(Arrays.asList(new File(photos.folder, "a.png").getPath(), new File(photos.folder, "b.png").getPath()), paths);
        assertEquals(photos.folder.getPath(), move.getStringExtra("currentDir"));
        tick(1);
        // The tick ends selection mode, so the add button is back before any result arrives.
        assertTrue(binding.fbAddFiles.isShown());

        // Into the folder they are in: both keep their names.
        shadowOf(activity).receiveResult(move, Activity.RESULT_OK,
                new Intent().putExtra("selectedDir", photos.folder.getPath()).putStringArrayListExtra("list", paths));
        // Moving into the folder the files already sit in changes nothing: the list still shows
        // all three.
        idle();
        assertEquals(Arrays.asList("a.png", "b.png", "clip.mp4"), names());
        select("a.png", "b.png");
        menu(R.id.action_move);
        move = shadowOf(activity).getNextStartedActivityForResult().intent;
        tick(1);

        shadowOf(activity).receiveResult(move, Activity.RESULT_OK,
                new Intent().putExtra("selectedDir", docs.folder.getPath()).putStringArrayListExtra("list", paths));
        idle();
        // Moving into Docs, a.png keeps its name. The existing b.png keeps its "kept" content, and
        // the moved one is saved as b(1).png.
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(docs.folder, "a.png").isFile());
        assertEquals("kept", Files.asCharSource(new File(docs.folder, "b.png"), StandardCharsets.UTF_8).read());
        assertTrue(new File(docs.folder, "b(1).png").isFile());
        // Only clip.mp4 is left in Photos.
        assertEquals(Arrays.asList("clip.mp4"), names());
    }

    @Test
    public void itemMenuRenamesSharesAndShowsDetails() {
        open();
        openFolder("Photos");
        row("a.png").findViewById(R.id.moreButton).performClick();
        idle();
        inWindows(R.id.action_rename).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputFormBinding form = TextInputFormBinding.bind((View) dialog.findViewById(R.id.inputLayout).getParent());
        // The rename field opens with the name without its extension.
        assertEquals("a", form.editText.getText().toString());
        form.editText.setText("b");
        // Entering "b" clashes with b.png, since the extension is kept, so the field shows an
        // error and OK is disabled.
        assertEquals("File already exist", String.valueOf(form.inputLayout.getError()));
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        form.editText.setText("c");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick(1);
        // The new name "c" keeps the old .png extension, and the old file is gone.
        assertTrue(new File(photos.folder, "c.png").isFile());
        assertFalse(new File(photos.folder, "a.png").exists());
        assertTrue(names().contains("c.png"));

        row("b.png").findViewById(R.id.moreButton).performClick();
        idle();
        inWindows(R.id.action_share).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        row("b.png").findViewById(R.id.moreButton).performClick();
        idle();
        inWindows(R.id.action_details).performClick();
        idle();
        assertEquals("Details", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void actionsWithNothingSelectedOnlyTellTheUser() {
        open();
        openFolder("Photos");
        menu(R.id.action_delete);
        // With nothing selected, delete only shows a toast and the files stay on disk.
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(photos.folder, "a.png").exists());
    }

    @Test
    public void appLockAsksForAPatternFirstThenOpensTheAppList() {
        open();
        binding.fbAppLock.performClick();
        // With no pattern saved, the button asks CreatePatternActivity for one first; cancelling
        // it only shows a toast.
        Intent pattern = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreatePatternActivity.class.getName(), pattern.getComponent().getClassName());
        shadowOf(activity).receiveResult(pattern, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Must create a pattern for your app lock", ShadowToast.getTextOfLatestToast());

        // The tick clears the click guard so the second press is handled.
        tick(1);
        // With isPattern true, the press skips pattern creation and opens the app list directly.
        PrefUtils.putBoolean("isPattern", true);
        binding.fbAppLock.performClick();
        assertEquals(ListApplicationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importGetsTheFolderAndItsResultShowsTheLongPressHint() {
        // Turned back on here so the import result shows the long-press hint.
        PrefUtils.putBoolean("longPressShowCase", true);
        open();
        openFolder("Docs");
        binding.fbAddFiles.performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImportActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(docs.folder.getPath(), add.getStringExtra("currentDir"));

        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        idle();
        // names() forces a layout pass so rows exist before the tick lets the hint appear.
        names();
        tick(1);
        assertFalse(PrefUtils.getBoolean("longPressShowCase", true));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The hint is shown once: its flag is cleared and a ShowcaseView is the decor view's last
        // child.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof ShowcaseView);
    }

    @Test
    public void pendingIntruderDetailsOpenOnce() {
        PrefUtils.putBoolean("isNew", true);
        // Each key is stored as its own name plus "-value", so the asserts can tell which key fed
        // which extra.
        for (String key : new String[]{"filePath", "fileTime", "appName", "appPackage"}) PrefUtils.putString(key, key + "-value");
        open();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpandIntruderActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("filePath-value", details.getStringExtra("path"));
        assertEquals("appName-value", details.getStringExtra("appName"));
        assertEquals("fileTime-value", details.getStringExtra("time"));
        // Opening the details consumes them: filePath is cleared and isNew is false, so a later
        // launch won't open them again.
        assertNull(PrefUtils.getString("filePath", null));
        assertFalse(PrefUtils.getBoolean("isNew", true));
    }
}
