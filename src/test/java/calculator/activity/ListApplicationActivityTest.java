/*
 * Robolectric tests for the app-list screen. They register fake launcher apps with the shadow
 * package manager, lay out the RecyclerView by hand to read its rows, and check that toggling a
 * row writes through to AppLockRepository and survives a fresh activity. A second test follows one
 * switch-on through to the polling detector service. It routes RxJava computation work to a
 * TestScheduler so the poll fires only on demand. It then checks that bringing the locked app to
 * the front starts LockService for that package.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import calculator.service.AppLockDetectorsTest;
import calculator.service.LockService;
import calculator.service.MyAppLockService;

import com.calculator.vault.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import data.AppLockRepository;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lock.ServiceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ListApplicationActivityTest {

    /**
     * Adds an activity named packageName + ".Main" and gives it a MAIN action with the LAUNCHER
     * category, which is what a query for launchable apps matches on.
     */
    private static void launchable(String packageName) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, filter);
    }

    private static List<View> rows(ListApplicationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.appList);
        // Robolectric runs no real layout pass, so the list is measured and laid out at a fixed
        // 1000 by 3000 size to make the adapter bind rows; only rows that fit become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static SwitchMaterial lockSwitch(View row) {
        return row.findViewById(R.id.lockSwitch);
    }

    @Test
    public void switchLocksAndUnlocksTheAppInTheStore() throws Exception {
        launchable("com.example.mail");
        launchable("com.example.notes");
        AppLockRepository store = AppLockRepository.getInstance(RuntimeEnvironment.getApplication());
        // Notes is stored as locked (state 1) before the screen loads, so its switch must start
        // checked while mail's starts off.
        store.setLockState("com.example.notes", 1);

        ListApplicationActivity activity = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        List<View> rows = rows(activity);
        // Only the two registered packages appear, mail first, then notes.
        assertEquals(2, rows.size());
        View mail = rows.get(0);
        // The row label shown for mail is its activity component name, com.example.mail.Main.
        assertEquals("com.example.mail.Main", ((TextView) mail.findViewById(R.id.appName)).getText().toString());
        assertFalse(lockSwitch(mail).isChecked());
        assertTrue(lockSwitch(rows.get(1)).isChecked());

        // Clicking the whole mail row locks it, while for notes the switch itself is clicked; both
        // paths must reach the store.
        mail.performClick();
        assertTrue(store.getLockedPackages().contains("com.example.mail"));
        lockSwitch(rows.get(1)).performClick();
        assertFalse(store.getLockedPackages().contains("com.example.notes"));

        // A fresh activity reads the states back from the store, proving the toggles were saved
        // and not only held in the views.
        activity = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        assertTrue(lockSwitch(rows(activity).get(0)).isChecked());
        assertFalse(lockSwitch(rows(activity).get(1)).isChecked());
    }

    @Test
    public void anAppSwitchedOnLocksAtItsNextLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        launchable("com.example.chat");
        // Both service states start off, so switching an app on must start the detector service
        // itself.
        ServiceState.lockServiceState().setOn(false);
        ServiceState.accessibilityState().setOn(false);
        // Overlay permission is granted up front so the switch-on flow is not held up asking for
        // it.
        ShadowSettings.setCanDrawOverlays(true);
        TestScheduler time = new TestScheduler();
        // Computation work now waits on the TestScheduler and runs only when advanceTimeBy is
        // called; the finally block resets the plugins so later tests get real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        try {
            ListApplicationActivity activity = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
            rows(activity).get(0).performClick();
            // The first service started after the click must be the MyAppLockService detector.
            Intent detector = shadowOf(app).getNextStartedService();
            assertEquals(MyAppLockService.class.getName(), detector.getComponent().getClassName());

            // Starts the detector with the very intent that launched it, passing flags 0 and start
            // id 1.
            ServiceController<MyAppLockService> poller = Robolectric.buildService(MyAppLockService.class, detector).create().startCommand(0, 1);
            AppLockDetectorsTest.toFront("com.example.chat");
            // Fifty milliseconds of virtual time must be enough for a poll to see the foreground
            // package. Idling the main looper then runs whatever the poll posted.
            time.advanceTimeBy(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Intent lock = shadowOf(app).getNextStartedService();
            assertEquals(LockService.class.getName(), lock.getComponent().getClassName());
            assertEquals("com.example.chat", lock.getStringExtra("packName"));
            // The detector is destroyed before the finally block resets the schedulers.
            poller.destroy();
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
