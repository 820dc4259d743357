/*
 * Single callback that takes the loaded ad, typed by the loader's ad class.
 */
package ads;

/**
 * Receives an ad that finished loading.
 */
public interface AdLoadListener<T> {
    void onAdLoaded(T ad);
}
