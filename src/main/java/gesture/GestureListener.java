/*
 * Callbacks that PlayerTouchListener makes during and after a swipe. It applies volume and
 * brightness itself and only reports them, while seeking is left to the host.
 */
package gesture;

/**
 * Host of PlayerTouchListener: what a swipe over the video changed.
 */
public interface GestureListener {
    /**
     * progress is the volume in percent of max, the stream's highest volume step.
     */
    void onVolumeChanged(int progress, int max);

    /**
     * progress is the window brightness in percent.
     */
    void onBrightnessChanged(int progress);

    /**
     * Called once after a swipe ends, whether by lift or cancel, after any final onSeek.
     */
    void onGestureEnded();

    /**
     * released is false while the finger moves (the position is only shown) and true when it is
     * lifted (the position is to be applied).
     */
    void onSeek(boolean released, long scrubbingPosition, long duration);
}
