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

    public VaultFile(String name, String path, MediaType type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    protected VaultFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        type = MediaType.valueOf(in.readString());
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(type.name());
    }
}
