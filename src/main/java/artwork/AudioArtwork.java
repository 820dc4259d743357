/*
 * Wraps an audio file path as its own image-load model.
 */
package artwork;

/**
 * Glide model: the picture embedded in an audio file (loaded by imaging.ImageLoader).
 */
public class AudioArtwork {
    public final String path;

    public AudioArtwork(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use only the path, so two wrappers for one file count as the same
        // model in Glide's caches.
        return other instanceof AudioArtwork && path.equals(((AudioArtwork) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
