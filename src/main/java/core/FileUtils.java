/*
 * Maps a Uri to a file-system path by its scheme. A file Uri gives its own path, and any other
 * scheme asks the content provider for the data column.
 */
package core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves Uris to file paths.
 */
public abstract class FileUtils {

    /**
     * A file Uri gives its path; a content Uri gives the _data column its provider serves. Any
     * other Uri, or a provider without that column, gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Try-with-resources closes the cursor, and any failure in the query is swallowed, so
            // the method falls through to null instead of throwing.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
