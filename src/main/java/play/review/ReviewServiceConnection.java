package play.review;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ReviewServiceConnection implements ServiceConnection {
    final ReviewServiceManager manager;

    ReviewServiceConnection(ReviewServiceManager manager, ConnectionToken reviewResultCallback) {
        this.manager = manager;
    }

    /**
     * Connection callbacks only log and post. The state change runs later on the manager's
     * handler, the same as for disconnects.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ReviewServiceManager.getLogger(this.manager).debug("ServiceConnectionImpl.onServiceConnected(%s)", name);
        this.manager.getHandler().post(new ServiceConnectedTask(this, binder));
    }

    public final void onServiceDisconnected(ComponentName name) {
        ReviewServiceManager.getLogger(this.manager).debug("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
        this.manager.getHandler().post(new ServiceDisconnectedTask(this));
    }
}
