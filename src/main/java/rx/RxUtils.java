package rx;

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
}
