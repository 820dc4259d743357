/*
 * Robolectric tests of NewAppActivity, launched with a package name in the "packName" extra. For a
 * package installed into the shadow package manager, it shows a confirmation dialog. The dialog's
 * positive button records the package as locked in the AppLockRepository database and closes the
 * screen. An unknown package ends the activity without showing any dialog.
 */
package calculator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import data.AppLockRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewAppActivityTest {

    /**
     * Builds the activity through create, start and resume with the package name as its extra, so
     * any dialog shown from those callbacks is already up when this returns.
     */
    private NewAppActivity start(String packageName) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NewAppActivity.class).putExtra("packName", packageName);
        return Robolectric.buildActivity(NewAppActivity.class, intent).setup().get();
    }

    @Test
    public void lockAddsTheNewAppToTheLockedApps() {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        // Installing the package lets the activity resolve the label "Chat" from
        // nonLocalizedLabel, which the dialog title then uses.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);

        NewAppActivity activity = start("com.example.chat");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lock Chat?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor row = AppLockRepository.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT state FROM apps WHERE package = ?", new String[]{"com.example.chat"})) {
            assertTrue(row.moveToFirst());
            // The row must exist and hold state 1 after the positive button is pressed.
            assertEquals(1, row.getInt(0));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownPackageClosesWithoutAsking() {
        NewAppActivity activity = start("com.example.gone");
        // The latest dialog is null only because nothing has been shown in this test; Robolectric
        // resets it between tests.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
