/*
 * Loads one raw sound into a single-stream SoundPool and plays it on request. load must come
 * first. release frees the pool, and play then does nothing until load is called again.
 */
package helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays one short sound (e.g. the key click) through a SoundPool.
 */
public class SoundPlayer {
    private SoundPool soundPool;
    private int soundId;
    private boolean loaded;

    public void load(Context context, int rawId) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // Status 0 means the sample loaded; a failed load leaves loaded false, so play stays
        // silent.
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> loaded = status == 0);
        soundId = soundPool.load(context, rawId, 1);
    }

    /**
     * Does nothing until the sound has loaded.
     */
    public void play() {
        if (soundPool != null && loaded) {
            // Full volume on both channels, priority 1, no loop, normal rate.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
