/*
 * Adds two model loaders to Glide's registry and hands out Glide request managers. with()
 * registers the loaders the first time it sees a given Glide instance, then returns
 * Glide.with(activity). Each factory serves as its own ModelLoader. Both fetchers read their data
 * synchronously inside loadData and report through the callback: artwork bytes from an audio
 * file's embedded picture, and icon drawables from the package manager.
 */
package imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import artwork.AudioArtwork;

import icon.AppIconModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

/**
 * Glide, with loaders for the app's own models (AudioArtwork, AppIconModel) added to its registry.
 */
public abstract class ImageLoader {
    /**
     * The Glide instance that already has the loaders, compared by identity, so a different Glide
     * instance gets them registered again.
     */
    private static Glide registeredOn;

    public static RequestManager with(Activity activity) {
        Glide glide = Glide.get(activity);
        // Locked so two callers cannot both see the old value and prepend the loaders twice.
        synchronized (ImageLoader.class) {
            if (registeredOn != glide) {
                // prepend puts these loaders ahead of any already registered for the same model
                // class.
                glide.getRegistry().prepend(AudioArtwork.class, ByteBuffer.class, new ArtworkLoaderFactory());
                // The application context, so that the loader, kept by Glide, does not hold the
                // activity.
                glide.getRegistry().prepend(AppIconModel.class, Drawable.class, new AppIconLoaderFactory(activity.getApplicationContext()));
                registeredOn = glide;
            }
        }
        return Glide.with(activity);
    }

    private static class ArtworkLoaderFactory implements ModelLoaderFactory<AudioArtwork, ByteBuffer>, ModelLoader<AudioArtwork, ByteBuffer> {
        @NonNull
        @Override
        public ModelLoader<AudioArtwork, ByteBuffer> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The factory holds no per-request state, so it can be its own loader.
            return this;
        }

        @Override
        public void teardown() {
        }

        @Override
        public LoadData<ByteBuffer> buildLoadData(@NonNull AudioArtwork model, int width, int height, @NonNull Options options) {
            // The cache key is the model itself; the requested width and height play no part in
            // the fetch.
            return new LoadData<>(new ObjectKey(model), new ArtworkFetcher(model));
        }

        @Override
        public boolean handles(@NonNull AudioArtwork model) {
            return true;
        }
    }

    /**
     * Reads the embedded picture; a file without one fails the load.
     */
    private static class ArtworkFetcher implements DataFetcher<ByteBuffer> {
        private final AudioArtwork model;

        ArtworkFetcher(AudioArtwork model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            // A new retriever for each load, released in the finally block whatever the outcome.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(model.path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture == null) {
                    // Reported as a FileNotFoundException that names the path.
                    callback.onLoadFailed(new FileNotFoundException("No artwork in " + model.path));
                } else {
                    // wrap shares the array rather than copying it.
                    callback.onDataReady(ByteBuffer.wrap(picture));
                }
            } catch (Exception e) {
                callback.onLoadFailed(e);
            } finally {
                try {
                    // Errors from release are swallowed, so they cannot follow the result already
                    // reported.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL: the data comes from the device, not the network.
            return DataSource.LOCAL;
        }
    }

    private static class AppIconLoaderFactory implements ModelLoaderFactory<AppIconModel, Drawable>, ModelLoader<AppIconModel, Drawable> {
        private final Context context;

        AppIconLoaderFactory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<AppIconModel, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return this;
        }

        @Override
        public void teardown() {
        }

        @Override
        public LoadData<Drawable> buildLoadData(@NonNull AppIconModel model, int width, int height, @NonNull Options options) {
            // Keyed by the model, so by package name only.
            return new LoadData<>(new ObjectKey(model), new AppIconFetcher(context, model));
        }

        @Override
        public boolean handles(@NonNull AppIconModel model) {
            return true;
        }
    }

    /**
     * Reads the app's icon from the package manager; an app no longer installed fails the load.
     */
    private static class AppIconFetcher implements DataFetcher<Drawable> {
        private final Context context;
        private final AppIconModel model;

        AppIconFetcher(Context context, AppIconModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            try {
                callback.onDataReady(context.getPackageManager().getApplicationIcon(model.packageName));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
