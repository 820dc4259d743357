/*
 * Maps a MediaType to its MediaStore collection and queries the images and videos of one bucket.
 * getContentUri serves callers that want the per-type table. queryBucket filters the shared Files
 * table by media_type and bucket_id, so a single query can return images and videos together.
 */
package media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import model.MediaType;

public abstract class MediaUris {

  /**
   * Built once; queryBucket uses it for every query.
   */
  private static final Uri externalFilesUri = MediaStore.Files.getContentUri("external");

  public static Uri getContentUri(MediaType mediaType) {
    if (mediaType == MediaType.PHOTO) {
      return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    } else if (mediaType == MediaType.VIDEO) {
      return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    } else if (mediaType == MediaType.AUDIO) {
      return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    } else {
      // TEXT and UNKNOWN fall back to the whole external Files collection.
      return MediaStore.Files.getContentUri("external");
    }
  }

  /**
   * Always queries the Files table, whatever getContentUri would return. media_type 1 is images and 3 is
   * video; any type other than PHOTO or VIDEO, AUDIO included, matches both. Results are newest
   * first by datetaken, and a null projection returns all columns.
   */
  public static Cursor queryBucket(
      Context context, String bucketId, MediaType mediaType) {
    String selection;
    String[] selectionArgs;
    if (mediaType == MediaType.PHOTO) {
      // Example: PHOTO with bucket b gives this selection with the args {MEDIA_TYPE_IMAGE, b}.
      selection = "media_type=? AND bucket_id=?";
      selectionArgs = new String[2];
      selectionArgs[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
      selectionArgs[1] = bucketId;
    } else if (mediaType == MediaType.VIDEO) {
      selection = "media_type=? AND bucket_id=?";
      selectionArgs = new String[2];
      selectionArgs[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
      selectionArgs[1] = bucketId;
    } else {
      // Three placeholders match the three args: image type, video type, then the bucket.
      selection = "(media_type=? OR media_type=?) AND bucket_id=?";
      selectionArgs = new String[3];
      selectionArgs[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
      selectionArgs[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
      selectionArgs[2] = bucketId;
    }
    // The values go in as selection args rather than into the selection string, so a bucket id
    // needs no quoting. The query may return null, which MediaFileViewModel turns into an error.
    return context.getContentResolver().query(
        externalFilesUri, null, selection, selectionArgs, "datetaken DESC");
  }
}
