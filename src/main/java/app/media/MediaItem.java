package app.media;

import objects.ValueUtils;

/**
 * Equality covers mediaId, fileName, path and label; timestamp is ignored.
 */
public class MediaItem {

  public long mediaId;
  public String fileName;
  public String path;
  public String label;
  public long timestamp;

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
        && ValueUtils.equal(fileName, foo.fileName)
        && ValueUtils.equal(path, foo.path)
        && ValueUtils.equal(label, foo.label));
  }

  /**
   * Uses the same four fields as equals, so equal items hash alike.
   */
  @Override
  public int hashCode() {
    return ValueUtils.hash(mediaId, fileName, path, label);
  }
}
