package media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import model.MediaType;

public abstract class MediaUris {

  private static final Uri externalFilesUri = MediaStore.Files.getContentUri("external");

  public static Uri getContentUri(MediaType mediaType) {
    if (mediaType == MediaType.PHOTO) {
      return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    } else if (mediaType == MediaType.VIDEO) {
      return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    } else if (mediaType == MediaType.AUDIO) {
      return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    } else {
      return MediaStore.Files.getContentUri("external");
    }
  }

  /**
   * Always queries the Files table, whatever uriFor would return. media_type 1 is images and 3 is
   * video; any type other than PHOTO or VIDEO, AUDIO included, matches both. Results are newest
   * first by datetaken, and a null projection returns all columns.
   */
  public static Cursor queryBucket(
      Context context, String bucketId, MediaType mediaType) {
    String str;
    String[] strArr;
    String str2;
    if (mediaType == MediaType.PHOTO) {
      str2 = "media_type=? AND bucket_id=?";
      strArr = new String[2];
      strArr[0] = String.valueOf(1);
      strArr[1] = bucketId;
    } else if (mediaType == MediaType.VIDEO) {
      str = "media_type=? AND bucket_id=?";
      strArr = new String[2];
      strArr[0] = String.valueOf(3);
      strArr[1] = bucketId;
      str2 = str;
    } else {
      str = "(media_type=? OR media_type=?) AND bucket_id=?";
      strArr = new String[3];
      strArr[0] = String.valueOf(1);
      strArr[1] = String.valueOf(3);
      strArr[2] = bucketId;
      str2 = str;
    }
    return context.getContentResolver().query(
        externalFilesUri, null, str2, strArr, "datetaken DESC");
  }
}
