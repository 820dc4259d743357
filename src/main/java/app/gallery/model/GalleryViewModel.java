package app.gallery.model;

import X5.r_2;
import X5.s_2;

import Z4.t_2;

import Z6.e_2;

import a5.P_2;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.O_2;
import androidx.lifecycle.u_2;

import b2.RxUtils;

import com.calculator.vault.other.MyApplication;
import com.calculator.vault.utility.StorageUtils;
import com.calculator.vault.utility.NullCheck;

import java.util.List;

/**
 * Gallery view model that loads the media folders from the media store.
 */
public class GalleryViewModel extends O_2 {

    public final u_2 status =
            new u_2<>();

    public final List folders =
            P_2.h();

    private Y5.b_2 loadDisposable;

    private static void queryFolders(
            w1.MediaType mediaType, s_2 emitter) {
        try {
            // The "uri" and "count" columns exist only in cursors that MediaFolders builds itself.
            Cursor cursor = (Cursor) NullCheck.requireNonNull(MediaFolders.queryFolders(MyApplication.getContext(),
                    mediaType));

            int index_id = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int index_bucket_display_name = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            int index_bucket_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            int index_count = cursor.getColumnIndex("count");
            int index_uri = cursor.getColumnIndex("uri");
            int index_data = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

            List<FolderItem> folders = P_2.h();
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
                    if (t_2.a(name)) {
                        name = StorageUtils.isSdCardPath(data) ? "Sd card" : "Internal Storage";
                    }
                    folders.add(new FolderItem(folderId, name, bucketId, itemCount, Uri.parse(coverUri), onSdCard));
                } catch (Exception ignored) {

                }
            }

            e_2.a(cursor);

            // Success is emitted only after every row has been read. Any failure before that point
            // is logged and sent as an error.
            RxUtils.emitSuccess(emitter, folders);

        } catch (Exception e) {
            k7.a_2.d(e, "Gallery media folder list");
            RxUtils.emitError(emitter, e);
        }
    }

    private void onFoldersLoaded(List list) {
        // The list is replaced as a whole rather than merged with earlier contents.
        folders.clear();
        folders.addAll(list);
        status.o(w1.LoadState.SUCCESS);
    }

    private void onError(Throwable throwable) {
        status.o(w1.LoadState.ERROR);
    }

    @Override
    protected void d() {
        // Disposes the pending load so its results no longer reach this model.
        RxUtils.dispose(loadDisposable);
        super.d();
    }

    public void loadFolders(w1.MediaType mediaType) {
        // Once status holds any state, including ERROR, later calls return early, so folders load
        // at most once per model.
        if (status.e() != null) return;

        status.o(w1.LoadState.LOADING);

        // The query runs in the emitter callback. Results come back through onFoldersLoaded or
        // onError.
        loadDisposable = r_2.b(
                        emitter -> queryFolders(mediaType, emitter))
                .f(p6.a_2.b())
                .c(W5.b_2.e())
                .d(this::onFoldersLoaded,
                        this::onError);
    }
}
