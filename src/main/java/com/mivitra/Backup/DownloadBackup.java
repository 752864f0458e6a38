/*
 * Downloads a cloud backup (a TCMS.zip of the server's BACKUP folder) like DownloadController does
 * any file, and restores it when the system reports the download complete: the zip is unzipped
 * into /TCMS and its DriveBackup/TCMS.db is put over the app's database, as LoginRestoreActivity does.
 */
package com.mivitra.Backup;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.mivitra.tuitionclassmanagementsystem.DownloadController;

import java.io.File;
import java.io.IOException;

public class DownloadBackup extends DownloadController {

    public DownloadBackup(Context context, String url) {
        super(context, url);
    }

    @Override
    public void enqueueDownload() {
        final File zip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
        zip.delete();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                try {
                    ZipCreator creator = new ZipCreator(context);
                    creator.unzip(zip);
                    creator.restoreBackup();
                    zip.delete();
                } catch (IOException e) {
                    Toast.makeText(context, "Downloading Failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        super.enqueueDownload();
    }
}
