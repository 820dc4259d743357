package media;

import com.google.common.base.Objects;

/**
 * Equality covers mediaId, fileName, path and label; albumId is ignored.
 */
public class MediaItem {

  public long mediaId;
  public String fileName;
  public String path;
  public String label;
  public long albumId;

  public MediaItem(long id, String name, String path, String label) {
    mediaId = id;
    fileName = name;
    this.path = path;
    this.label = label;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MediaItem foo = (MediaItem) o;
    return (mediaId == foo.mediaId
        && Objects.equal(fileName, foo.fileName)
        && Objects.equal(path, foo.path)
        && Objects.equal(label, foo.label));
  }

  /**
   * Uses the same four fields as equals, so equal items hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(mediaId, fileName, path, label);
  }
}
