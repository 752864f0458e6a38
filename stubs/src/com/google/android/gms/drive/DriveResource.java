// Stand-in for the retired Google Drive Android API's DriveResource: what files and folders of the
// local Drive share, their metadata and deletion (deleting removes at once; there is no trash).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public abstract class DriveResource {
    final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        File file = driveId.toFile(client.getContext());
        MetadataResult result = file.exists() ? DriveResult.ofMetadata(new Metadata(driveId, file))
                : DriveResult.failed("No such Drive resource: " + driveId.path);
        return DriveResult.pending(result, client);
    }

    /** The root and non-empty folders are not deleted. */
    public PendingResult<Status> delete(GoogleApiClient client) {
        boolean deleted = !driveId.path.isEmpty() && driveId.toFile(client.getContext()).delete();
        return PendingResults.immediatePendingResult(deleted ? Status.RESULT_SUCCESS
                : new Status(CommonStatusCodes.ERROR, "Could not delete " + driveId.path), client);
    }

    public interface MetadataResult extends Result {
        Metadata getMetadata();
    }
}
