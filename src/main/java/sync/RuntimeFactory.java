/*
 * Builds a SyncRuntime from nine value sources, reading each source again on every get() and
 * casting its value to the matching constructor parameter type. The static create and newRuntime
 * helpers build either the factory or a runtime from values already resolved.
 */
package sync;

import android.content.Context;

import java.util.concurrent.Executor;

import config.Config;
import factory.ComponentFactory;
import supply.ValueSource;
import store.Clock;
import store.Repository;
import scheduling.Scheduler;
import stream.Stream;

public final class RuntimeFactory implements ComponentFactory  {
  private final ValueSource contextProvider;

  private final ValueSource configProvider;

  private final ValueSource storeProvider;

  private final ValueSource clockProvider;

  private final ValueSource executorProvider;

  private final ValueSource eventStoreProvider;

  private final ValueSource writerProvider;

  private final ValueSource readerProvider;

  private final ValueSource schedulerProvider;

  public RuntimeFactory(
      ValueSource contextProvider,
      ValueSource configProvider,
      ValueSource storeProvider,
      ValueSource clockProvider,
      ValueSource executorProvider,
      ValueSource eventStoreProvider,
      ValueSource writerProvider,
      ValueSource readerProvider,
      ValueSource schedulerProvider) {
    // References are stored as given; no source is read until get().
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.storeProvider = storeProvider;
    this.clockProvider = clockProvider;
    this.executorProvider = executorProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.writerProvider = writerProvider;
    this.readerProvider = readerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public SyncRuntime get() {
    // Sources are read in declaration order. The clockProvider value is cast to Dispatcher,
    // eventStoreProvider's to Scheduler and schedulerProvider's to Clock. Each source must yield
    // the type at its position, or its cast throws ClassCastException before newRuntime is called.
    return newRuntime(
        (Context) contextProvider.get(),
        (Config) configProvider.get(),
        (Repository) storeProvider.get(),
        (Dispatcher) clockProvider.get(),
        (Executor) executorProvider.get(),
        (Scheduler) eventStoreProvider.get(),
        (Stream) writerProvider.get(),
        (Stream) readerProvider.get(),
        (Clock) schedulerProvider.get());
  }

  public static RuntimeFactory create(
      ValueSource contextProvider,
      ValueSource configProvider,
      ValueSource storeProvider,
      ValueSource clockProvider,
      ValueSource executorProvider,
      ValueSource eventStoreProvider,
      ValueSource writerProvider,
      ValueSource readerProvider,
      ValueSource schedulerProvider) {
    return new RuntimeFactory(
        contextProvider,
        configProvider,
        storeProvider,
        clockProvider,
        executorProvider,
        eventStoreProvider,
        writerProvider,
        readerProvider,
        schedulerProvider);
  }

  /**
   * Parameters keep the positions get() uses, so the Dispatcher arrives as clock, the Scheduler as
   * eventStore and the Clock as scheduler. All are passed straight through to SyncRuntime in that
   * order.
   */
  public static SyncRuntime newRuntime(
      Context context,
      Config config,
      Repository store,
      Dispatcher clock,
      Executor executor,
      Scheduler eventStore,
      Stream writer,
      Stream reader,
      Clock scheduler) {
    return new SyncRuntime(
        context, config, store, clock, executor, eventStore, writer, reader, scheduler);
  }
}
