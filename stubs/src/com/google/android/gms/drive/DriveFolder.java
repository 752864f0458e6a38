// Stand-in for the retired Google Drive Android API's DriveFolder: a folder of the local Drive.
// A created file is stored as "<number>_<title>", so files may share a title as on Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Drive, which keeps a new file's MIME type as metadata, createFile here drops the change
 * set's MIME type and stores the file under a numeric prefix before its title.
 */
public class DriveFolder extends DriveResource {
    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        File folder = driveId.toFile(client.getContext());
        DriveFileResult result;
        try {
            contents.commit();
            long number = System.currentTimeMillis();
            File target;
            do {
                target = new File(folder, number++ + "_" + changeSet.title);
            } while (target.exists());
            result = folder.isDirectory() && contents.file.renameTo(target) ? DriveResult.ofMetadata(new Metadata(driveId.child(target.getName()), target))
                    : DriveResult.failed("Could not create " + changeSet.title + " in " + driveId.path);
        } catch (IOException e) {
            result = DriveResult.failed(e.toString());
        }
        return DriveResult.pending(result, client);
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> children = new ArrayList<>();
        File[] files = driveId.toFile(client.getContext()).listFiles();
        if (files != null) {
            for (File file : files) children.add(new Metadata(driveId.child(file.getName()), file));
        }
        return DriveResult.pending(DriveResult.ofBuffer(new MetadataBuffer(query.select(children))), client);
    }

    public interface DriveFileResult extends Result {
    }
}
