/*
 * Carries one sensor answer as an immutable status; only the fingerprint package creates it,
 * through its package-private constructor.
 */
package fingerprint;

/**
 * One answer of the fingerprint sensor while authentication runs.
 */
public class FingerprintResult {
    public enum Status {
        AUTHENTICATED, FAILED
    }

    private final Status status;

    FingerprintResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
