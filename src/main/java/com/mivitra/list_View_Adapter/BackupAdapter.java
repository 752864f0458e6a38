/*
 * Shows Drive backup entries as rows of modified date and formatted size, and turns a tap on a row
 * into a dialog offering restore, delete or cancel. Each row's click listener captures that
 * entry's DriveId and display strings and builds a fresh Dialog on every tap. Restore and delete
 * are handed to the hosting BackupActivity through downloadFromDrive and deleteFromDrive. Those
 * calls cast the stored context to BackupActivity, so the adapter must be constructed with that
 * activity as its context, or a tap throws ClassCastException.
 */
package com.mivitra.list_View_Adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.drive.DriveId;
import com.mivitra.Backup.BackupActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.List;

public class BackupAdapter extends ArrayAdapter<TcmsBackup> {

    public BackupAdapter(Context context, int resId, List<TcmsBackup> objects) {
        super(context, resId, objects);
        this.context = context;
    }
    /**
     * Kept alongside ArrayAdapter's own context; the dialog and both activity casts read it
     * through contextOf.
     */
    public Context context;

    public static Context contextOf(BackupAdapter adapter) {
        return adapter.context;
    }

    @Override @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled. A new row is inflated against the parent for its layout params but is
        // not attached; a reused row has its texts and click listener overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.activity_backup_drive_restore_item, parent, false);
        }

        final TcmsBackup item = getItem(position);

        // A null item leaves a recycled row showing the text and listener it had before.
        if (item != null) {
            final DriveId driveId = item.getDriveId();
            final String dateText = MyFunctions.formatDate(item.getModifiedDate(),context);
            // The byte count becomes a short human-readable size string for the context's locale,
            // shown both in the row and in the dialog.
            final String sizeText = Formatter.formatFileSize(getContext(), item.getBackupSize());

            TextView timeView = convertView.findViewById(R.id.item_history_time);
            TextView typeView = convertView.findViewById(R.id.item_history_type);
            timeView.setText(dateText);
            typeView.setText(sizeText);

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View x) {
                    final Dialog dialog = new Dialog(contextOf(BackupAdapter.this));
                    dialog.setContentView(R.layout.dialog_backup_restore);

                    final TextView  createdLabel    = dialog.findViewById(R.id.dialog_backup_restore_created);
                    final TextView  sizeLabel       = dialog.findViewById(R.id.dialog_backup_restore_size);
                    final Button    restoreButton   = dialog.findViewById(R.id.dialog_backup_restore_button_restore);
                    final Button    cancelButton    = dialog.findViewById(R.id.dialog_backup_restore_button_cancel);
                    final Button    deleteButton    = dialog.findViewById(R.id.dialog_backup_restore_button_delete);

                    createdLabel.setText(dateText);
                    sizeLabel.setText(sizeText);

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Let the hosting BackupActivity delete the file from Drive
                            ((BackupActivity)contextOf(BackupAdapter.this)).
                                    deleteFromDrive(driveId.asDriveFile());
                            // The dialog closes as soon as the delete request is handed off; this
                            // code does not wait for the outcome of deleteFromDrive.
                            dialog.dismiss();
                        }
                    });
                    // Restore leaves the dialog open and disables restore and delete, so further
                    // taps cannot start a second download or a delete while one runs. Cancel stays
                    // usable to close it.
                    restoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Disable the buttons while the download runs
                            restoreButton.setEnabled(false);
                            deleteButton.setEnabled(false);

                            // Let the hosting BackupActivity download the file from Drive
                            ((BackupActivity)contextOf(BackupAdapter.this))
                                    .downloadFromDrive(driveId.asDriveFile());
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

        return convertView;
    }

}
