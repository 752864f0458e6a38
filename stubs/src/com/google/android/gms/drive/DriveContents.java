// Stand-in for the retired Google Drive Android API's DriveContents: the bytes of a local Drive
// file (or of new contents), read or written as a plain file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;
    private OutputStream out;

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        try {
            if (out == null) out = new FileOutputStream(file);
            return out;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends writing; the app never closes the stream itself. */
    void commit() throws IOException {
        if (out != null) out.close();
    }

    /** Drops the contents unsaved; new contents' temporary file is removed. */
    public void discard(GoogleApiClient client) {
        try {
            commit();
        } catch (IOException ignored) {
        }
        if (file.getName().endsWith(".contents")) file.delete();
    }
}
