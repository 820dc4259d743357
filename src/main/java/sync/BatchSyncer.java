/*
 * Sends every repository entry to the dispatcher. It takes two hops: start() hands work to the
 * executor, and that task asks the scheduler to run the enqueue pass.
 */
package sync;

import java.util.concurrent.Executor;

import entry.Entry;
import store.Repository;
import scheduling.Scheduler;

public class BatchSyncer {
    private final Repository repository;
    private final Dispatcher dispatcher;
    private final Executor executor;
    private final Scheduler scheduler;

    // Constructor
    BatchSyncer(Executor executor,  Repository repository, Dispatcher dispatcher, Scheduler scheduler) {
        this.executor = executor;
        this.repository = repository;
        this.dispatcher = dispatcher;
        this.scheduler = scheduler;
    }

    private Object enqueueAll()       {
        // The entries are cast to Iterable<Entry> without a check. An element of another type
        // fails with ClassCastException inside the loop, once it is assigned to entry.
        for (Entry entry : (Iterable<Entry>) repository.getEntries()) {
            dispatcher.dispatch(entry, 1);
        }
        return null;
    }

    private void scheduleEnqueue ()    {
        scheduler.schedule(() -> enqueueAll());
    }

    // Start the syncing process
    public void start() {
        // start() returns at once; nothing is dispatched until both the executor and the scheduler
        // have run their tasks.
        executor.execute(()->{
            scheduleEnqueue();
        });
    }
}
