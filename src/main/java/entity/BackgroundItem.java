/*
 * Value holder for one background choice, with two fixed URLs and a mutable available flag that
 * starts true.
 */
package entity;

/**
 * A lock-screen background: the image shown in the grid and the one applied when it is chosen.
 */
public class BackgroundItem {
    public final String imageUrl;
    public final String downloadUrl;
    public boolean available = true;

    public BackgroundItem(String imageUrl, String downloadUrl) {
        this.imageUrl = imageUrl;
        this.downloadUrl = downloadUrl;
    }
}
