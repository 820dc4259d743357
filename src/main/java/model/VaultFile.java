/*
 * An immutable description of a vault file or folder, which can cross Intents as a Parcelable. The
 * short constructor makes a plain file with no subtitle and no children. writeToParcel and the
 * Parcel constructor must handle the same six fields in the same order, so adding a field means
 * changing both.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of the open vault folder.
 */
public class VaultFile implements Parcelable {
    public final String name;
    public final String path;
    public final MediaType type;
    /**
     * The size of a file, or "n files" for a folder.
     */
    public final String subtitle;
    public final boolean isFolder;
    public final int childCount;

    public VaultFile(String name, String path, MediaType type) {
        this(name, path, null, type, false, 0);
    }

    public VaultFile(String name, String path, String subtitle, MediaType type, boolean isFolder, int childCount) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.subtitle = subtitle;
        this.isFolder = isFolder;
        this.childCount = childCount;
    }

    protected VaultFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        type = MediaType.valueOf(in.readString());
        subtitle = in.readString();
        // The boolean travels as the int 1 or 0.
        isFolder = in.readInt() == 1;
        childCount = in.readInt();
    }

    public static final Creator<VaultFile> CREATOR = new Creator<VaultFile>() {
        @Override
        public VaultFile createFromParcel(Parcel in) {
            return new VaultFile(in);
        }

        @Override
        public VaultFile[] newArray(int size) {
            return new VaultFile[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        // type.name() requires a non-null type when parcelling; the reader rebuilds the type with
        // valueOf.
        dest.writeString(type.name());
        dest.writeString(subtitle);
        dest.writeInt(isFolder ? 1 : 0);
        dest.writeInt(childCount);
    }
}
