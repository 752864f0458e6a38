// Stand-in plumbing for the retired Google Drive Android API: the one result type behind the
// API's result interfaces, handed out as already-finished served PendingResults (their callbacks
// run on the client's looper, as in the real API).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class DriveResult implements DriveApi.DriveContentsResult, DriveApi.MetadataBufferResult,
        DriveFolder.DriveFileResult, DriveResource.MetadataResult {
    private final Status status;
    private final DriveContents contents;
    private final MetadataBuffer metadataBuffer;
    private final Metadata metadata;

    private DriveResult(Status status, DriveContents contents, MetadataBuffer metadataBuffer, Metadata metadata) {
        this.status = status;
        this.contents = contents;
        this.metadataBuffer = metadataBuffer;
        this.metadata = metadata;
    }

    static DriveResult ofContents(DriveContents contents) {
        return new DriveResult(Status.RESULT_SUCCESS, contents, null, null);
    }

    static DriveResult ofBuffer(MetadataBuffer buffer) {
        return new DriveResult(Status.RESULT_SUCCESS, null, buffer, null);
    }

    static DriveResult ofMetadata(Metadata metadata) {
        return new DriveResult(Status.RESULT_SUCCESS, null, null, metadata);
    }

    static DriveResult failed(String message) {
        return new DriveResult(new Status(CommonStatusCodes.ERROR, message), null, null, null);
    }

    /**
     * Hands back a result that is already finished, whereas real Drive calls give results that
     * complete only after the request has run.
     */
    static <R extends Result> PendingResult<R> pending(R result, GoogleApiClient client) {
        return PendingResults.immediatePendingResult(result, client);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public DriveContents getDriveContents() {
        return contents;
    }

    @Override
    public MetadataBuffer getMetadataBuffer() {
        return metadataBuffer;
    }

    @Override
    public Metadata getMetadata() {
        return metadata;
    }
}
