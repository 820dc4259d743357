/*
 * The host gets a reference to the page in front, through which it reads that page's file and
 * rotates it.
 */
package listener;

import model.VaultFile;

/**
 * Host of the photo pages: told which page is in front.
 */
public interface MediaPageListener {
    void onCurrentMediaChanged(MediaItemRef mediaItemRef);

    /**
     * The page in front.
     */
    interface MediaItemRef {
        VaultFile getItem();

        void rotate();
    }
}
