/*
 * Builds a cursor with one row per media-store bucket for photos, videos or both. Each row gives a
 * representative item's id, bucket id and name, MIME type, content Uri, data path and the bucket's
 * item count. Below Android Q, queryFolders slips a GROUP BY into the selection so the provider
 * returns one counted row per bucket. From Q on, it reads every item and groups them itself. Both
 * paths copy the rows into a MatrixCursor laid out as folderProjection, using toItemUri for the
 * Uri column, and return it merged behind an empty cursor of the same columns.
 */
package gallery;

import com.google.common.base.Optional;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import model.MediaType;

public abstract class MediaFolders {

    /**
     * This is the external files table, which holds more than images and videos, so every query
     * here filters on media type.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * These are the columns of the returned cursor. "uri" and "count" are filled in by
     * queryFolders rather than read from the provider, and every addRow call must supply values in
     * exactly this order.
     */
    private static final String[] folderProjection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            "uri",
            MediaStore.Files.FileColumns.DATA,
            "count"
    };

    /**
     * Used only below Q, where COUNT(*) AS count yields per-bucket totals because the selection
     * carries a GROUP BY on the bucket id.
     */
    private static final String[] groupedFolderProjection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA,
            "COUNT(*) AS " + "count"
    };

    /**
     * Used from Q on: these are plain per-item columns with no aggregate, and the counting happens
     * in queryFolders.
     */
    private static final String[] plainFolderProjection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA
    };

    /**
     * These fill the two ? marks of the combined photo-or-video selection, in order.
     */
    private static final String[] mediaTypeArgs = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * Appends the current row's _ID to the collection URI for the media type. PHOTO picks the
     * images table, VIDEO the video table, and any other value, null included, the generic files
     * table. For example, id 42 with PHOTO gives the external images URI ending in /42.
     */
    public static Uri toItemUri(Cursor cursor, MediaType mediaType) {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));

        final Uri uri;

        if (mediaType == MediaType.PHOTO) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mediaType == MediaType.VIDEO) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }

        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Queries media folders using the method that fits the running API version.
     *
     * @param context   context
     * @param mediaType media filter
     */
    public static Cursor queryFolders(Context context, MediaType mediaType) {
        // # Implementation details
        //
        // 1. Below SDK 29 the selection appends a "GROUP BY" to the query;
        // from SDK 29 on the grouping is done here from the single items.
        boolean nativeGrouping = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        final String selection;
        final String[] selectionArgs;

        if (mediaType == MediaType.PHOTO) {
            // The query builder wraps the selection in parentheses, so ") GROUP BY (" closes that
            // bracket and opens one around the bucket column, giving media_type=?) GROUP BY
            // (bucket_id.
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + (nativeGrouping ? ") GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID : "");
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        } else if (mediaType == MediaType.VIDEO) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + (nativeGrouping ? ") GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID : "");
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        } else {
            // The two alternatives get their own brackets so the OR stays inside the WHERE part,
            // ahead of any appended GROUP BY.
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)"
                    + (nativeGrouping ? ") GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID : "");
            selectionArgs = mediaTypeArgs;
        }

        final ContentResolver resolver = context.getContentResolver();

        // The newest-first date order means that, from Q on, the first item met for each bucket is
        // its most recent one.
        Cursor cursor = resolver.query(
                filesUri,
                nativeGrouping ? groupedFolderProjection : plainFolderProjection,
                selection,
                selectionArgs,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursor == null) {
            // Query failed.
            return null;
        }

        // An empty result is returned as is, still open and with the provider's projection rather
        // than folderProjection.
        if (cursor.getCount() <= 0) {
            // No results.
            return cursor;
        }

        // This MatrixCursor shares the copies' columns and sits ahead of them in the merged
        // result.
        MatrixCursor albumOnSdCardCursor = new MatrixCursor(folderProjection);

        if (nativeGrouping) {
            // All albums are available in the current cursor.
            MatrixCursor cursorCopy = new MatrixCursor(folderProjection);

            int index_id = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int index_bucket_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            int index_bucket_display_name = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            int index_mime_type = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            int index_data = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            // "count" is the alias created by COUNT(*) AS count in groupedFolderProjection.
            int index_count = cursor.getColumnIndex("count");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long id = cursor.getLong(index_id);
                long bucketId = cursor.getLong(index_bucket_id);
                String bucketDisplayName = cursor.getString(index_bucket_display_name);
                String mimeType = cursor.getString(index_mime_type);
                String data = cursor.getString(index_data);

                // toItemUri looks up _ID on the current row itself, so the Uri carries the same id
                // read above.
                Uri uri = toItemUri(cursor, mediaType);
                int count = cursor.getInt(index_count);

                String entry_id = Long.toString(id);
                String entry_bucketId = Long.toString(bucketId);
                String entry_uri = uri.toString();
                String entry_count = String.valueOf(count);

                // Every value goes in as a string, and MatrixCursor parses it back when read with
                // getLong or getInt.
                cursorCopy.addRow(new String[]{entry_id, entry_bucketId, bucketDisplayName,
                        mimeType, entry_uri, data, entry_count});
            }

            // The provider cursor is closed once it has been copied, and the caller owns the
            // returned MergeCursor and must close it.
            cursor.close();
            return new MergeCursor(new Cursor[]{albumOnSdCardCursor, cursorCopy});

        } else {
            // Current cursor contains single media items, we have to construct the albums.
            Map<Long, Long> folders = new HashMap<>();
            // This set holds buckets that already have a row in the second pass, so only the first
            // item met per bucket is emitted.
            Set<Long> folderAdded = new HashSet<>();

            // The first pass counts items per bucket id, so rows with bucket ids 7, 9 and 7 give
            // {7: 2, 9: 1}.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int index_bucket_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
                long bucketId = cursor.getLong(index_bucket_id);
                // A bucket seen for the first time is treated as zero before one is added.
                folders.put(bucketId, Optional.fromNullable(folders.get(bucketId)).or(0L) + 1);
            }

            MatrixCursor cursorCopy = new MatrixCursor(folderProjection);

            int index_id = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int index_bucket_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            int index_bucket_display_name = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            int index_mime_type = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            int index_data = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

            // The second pass emits one row per bucket, taken from that bucket's newest item,
            // whose id, MIME type, Uri and path stand for the folder.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long bucketId = cursor.getLong(index_bucket_id);
                if (folderAdded.contains(bucketId)) {
                    continue;
                }

                long id = cursor.getLong(index_id);
                String bucketDisplayName = cursor.getString(index_bucket_display_name);
                String mimeType = cursor.getString(index_mime_type);
                Uri uri = toItemUri(cursor, mediaType);
                String data = cursor.getString(index_data);
                // This is the total from the first pass, so bucket 7 in the example above gets
                // "2".
                long count = Optional.fromNullable(folders.get(bucketId)).or(0L);

                String entry_id = Long.toString(id);
                String entry_bucketId = Long.toString(bucketId);
                String entry_uri = uri.toString();
                String entry_count = String.valueOf(count);

                cursorCopy.addRow(new String[]{entry_id, entry_bucketId, bucketDisplayName,
                        mimeType, entry_uri, data, entry_count});

                // The bucket is marked only after its row is added, so later items from the same
                // bucket hit the continue above.
                folderAdded.add(bucketId);
            }

            cursor.close();
            // As in the grouped branch, the item cursor is closed and the merged cursor is handed
            // to the caller to close.
            return new MergeCursor(new Cursor[]{albumOnSdCardCursor, cursorCopy});
        }
    }
}
