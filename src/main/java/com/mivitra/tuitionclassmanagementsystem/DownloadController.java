/*
 * Downloads a file from the server with the system's DownloadManager into the public Download
 * folder, under the file's own name.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

/**
 * Holds the context needed for the system service and the file's address. Each call to
 * enqueueDownload queues a new download.
 */
public class DownloadController {

    public Context context;
    public String url;

    public DownloadController(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void enqueueDownload() {
        // The last path segment serves as both the notification title and the saved file name; for
        // example, …/files/notes.pdf is saved as Download/notes.pdf.
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(uri.getLastPathSegment())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // This toast appears when the download is queued; the system notification reports when it
        // completes.
        Toast.makeText(context, "Downloading " + uri.getLastPathSegment(), Toast.LENGTH_SHORT).show();
    }
}
