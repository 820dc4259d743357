/*
 * Locks the vault when an observed lifecycle stops while the device screen is off. Once registered
 * as a lifecycle observer, it checks PowerManager interactivity on each ON_STOP event and calls
 * the supplied LockCallback only in that case.
 */
package com.calculator.vault.utility;

import android.content.Context;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import callback.LockCallback;

public class BackgroundLockObserver implements LifecycleObserver {

    private final PowerManager powerManager;
    private final LockCallback lockCallback;

    public BackgroundLockObserver(Context context, LockCallback lockCallback) {
        this.powerManager = ContextCompat.getSystemService(context, PowerManager.class);
        this.lockCallback = lockCallback;
    }

    private boolean isScreenOn() {
        return powerManager.isInteractive();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onMoveToBackground() {
        // Moving to the background with the screen still on does not lock.
        if (!isScreenOn()) {
            lockCallback.lock();
        }
    }
}
