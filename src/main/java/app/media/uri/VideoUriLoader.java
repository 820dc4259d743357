/*
 * Follows the same Uri-to-n_2 adapter shape as the image loader, but isSupported uses S0.b_2.d and
 * load data comes from S0.c_2.g. buildLoadData also requires the options entry keyed by L_2.d to
 * be exactly -1, and Factory builds a new loader on each d call.
 */
package app.media.uri;

import R0.h_2;

import X0.n_2;
import X0.o_2;
import X0.r_2;

import a1.L_2;

import android.content.Context;
import android.net.Uri;

/**
 * Model loader for local video content URIs.
 */
public class VideoUriLoader implements n_2 {

    private final Context appContext;

    public VideoUriLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public boolean a(Object model) {
        return isSupported((Uri) model);
    }

    @Override
    public n_2.a_2 b(Object model, int width, int height, h_2 options) {
        return buildLoadData((Uri) model, width, height, options);
    }

    public boolean isSupported(Uri uri) {
        return S0.b_2.d(uri);
    }

    public n_2.a_2 buildLoadData(Uri uri, int width, int height, h_2 options) {
        if (S0.b_2.e(width, height) && hasDefaultFrameOption(options)) {
            return new n_2.a_2(new m1.d_2(uri), S0.c_2.g(appContext, uri));
        }
        return null;
    }

    /**
     * A missing entry yields null and so false; only -1 yields true, so values such as 0 or 5000
     * give false.
     */
    private boolean hasDefaultFrameOption(h_2 options) {
        Long frame = options.c(L_2.d);
        // The null test must come first, because frame == -1 unboxes the Long and would throw
        // NullPointerException on null.
        return frame != null && frame == -1;
    }

    /**
     * Factory for video uri loader.
     */
    public static class Factory implements o_2 {

        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public n_2 d(r_2 multiFactory) {
            return new VideoUriLoader(context);
        }
    }
}
