/*
 * Local backups: "Backup Now" copies the database into /TCMS/Backup/LocalBackup as
 * TCMS_<date_time>.db and lists the backups there, newest first; tapping one offers to restore it
 * over the database or to delete it.
 */
package com.mivitra.Backup;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.list_View_Adapter.LocalBackupListModel;
import com.mivitra.list_View_Adapter.LocalBackupListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.PreferencesConstants;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Rows are rebuilt from the backup folder on every change. Because backupsArray holds them in the
 * order shown, a list position in onItemClick indexes it directly.
 */
public class LocalBackupList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate before loadBackups or any click handler reads it. It is the local backup
     * directory under external storage.
     */
    public File folder;
    /**
     * Cleared and refilled by loadBackups. Index i is list row i.
     */
    public ArrayList<LocalBackupListModel> backupsArray = new ArrayList<>();
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the cloud backup layout, and its backup button acts as "Backup Now" here.
        setContentView(R.layout.activity_cloud_backup);
        setTitle("Local Backup");

        folder = new File(Environment.getExternalStorageDirectory() + PreferencesConstants.FileManager.LOCAL_BACKUP);
        // Creates the folder when missing, so folder.list() below normally returns an array. When
        // it already exists, this does nothing.
        folder.mkdirs();
        listView = (ListView) findViewById(R.id.backupListView);
        listView.setOnItemClickListener(this);

        findViewById(R.id.activity_backup_drive_button_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamp runs from the four-digit year down to seconds, so sorting these
                // names as text also sorts them by creation time.
                String name = "TCMS_" + DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".db";
                // The database copy is written to the new path, and the list is then reloaded so
                // the new file appears.
                new DatabaseHelper(LocalBackupList.this).backup(new File(folder, name).toString());
                loadBackups();
            }
        });

        loadBackups();
    }

    public void loadBackups() {
        String[] names = folder.list();
        // list() returns null when the folder is not a readable directory. The empty array then
        // shows an empty list.
        if (names == null) names = new String[0];
        // A reverse text sort puts the latest TCMS_ timestamp first. Any other file names are
        // ordered by their text.
        Arrays.sort(names, Collections.reverseOrder());
        backupsArray.clear();
        // Serial numbers start at 1. The date shown is the file's last-modified time, not the one
        // in its name.
        for (int i = 0; i < names.length; i++) {
            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new File(folder, names[i]).lastModified()).toString();
            backupsArray.add(new LocalBackupListModel(String.valueOf(i + 1), names[i], date));
        }
        listView.setAdapter(new LocalBackupListViewAdapter(this, backupsArray));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The backup is found by the tapped position in backupsArray, which matches the adapter's
        // rows.
        final File file = new File(folder, backupsArray.get(position).getBackupName());

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_backup_restore);
        ((TextView) dialog.findViewById(R.id.dialog_backup_restore_created)).setText(backupsArray.get(position).getBackupDate());
        ((TextView) dialog.findViewById(R.id.dialog_backup_restore_size)).setText(CloudBackupActivity.getSize(file.length()));

        dialog.findViewById(R.id.dialog_backup_restore_button_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The backup's path is handed to DatabaseHelper.importDB. The list is not reloaded
                // because the folder has not changed.
                new DatabaseHelper(LocalBackupList.this).importDB(file.toString());
            }
        });
        dialog.findViewById(R.id.dialog_backup_restore_button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Deleting the file and reloading drops its row and renumbers the rest.
                file.delete();
                loadBackups();
            }
        });
        dialog.findViewById(R.id.dialog_backup_restore_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
