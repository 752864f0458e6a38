// Stand-in for the retired Google Drive Android API's DriveId: names a file or folder of the local
// Drive by its path under <files folder>/drive ("" is the root, "My Drive"); encodes as
// "DriveId:" + that path.
package com.google.android.gms.drive;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DriveId implements Parcelable {
    private static final String PREFIX = "DriveId:";
    final String path;

    DriveId(String path) {
        this.path = path;
    }

    public static DriveId decodeFromString(String s) {
        if (s == null || !s.startsWith(PREFIX)) throw new IllegalArgumentException("Invalid DriveId: " + s);
        return new DriveId(s.substring(PREFIX.length()));
    }

    /**
     * Gives the prefix followed by the plain folder path, so the string shows where the resource
     * lies, while the real API's encoded ids carry no path.
     */
    public String encodeToString() {
        return PREFIX + path;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    static File root(Context context) {
        File root = new File(context.getFilesDir(), "drive");
        root.mkdirs();
        return root;
    }

    File toFile(Context context) {
        return new File(root(context), path);
    }

    DriveId child(String name) {
        return new DriveId(path.isEmpty() ? name : path + "/" + name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
