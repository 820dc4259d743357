package rx;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * RxJava helpers.
 */
public abstract class RxUtils {
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }

    public static void disposeAll(Disposable... disposables) {
        if (disposables == null) return;
        for (Disposable disposable : disposables) dispose(disposable);
    }

    /**
     * Emitters that were disposed meanwhile are left alone.
     */
    public static <T> void emitSuccess(SingleEmitter<T> emitter, T value) {
        if (!emitter.isDisposed()) emitter.onSuccess(value);
    }

    public static void emitError(SingleEmitter<?> emitter, Throwable error) {
        if (!emitter.isDisposed()) emitter.onError(error);
    }
}
