/*
 * Runs a lock callback when the observed lifecycle reaches ON_STOP while the screen is off. The
 * constructor fetches the PowerManager once, and the stop handler checks the screen through
 * isScreenOn before calling the callback.
 */
package calculator.utility;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import callback.LockCallback;

public class CalcLockObserver implements LifecycleObserver {
	private final PowerManager powerManager;
	private final LockCallback lockCallback;

	public CalcLockObserver(Context context, LockCallback callback) {
		powerManager = ContextCompat.getSystemService(context, PowerManager.class);
		lockCallback = callback;
	}

	@SuppressWarnings("deprecation")
	private boolean isScreenOn() {
		// Newer SDK levels use isInteractive; older ones fall back to the deprecated isScreenOn,
		// which the suppression on this method covers.
		if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
			return powerManager.isInteractive();
		else
			return powerManager.isScreenOn();
	}

	// Going to the background with the screen off triggers the lock
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	void onMoveToBackground() {
		if (!isScreenOn())
			lockCallback.run();
	}
}
