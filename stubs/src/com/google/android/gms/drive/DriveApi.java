// Stand-in for the retired Google Drive Android API's DriveApi: new contents to fill before
// DriveFolder.createFile, and the folder/file picker (OpenFileActivity).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.File;
import java.io.IOException;

public class DriveApi {
    DriveApi() {
    }

    /** The contents are a new file in the app's files folder, moved into the Drive by createFile. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        DriveContentsResult result;
        try {
            result = DriveResult.ofContents(new DriveContents(File.createTempFile("drive", ".contents", client.getContext().getFilesDir())));
        } catch (IOException e) {
            result = DriveResult.failed(e.toString());
        }
        return DriveResult.pending(result, client);
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}
