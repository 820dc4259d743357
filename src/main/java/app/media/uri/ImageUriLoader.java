/*
 * Adapts Uri models to the n_2 interface: a and b cast the Object model to Uri and forward it to
 * isSupported and buildLoadData, and the nested Factory returns a new loader built from its stored
 * context on each d call.
 */
package app.media.uri;

import R0.h_2;

import X0.n_2;
import X0.o_2;
import X0.r_2;

import android.content.Context;
import android.net.Uri;

/**
 * Model loader for local image content URIs.
 */
public class ImageUriLoader implements n_2 {

    private final Context appContext;

    public ImageUriLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public boolean a(Object model) {
        // The cast throws ClassCastException for any model that is not a Uri.
        return isSupported((Uri) model);
    }

    @Override
    public n_2.a_2 b(Object model, int width, int height, h_2 options) {
        return buildLoadData((Uri) model, width, height, options);
    }

    public boolean isSupported(Uri uri) {
        return S0.b_2.b(uri);
    }

    public n_2.a_2 buildLoadData(Uri uri, int width, int height, h_2 options) {
        // If S0.b_2.e rejects the requested width and height, null is returned instead of load
        // data.
        if (S0.b_2.e(width, height)) {
            return new n_2.a_2(new m1.d_2(uri), S0.c_2.f(appContext, uri));
        }
        return null;
    }

    /**
     * Factory for image uri loader.
     */
    public static class Factory implements o_2 {

        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public n_2 d(r_2 multiFactory) {
            return new ImageUriLoader(context);
        }
    }
}
