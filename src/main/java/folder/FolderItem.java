/*
 * Holds one media folder's id, name, bucket id, item count, cover Uri and SD-card flag in final
 * fields, compared by value and carried through a Parcel. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, because the Parcel is read back by
 * position.
 */
package folder;

import com.google.common.base.Objects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media folder with its cover, item count and storage location.
 */
public class FolderItem implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances, and it hands each Parcel to
     * the private constructor.
     */
    public static final Parcelable.Creator<FolderItem> CREATOR =
            new Parcelable.Creator<FolderItem>() {
                @Override
                public FolderItem createFromParcel(Parcel in) {
                    return new FolderItem(in);
                }

                @Override
                public FolderItem[] newArray(int size) {
                    return new FolderItem[size];
                }
            };

    public final long folderId;
    public final String name;
    public final String bucketId;
    public final int itemCount;
    public final Uri coverUri;
    public final boolean onSdCard;

    public FolderItem(long folderId, String name, String bucketId, int itemCount, Uri coverUri, boolean onSdCard) {
        this.folderId = folderId;
        this.name = name;
        this.bucketId = bucketId;
        this.itemCount = itemCount;
        this.coverUri = coverUri;
        this.onSdCard = onSdCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) return false;

        // Comparing classes rather than using instanceof makes any subclass instance unequal to a
        // FolderItem.
        if (getClass() != obj.getClass()) return false;

        FolderItem v = (FolderItem) obj;

        // Objects.equal lets two null names, bucket ids or cover URIs count as equal. hashCode
        // covers the same six fields, so equal items hash alike.
        return (this.folderId == v.folderId)
                && (this.itemCount == v.itemCount)
                && (this.onSdCard == v.onSdCard)
                && Objects.equal(this.name, v.name)
                && Objects.equal(this.bucketId, v.bucketId)
                && Objects.equal(this.coverUri, v.coverUri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(folderId, name, bucketId, itemCount, coverUri, onSdCard);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(folderId);
        dest.writeString(name);
        dest.writeString(bucketId);
        dest.writeInt(itemCount);
        dest.writeParcelable(coverUri, flags);
        // The flag is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (onSdCard ? 1 : 0));
    }

    private FolderItem(Parcel in) {
        folderId = in.readLong();
        name = in.readString();
        bucketId = in.readString();
        itemCount = in.readInt();
        // The Uri class loader lets the Parcel re-create the Uri, and a null coverUri comes back
        // as null.
        coverUri = in.readParcelable(Uri.class.getClassLoader());
        onSdCard = in.readByte() != 0;
    }
}
