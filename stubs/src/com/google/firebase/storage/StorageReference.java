// Stand-in for Firebase Storage's StorageReference: a path in the local bucket folder. putFile
// copies the content behind a Uri there; getDownloadUrl gives the stored file's file:// Uri, or
// fails when nothing was stored at the path. Tasks are the served play-services-tasks ones.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final Context context;
    private final File bucket;
    private final String path;

    StorageReference(Context context, File bucket, String path) {
        this.context = context;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(context, bucket, joined);
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        File file = new File(bucket, path);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException | RuntimeException e) {
            file.delete();
            return Tasks.forException(e);
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(file)));
    }

    public Task<Uri> getDownloadUrl() {
        File file = new File(bucket, path);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
