/*
 * Builds a BatchSyncer by reading four value sources on each get() call and casting their values
 * to the types of the package-private BatchSyncer constructor.
 */
package sync;

import java.util.concurrent.Executor;

import factory.ComponentFactory;
import supply.ValueSource;
import store.Repository;
import scheduling.Scheduler;

public final class SyncerFactory implements ComponentFactory {
  private final ValueSource executorProvider;

  private final ValueSource repositoryProvider;

  private final ValueSource dispatcherProvider;

  private final ValueSource schedulerProvider;

  public SyncerFactory(
      ValueSource executorProvider,
      ValueSource repositoryProvider,
      ValueSource dispatcherProvider,
      ValueSource schedulerProvider) {
    this.executorProvider = executorProvider;
    this.repositoryProvider = repositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public BatchSyncer get() {
    // Each call reads every source again and constructs a new BatchSyncer. A source that yields
    // the wrong type makes its cast throw ClassCastException.
    return newSyncer(
        (Executor) executorProvider.get(),
        (Repository) repositoryProvider.get(),
        (Dispatcher) dispatcherProvider.get(),
        (Scheduler) schedulerProvider.get());
  }

  /**
   * create only stores the sources; nothing is read until get().
   */
  public static SyncerFactory create(
      ValueSource executorProvider,
      ValueSource repositoryProvider,
      ValueSource dispatcherProvider,
      ValueSource schedulerProvider) {
    return new SyncerFactory(
        executorProvider, repositoryProvider, dispatcherProvider, schedulerProvider);
  }

  /**
   * Code outside package sync cannot call BatchSyncer's package-private constructor directly, so
   * it builds one here.
   */
  public static BatchSyncer newSyncer(
      Executor executor, Repository repository, Dispatcher dispatcher, Scheduler scheduler) {
    return new BatchSyncer(executor, repository, dispatcher, scheduler);
  }
}
