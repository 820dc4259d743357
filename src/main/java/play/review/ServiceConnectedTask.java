package play.review;

import android.os.IBinder;

import java.util.List;

final class ServiceConnectedTask extends ReviewTask {
    final ReviewServiceConnection connection;
    final IBinder binder;

    ServiceConnectedTask(ReviewServiceConnection connection, IBinder binder) {
        super();
        this.connection = connection;
        this.binder = binder;
    }

    /**
     * The service is set before queued work runs, so that work sees it. The list is cleared only
     * after every queued item has run.
     */
    @Override
    public final void execute() {
        ReviewServiceManager.setService(this.connection.manager, ReviewServiceStub.asInterface(this.binder));
        ReviewServiceManager.handleConnected(this.connection.manager);
        ReviewServiceManager.setBinding(this.connection.manager, false);
        // Run the work that was queued while the service was not yet bound.
        for (Runnable runnable : (List<Runnable>) ReviewServiceManager.pendingTasks(this.connection.manager)) {
            runnable.run();
        }
        ReviewServiceManager.pendingTasks(this.connection.manager).clear();
    }
}
