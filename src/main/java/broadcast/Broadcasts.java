/*
 * Wraps BroadcastReceiver registration in RxJava, so a subscription's lifetime is the receiver's
 * lifetime.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.core.Observable;

/**
 * Broadcasts as an Observable: the receiver is registered on subscribe and unregistered when the
 * subscription is disposed.
 */
public abstract class Broadcasts {

    /**
     * Each matching broadcast is emitted on the main thread. The receiver is not exported; the
     * system's own broadcasts (e.g. screen off) still reach it.
     */
    public static Observable<Intent> observe(Context context, IntentFilter filter) {
        // Each subscriber gets its own receiver. The Observable only emits and never completes or
        // errors on its own.
        return Observable.create(emitter -> {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            // Unregisters with the same context and receiver when the subscriber disposes.
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
        });
    }
}
