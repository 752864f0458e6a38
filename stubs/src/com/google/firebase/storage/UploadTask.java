// Stand-in for Firebase Storage's UploadTask: here only its TaskSnapshot; StorageReference.putFile
// returns a served Task<UploadTask.TaskSnapshot> (the app only chains listeners on it).
package com.google.firebase.storage;

import android.net.Uri;

public final class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        private final Uri uploadSessionUri;

        TaskSnapshot(Uri uploadSessionUri) {
            this.uploadSessionUri = uploadSessionUri;
        }

        /** The stand-in's upload has no resumable session: this is the stored file's Uri. */
        public Uri getUploadSessionUri() {
            return uploadSessionUri;
        }
    }
}
