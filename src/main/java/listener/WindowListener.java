/*
 * Three callbacks: fullscreen toggled, a tap on the image, and drag progress given as a slide
 * offset.
 */
package listener;

/**
 * Host of the photo pages: gestures on a page that change the window around it.
 */
public interface WindowListener {
    void onFullscreenChanged(boolean fullscreen);

    void onImageTap();

    void onDragProgress(float slideOffset);
}
