/*
 * Ties cleanup work to a LifecycleOwner: each static helper adds a new observer to the owner's
 * lifecycle, and that observer runs its cleanup task once ON_DESTROY arrives. The helpers differ
 * only in the task they pass in: dismissing a dialog, disposing Rx subscriptions, both, or any
 * caller-supplied task.
 */
package calculator.other;

import android.app.Dialog;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import callback.LockCallback;

import io.reactivex.rxjava3.disposables.Disposable;

import rx.RxUtils;

/**
 * Helper to auto cleanup Dialog/resources when the owner's lifecycle is destroyed
 */
public class LeakHelper implements LifecycleObserver {
    /**
     * The work to run when the owner is destroyed; each helper sets it once through the
     * constructor.
     */
    private final LockCallback cleanup;

    public LeakHelper(LockCallback cleanup) {
        this.cleanup = cleanup;
    }

    public static void closeDialogAndRelease(LifecycleOwner owner, Dialog dialog, Disposable... disposables) {
        owner.getLifecycle().addObserver(new LeakHelper(() -> dismissAndRelease(dialog, disposables)));
    }

    public static void dismissDialogOnDestroy(LifecycleOwner owner, Dialog dialog) {
        owner.getLifecycle().addObserver(new LeakHelper(dialog::dismiss));
    }

    public static void releaseOnDestroy(LifecycleOwner owner, Disposable... disposables) {
        owner.getLifecycle().addObserver(new LeakHelper(() -> releaseAll(disposables)));
    }

    public static void runOnDestroy(LifecycleOwner owner, LockCallback task) {
        owner.getLifecycle().addObserver(new LeakHelper(task));
    }

    /**
     * A null owner counts as destroyed, so callers can use this check to skip work on it.
     */
    public static boolean isLifecycleDestroyed(LifecycleOwner owner) {
        return owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    /**
     * The dialog is dismissed first, then every given subscription is disposed.
     */
    private static void dismissAndRelease(Dialog dialog, Disposable[] disposables) {
        dialog.dismiss();
        RxUtils.disposeAll(disposables);
    }

    private static void releaseAll(Disposable[] disposables) {
        RxUtils.disposeAll(disposables);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Called by the lifecycle library on the owner's ON_DESTROY event.
        cleanup.run();
    }
}
