/*
 * Wraps the platform fingerprint service in static checks and an RxJava stream. Each check looks
 * up the service anew and treats a missing service as no support. authenticate() starts one sensor
 * session per subscriber and ends it through a CancellationSignal when that subscriber disposes.
 */
package fingerprint;

import android.content.Context;
import android.os.CancellationSignal;

import io.reactivex.rxjava3.core.Observable;

/**
 * Fingerprint unlock on the platform's fingerprint API.
 */
@SuppressWarnings("deprecation")
public abstract class FingerprintManager {
    private static android.hardware.fingerprint.FingerprintManager manager(Context context) {
        return context.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
    }

    /**
     * The device has a fingerprint sensor.
     */
    public static boolean isSupported(Context context) {
        android.hardware.fingerprint.FingerprintManager manager = manager(context);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasEnrolled(Context context) {
        android.hardware.fingerprint.FingerprintManager manager = manager(context);
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /**
     * A sensor with at least one enrolled finger.
     */
    public static boolean isUsable(Context context) {
        return isSupported(context) && hasEnrolled(context);
    }

    /**
     * Gives the same answer as isUsable().
     */
    public static boolean isAvailable(Context context) {
        return isUsable(context);
    }

    /**
     * Listens to the sensor until disposed: each touch gives AUTHENTICATED or FAILED; a sensor
     * error (e.g. too many tries) ends the stream with an error.
     */
    public static Observable<FingerprintResult> authenticate(Context context) {
        return Observable.create(emitter -> {
            CancellationSignal cancel = new CancellationSignal();
            // Registered before authenticate() starts, so a dispose at any point cancels this
            // session.
            emitter.setCancellable(cancel::cancel);
            manager(context).authenticate(null, cancel, 0, new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
                    emitter.onNext(new FingerprintResult(FingerprintResult.Status.AUTHENTICATED));
                }

                @Override
                public void onAuthenticationFailed() {
                    // A failed touch does not end the stream; it stays open for the next try.
                    emitter.onNext(new FingerprintResult(FingerprintResult.Status.FAILED));
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Cancelling also reports an error to this callback. The check keeps a dispose
                    // from turning into an error, and tryOnError drops errors once the stream is
                    // already disposed.
                    if (!cancel.isCanceled()) emitter.tryOnError(new IllegalStateException(String.valueOf(errString)));
                }
            }, null);
        });
    }
}
