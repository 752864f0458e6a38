// Stand-in for the retired Google Drive Android API's DriveFile: a file of the local Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /** Gives the file's contents; the progress listener (only null is passed) is not used. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
        File file = driveId.toFile(client.getContext());
        DriveApi.DriveContentsResult result = file.isFile() ? DriveResult.ofContents(new DriveContents(file))
                : DriveResult.failed("No such Drive file: " + driveId.path);
        return DriveResult.pending(result, client);
    }
}
