// Stand-in for Firebase Storage's FirebaseStorage: the "bucket" is the folder firebase-storage in
// the app's files folder, so uploads stay on this device.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    /** Like the real SDK it needs no Context: it takes the running application's. */
    public static FirebaseStorage getInstance() {
        try {
            return new FirebaseStorage((Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public StorageReference getReference() {
        return new StorageReference(context, new File(context.getFilesDir(), "firebase-storage"), "");
    }
}
