/*
 * Turns a drag on the player view into one of three gestures, chosen once per touch from its first
 * clear movement. ACTION_DOWN records the start point and the starting volume, brightness and
 * position. Each move recomputes the value from those start values, so movements never accumulate.
 * ACTION_UP or ACTION_CANCEL reports the end and resets the mode.
 */
package gesture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

/**
 * Swipes over the video: up and down on the right half change the music volume, on the left half
 * the window brightness; left and right seek, a whole width being two minutes. A touch that is no
 * swipe is left to the view (a tap).
 */
public class PlayerTouchListener implements View.OnTouchListener {
    private static final int NONE = 0;
    private static final int VOLUME = 1;
    private static final int BRIGHTNESS = 2;
    private static final int SEEK = 3;
    private static final long SEEK_RANGE_MS = 120_000L;

    private final Activity activity;
    private final GestureListener listener;
    private final Player player;
    private final AudioManager audioManager;
    private final int touchSlop;
    /**
     * Stays NONE until a move passes the touch slop, then holds one gesture until the finger
     * lifts.
     */
    private int mode = NONE;
    private float startX;
    private float startY;
    private int startVolume;
    private float startBrightness;
    private long startPosition;
    private long seekPosition;

    public PlayerTouchListener(Activity activity, GestureListener listener, Player player) {
        this.activity = activity;
        this.listener = listener;
        this.player = player;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                startX = event.getX();
                startY = event.getY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                startBrightness = currentBrightness();
                startPosition = player.getCurrentPosition();
                // Returning false lets the view also see the down, so a plain tap still reaches
                // its click handling.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                if (mode == NONE) {
                    // Horizontal wins only when the movement is both past the slop and larger than
                    // the vertical movement.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        // Without a known duration a horizontal drag picks nothing; mode stays
                        // NONE, and a later vertical drag past the slop can still choose volume or
                        // brightness.
                        mode = player.getDuration() == C.TIME_UNSET ? NONE : SEEK;
                    } else if (Math.abs(dy) > touchSlop) {
                        // The side is taken from where the touch began, not from where the finger
                        // is now.
                        mode = startX > view.getWidth() / 2f ? VOLUME : BRIGHTNESS;
                    }
                }
                if (mode == VOLUME) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Moving up makes dy negative and raises the volume; a full view height spans
                    // max steps. With max 15, height 1000, dy -500 and start 5: round(7.5) = 8, so
                    // the volume becomes 13, reported as 13*100/15 = 86 percent.
                    int volume = clamp(startVolume + Math.round(-dy / view.getHeight() * max), 0, max);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    listener.onVolumeChanged(max == 0 ? 0 : volume * 100 / max, max);
                } else if (mode == BRIGHTNESS) {
                    // A full height spans the whole 0 to 1 range: start 0.5 and dy -250 of 1000
                    // give 0.75. The floor of 0.01 keeps the value non-negative, since a negative
                    // value would hand control back to the system brightness.
                    float brightness = Math.max(0.01f, Math.min(1f, startBrightness - dy / view.getHeight()));
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    attributes.screenBrightness = brightness;
                    activity.getWindow().setAttributes(attributes);
                    listener.onBrightnessChanged(Math.round(brightness * 100));
                } else if (mode == SEEK) {
                    long duration = player.getDuration();
                    // A full width is 120 s: on a 1080-pixel view, dx 540 moves 60 000 ms forward.
                    // The result is kept between 0 and the duration.
                    seekPosition = Math.max(0, Math.min(duration, startPosition + (long) (dx / view.getWidth() * SEEK_RANGE_MS)));
                    listener.onSeek(false, seekPosition, duration);
                }
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean swiped = mode != NONE;
                // Only a lift applies the seek; a cancel ends the gesture without it.
                if (mode == SEEK && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    listener.onSeek(true, seekPosition, player.getDuration());
                }
                if (swiped) {
                    listener.onGestureEnded();
                }
                mode = NONE;
                // Consumes the up only after a swipe, so a tap still becomes a click.
                return swiped;
            default:
                return mode != NONE;
        }
    }

    /**
     * The window's own brightness, or the system's while the window sets none.
     */
    private float currentBrightness() {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0) return brightness;
        // Falls back to the system setting on its 0 to 255 scale, using 128 when the setting is
        // absent, so 128 gives about 0.5.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
