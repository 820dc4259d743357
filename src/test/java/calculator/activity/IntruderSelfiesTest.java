/*
 * Robolectric tests for the intruder selfie list and the single-selfie screen. addSelfie plays the
 * lock screen's part: it writes a photo under selfieVault and inserts its row into the "intruders"
 * table. Both activities then load from that table. The io scheduler runs inline, so loads and
 * deletes finish synchronously, and content drains the main looper before reading a layout. The
 * single-selfie helper opens one selfie, runs a menu action and confirms its dialog. From there
 * the tests check delete and the copy into the vault.
 */
package calculator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;
import com.google.common.io.Files;

import database.DatabaseHelper;

import databinding.ActivityAppIntruderBinding;
import databinding.ActivityExpandIntruderBinding;
import databinding.RawItemIntruderBinding;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import locker.LockerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The intruder list (AppIntruderActivity) and one selfie (ExpandIntruderActivity). */
@RunWith(RobolectricTestRunner.class)
public class IntruderSelfiesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Trampolining makes io-scheduled work run on the calling thread, so the list is filled by
        // the time setup and idling return.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** A selfie as the lock screen leaves it: the photo file and its row in the intruder store. */
    private File addSelfie(String name, String app) throws IOException {
        File photo = new File(new File(context.getFilesDir(), "selfieVault"), name);
        photo.getParentFile().mkdirs();
        // The file holds its own name as bytes, so a copy in the vault can be compared byte for
        // byte.
        Files.write(name.getBytes(), photo);
        ContentValues row = new ContentValues();
        row.put("path", photo.getPath());
        // Every row gets the same time. So "newest first" in the list test means the
        // later-inserted row, b.jpg, comes first.
        row.put("time", "01-02-2025 10:00:00");
        row.put("app_name", app);
        DatabaseHelper db = new DatabaseHelper(context);
        db.getWritableDatabase().insert("intruders", null, row);
        // The helper is closed once the row is in.
        db.close();
        return photo;
    }

    private static View content(Activity activity) {
        // Idling lets posted loads and UI updates finish before the layout is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listShowsSelfiesNewestFirstAndOpensOne() throws IOException {
        addSelfie("a.jpg", "Chat");
        File newest = addSelfie("b.jpg", "Mail");
        // Set so the test can check that the list shows the new indicator and clears the flag once
        // opened.
        PrefUtils.putBoolean("isNew", true);
        AppIntruderActivity activity = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        ActivityAppIntruderBinding binding = ActivityAppIntruderBinding.bind(content(activity));

        assertEquals(2, binding.recyclerView.getAdapter().getItemCount());
        // Child 0 is the top row, the later-inserted Mail selfie.
        RawItemIntruderBinding row = RawItemIntruderBinding.bind(binding.recyclerView.getChildAt(0));
        assertEquals("This person tried to open your Mail security.", row.tvMessage.getText().toString());
        assertEquals(View.VISIBLE, binding.newIndicator.getVisibility());
        assertEquals(View.GONE, binding.emptyView.getVisibility());
        assertFalse(PrefUtils.getBoolean("isNew", true));

        row.cardIntruder.performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ExpandIntruderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getPath(), open.getStringExtra("path"));
        assertEquals("Mail", open.getStringExtra("appName"));

        // the selfie was deleted there: the list reloads
        new DatabaseHelper(context).deleteIntruder(newest.getPath());
        // An OK answer makes the list reload from the table, so the count drops from 2 to 1.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, binding.recyclerView.getAdapter().getItemCount());

        // The settings menu item starts IntruderSettingActivity as a plain start, not for a
        // result.
        binding.toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(IntruderSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private ExpandIntruderActivity open(File photo, int action) {
        Intent intent = new Intent(context, ExpandIntruderActivity.class)
                .putExtra("path", photo.getPath()).putExtra("appName", "Mail").putExtra("time", "01-02-2025 10:00:00");
        // The extras stand in for what the list passes when a row is opened: path, appName and
        // time.
        ExpandIntruderActivity activity = Robolectric.buildActivity(ExpandIntruderActivity.class, intent).setup().get();
        ActivityExpandIntruderBinding binding = ActivityExpandIntruderBinding.bind(content(activity));
        // The single-selfie screen words its message differently from the list row.
        assertEquals("This person tried to unlock app Mail security.", binding.tvMessage.getText().toString());
        // Both the delete and the save action ask for confirmation in a dialog, and its positive
        // button is pressed next.
        binding.toolbar.getMenu().performIdentifierAction(action, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deleteRemovesPhotoAndRow() throws IOException {
        File photo = addSelfie("b.jpg", "Mail");
        ExpandIntruderActivity activity = open(photo, R.id.action_delete);
        assertFalse(photo.exists());
        // Delete removes both the photo file and its row in the intruder table.
        assertTrue(new DatabaseHelper(context).getIntruders().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveCopiesPhotoIntoTheVaultOnce() throws IOException {
        File photo = addSelfie("b.jpg", "Mail");
        // Set to false first, so the check below shows that saving sets it to true.
        LockerState.getInstance().setValue(false);
        open(photo, R.id.action_save);
        assertEquals("Photo saved to the vault", ShadowToast.getTextOfLatestToast());
        // The copy keeps the file name and the bytes, and lands in
        // StorageUtils.getVaultDir(false).
        assertArrayEquals("b.jpg".getBytes(), Files.toByteArray(new File(StorageUtils.getVaultDir(false), "b.jpg")));
        assertTrue(LockerState.getInstance().getValue());

        // Saving the same selfie a second time is refused because the copy already exists.
        open(photo, R.id.action_save);
        assertEquals("Picture already saved inside vault.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletedSelfieCannotBeSaved() throws IOException {
        File photo = addSelfie("b.jpg", "Mail");
        // The row stays but the photo file is gone, so the screen still opens, the copy fails, and
        // nothing reaches the vault.
        photo.delete();
        open(photo, R.id.action_save);
        assertEquals("Error, Cannot copy to the vault.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(StorageUtils.getVaultDir(false), "b.jpg").exists());
    }
}
