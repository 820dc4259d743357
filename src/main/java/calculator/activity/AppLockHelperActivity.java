/*
 * Shows a blank, screenshot-protected screen with a lock icon in recents, and passes its launching
 * intent's extras on to LockService. It finishes when the lock screen state reports false or when
 * a 300 ms timer fires, whichever comes first. Pressing back goes to the home screen.
 */
package calculator.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;

import calculator.service.LockService;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import base.BaseActivity;

import io.reactivex.rxjava3.disposables.Disposable;

import lock.ServiceState;

import rx.RxUtils;

public class AppLockHelperActivity extends BaseActivity {

    private Disposable lockTimer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // FLAG_SECURE and the task description are set before super.onCreate, so they are in place
        // when the window is first set up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setTaskDescription(new ActivityManager.TaskDescription("", BitmapFactory.decodeResource(getResources(), R.drawable.lock_icon)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_layout);

        ServiceState.getLockScreenState().observe(this, (result) -> onUnlockResult(result));
        final Intent serviceIntent = new Intent(this, LockService.class);
        // Copies every extra from the launching intent into the service intent.
        serviceIntent.putExtras(getIntent().getExtras());
        startService(serviceIntent);

        lockTimer = RxUtils.delay(300L, (result) -> onLockTimeout(result));
    }

    private void onLockTimeout(final Boolean result) {
        finish();
    }

    private void onUnlockResult(final Boolean result) {
        if (!result) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing the timer keeps onLockTimeout from calling finish after the activity is
        // destroyed.
        RxUtils.dispose(lockTimer);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        UiUtils.launchHomeScreen(this);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make the close instant.
        overridePendingTransition(0, 0);
    }
}
