/*
 * Loads the media-store folders for one media type, once per model, and exposes them to the UI.
 * load() sets state to LOADING and runs queryFolders() on the IO scheduler. The result comes back
 * on the main thread, where onFoldersLoaded() fills folders and sets SUCCESS, or onError() sets
 * ERROR. The UI observes state and reads folders after SUCCESS.
 */
package gallery;

import app.BaseApplication;

import calculator.utility.StorageUtils;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import folder.FolderItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.commons.io.IOUtils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import rx.RxUtils;

import java.util.List;
import java.util.Objects;

import model.LoadState;
import model.MediaType;

import timber.log.Timber;

/**
 * Gallery view model that loads the media folders from the media store.
 */
public class FolderViewModel extends ViewModel {

    /**
     * Null until load() first runs; load() uses that null to tell whether a load has already
     * started.
     */
    public final MutableLiveData<LoadState> state =
            new MutableLiveData<>();

    /**
     * Filled only on the main thread, in onFoldersLoaded(); it holds FolderItem objects.
     */
    public final List folders =
            Lists.newArrayList();

    private Disposable loadDisposable;

    private static void queryFolders(
            MediaType mediaType, SingleEmitter emitter) {
        try {
            // The "uri" and "count" columns exist only in cursors that MediaFolders builds itself.
            Cursor cursor = Objects.requireNonNull(MediaFolders.queryFolders(BaseApplication.getContext(),
                    mediaType));

            // Indexes are looked up once, before the loop; a column the cursor lacks gives -1.
            int index_id = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int index_bucket_display_name = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            int index_bucket_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            int index_count = cursor.getColumnIndex("count");
            int index_uri = cursor.getColumnIndex("uri");
            int index_data = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

            List<FolderItem> folders = Lists.newArrayList();
            // An empty cursor starts after its last row, so the loop runs zero times and an empty
            // list is emitted as success.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // A row that fails to convert, for example one with a null cover URI string, is
                // skipped, so one bad row does not drop the whole list.
                try {
                    long folderId = cursor.getLong(index_id);
                    String name = cursor.getString(index_bucket_display_name);
                    String bucketId = cursor.getString(index_bucket_id);
                    int itemCount = cursor.getInt(index_count);
                    String coverUri = cursor.getString(index_uri);
                    String data = cursor.getString(index_data);
                    boolean onSdCard = StorageUtils.isSdCardPath(data);
                    // Folders without a display name are labelled by storage location, using the
                    // same path test as onSdCard.
                    if (Strings.isNullOrEmpty(name)) {
                        name = StorageUtils.isSdCardPath(data) ? "Sd card" : "Internal Storage";
                    }
                    folders.add(new FolderItem(folderId, name, bucketId, itemCount, Uri.parse(coverUri), onSdCard));
                } catch (Exception ignored) {

                }
            }

            IOUtils.closeQuietly(cursor);

            // Success is emitted only after every row has been read. Any failure before that point
            // is logged and sent as an error.
            RxUtils.emitSuccess(emitter, folders);

        } catch (Exception e) {
            Timber.e(e, "Gallery media folder list");
            RxUtils.emitError(emitter, e);
        }
    }

    /**
     * Runs on the main thread, because observeOn puts it there, and setValue requires that.
     */
    private void onFoldersLoaded(List list) {
        // The list is replaced as a whole rather than merged with earlier contents.
        folders.clear();
        folders.addAll(list);
        state.setValue(LoadState.SUCCESS);
    }

    /**
     * The throwable was already logged in queryFolders(); here only the state changes.
     */
    private void onError(Throwable throwable) {
        state.setValue(LoadState.ERROR);
    }

    @Override
    protected void onCleared() {
        // Disposes the pending load so its results no longer reach this model.
        RxUtils.dispose(loadDisposable);
        super.onCleared();
    }

    /**
     * Must be called on the main thread, because setValue below requires it.
     */
    public void load(MediaType mediaType) {
        // Once state holds any state, including ERROR, later calls return early, so folders load
        // at most once per model.
        if (state.getValue() != null) return;

        // Set synchronously, so a second call made before the query finishes also returns early.
        state.setValue(LoadState.LOADING);

        // The query runs in the emitter callback. Results come back through onFoldersLoaded or
        // onError.
        loadDisposable = Single.<List>create(
                        emitter -> queryFolders(mediaType, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFoldersLoaded,
                        this::onError);
    }
}
