package callback;

/**
 * A task run later, e.g. when a lifecycle owner is destroyed.
 */
public interface LockCallback {
    void run();
}
