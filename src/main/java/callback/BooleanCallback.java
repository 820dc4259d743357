package callback;

/**
 * Gives a result back to the caller, e.g. whether a choice was made.
 */
public interface BooleanCallback<T> {
    void onResult(T result);
}
