/*
 * Turns the system's close-system-dialogs broadcast into Home and Recents callbacks. startWatch
 * registers one receiver on the held context and stopWatch unregisters it. The receiver field
 * doubles as the is-registered flag, so repeated starts or stops do nothing. The listener is read
 * at each broadcast, so setListener may be called before or after startWatch.
 */
package helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Tells when the user presses Home or Recents, from the system's "close system dialogs"
 * broadcast and its "reason" extra.
 */
public class HomeWatcher {
    private final Context context;
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // Guards against registering a second receiver; only the latest one is kept, so stopWatch
        // could not unregister the first.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                final String reason = intent.getStringExtra("reason");
                // A broadcast is dropped when no listener is set or the reason extra is missing;
                // any reason other than the two below is ignored too.
                if (listener == null || reason == null) {
                    return;
                }
                if ("homekey".equals(reason)) {
                    listener.onHomePressed();
                } else if ("recentapps".equals(reason)) {
                    listener.onRecentAppsPressed();
                }
            }
        };
        // Exported, so senders outside this app can reach the receiver.
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                ContextCompat.RECEIVER_EXPORTED);
    }

    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so a later startWatch registers afresh.
            receiver = null;
        }
    }
}
