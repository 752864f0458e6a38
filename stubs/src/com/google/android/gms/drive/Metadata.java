// Stand-in for the retired Google Drive Android API's Metadata: what the local Drive knows of a
// file or folder, read from the file system.
package com.google.android.gms.drive;

import android.net.Uri;

import java.io.File;
import java.util.Date;

public class Metadata {
    private final DriveId driveId;
    private final File file;

    Metadata(DriveId driveId, File file) {
        this.driveId = driveId;
        this.file = file;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Files are stored as "<number>_<title>" (see DriveFolder); the root is "My Drive". */
    public String getTitle() {
        if (driveId.path.isEmpty()) return "My Drive";
        return file.isDirectory() ? file.getName() : file.getName().replaceFirst("^\\d+_", "");
    }

    public long getFileSize() {
        return file.isFile() ? file.length() : 0;
    }

    public Date getModifiedDate() {
        return new Date(file.lastModified());
    }

    public String getAlternateLink() {
        return Uri.fromFile(file).toString();
    }
}
