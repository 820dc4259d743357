/*
 * Static RxJava 3 helpers: disposal that tolerates null, emitter calls that skip emitters already
 * disposed, a main-thread timer and an io-to-main async runner. Callers keep the returned
 * Disposable and later pass it to dispose or disposeAll to cancel the work.
 */
package rx;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * RxJava helpers.
 */
public abstract class RxUtils {
    public static void dispose(Disposable disposable) {
        // Null and already-disposed handles are skipped, so a field that was never assigned can be
        // passed as it is.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }

    public static void disposeAll(Disposable... disposables) {
        if (disposables == null) return;
        // Null entries inside the array are allowed, because each one goes through dispose.
        for (Disposable disposable : disposables) dispose(disposable);
    }

    /**
     * Calls back with true on the main thread after the delay, unless disposed first.
     */
    public static Disposable delay(long millis, Consumer<Boolean> callback) {
        // The timer waits off the main thread, and observeOn moves the callback to the main thread
        // so that it can touch views.
        return Observable.timer(millis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> callback.accept(Boolean.TRUE));
    }

    /**
     * Emitters that were disposed meanwhile are left alone.
     */
    public static <T> void emitSuccess(SingleEmitter<T> emitter, T value) {
        if (!emitter.isDisposed()) emitter.onSuccess(value);
    }

    public static void emitError(SingleEmitter<?> emitter, Throwable error) {
        // Once the subscriber has gone, an onError would reach RxJava's global error handler, so
        // the error is dropped instead.
        if (!emitter.isDisposed()) emitter.onError(error);
    }

    public static void emitComplete(ObservableEmitter<?> emitter) {
        if (!emitter.isDisposed()) emitter.onComplete();
    }

    public static void emitError(ObservableEmitter<?> emitter, Throwable error) {
        if (!emitter.isDisposed()) emitter.onError(error);
    }


    /**
     * Runs the work on the io scheduler and gives its result or error on the main thread.
     */
    public static <T> Disposable runAsync(Supplier<T> work, Consumer<T> onSuccess, Consumer<Throwable> onError) {
        // Subscribing starts the work at once. Disposing the returned handle before the work ends
        // stops the result from being delivered.
        return Single.fromSupplier(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }
}
