/*
 * Backs up the app's data to a user-chosen Google Drive folder and restores it from there.
 * onCreate builds a GoogleDriveBackup, starts it, reads the encoded folder DriveId from
 * preferences and, when one is set, shows the folder title and lists the non-empty TCMS.zip files
 * in it. A backup runs LongOperation, which zips the data through ZipCreator and passes the zip
 * path to uploadToDrive; Drive callbacks and a worker thread then copy the file into new Drive
 * contents and create TCMS.zip in the folder. A restore downloads a Drive file to external
 * storage, unzips it and calls restoreBackup. Folder choices return through onActivityResult and
 * are written to two preference files.
 */
package com.mivitra.Backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.firebase.crash.FirebaseCrash;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.list_View_Adapter.BackupAdapter;
import com.mivitra.list_View_Adapter.TcmsBackup;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("all")
public class BackupActivity extends AppCompatActivity {
    public static final String TAG = "tcms_drive_backup";
    /**
     * Key under which the encoded folder DriveId is stored in this activity's own preferences; an
     * empty string means no folder is chosen.
     */
    public static final String BACKUP_FOLDER_KEY = "backup_folder";
    /**
     * Request code for the folder picker launched from the backup path; its result saves the
     * folder and asks the user to press backup again.
     */
    public static final int REQUEST_CODE_PICKER = 2;
    /**
     * Request code for the picker launched by tapping the folder row; its result saves the folder
     * and restarts the activity.
     */
    public static final int REQUEST_CODE_PICKER_FOLDER = 4;
    public Backup backup;
    public GoogleApiClient mGoogleApiClient;
    public SharedPreferences sharedPref, appPreferences;
    /**
     * Starts as the database path from DatabaseHelper and is replaced by the zip path in
     * LongOperation before the upload reads it.
     */
    public String backupPath = "";
    /**
     * Encoded DriveId string of the chosen folder, read once in onCreate; empty when none is
     * stored.
     */
    public String backupFolder;
    public TextView folderTextView, selectFolderTV;
    public ListView backupListView;
    /**
     * Temporary zip for the current upload or download; success, error and restore paths delete it
     * once it is no longer needed.
     */
    public File backupFile;
    /**
     * Cached picker IntentSender; the REQUEST_CODE_PICKER result clears it, and the folder-row
     * path always rebuilds it.
     */
    public IntentSender intentPicker;

    /**
     * Picker limited to the Drive folder MIME type, so the user can only select a folder, whose
     * DriveId comes back in onActivityResult.
     */
    private IntentSender buildIntent(){
        return Drive.DriveApi
                .newOpenFileActivityBuilder()
                .setMimeType(new String[]{"application/vnd.google-apps.folder"})
                .build(mGoogleApiClient);
    }

    /**
     * Every menu item, the Up arrow included, just finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        BackupActivity.this.finish();
        return true;
    }

    public void connectClient() {
        backup.start();
    }

    public void disconnectClient() {
        backup.stop();
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_gdrive_backup);
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        appPreferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Google Drive Backup");

        // The database path is the default upload source until LongOperation swaps in the zip
        // path.
        DatabaseHelper mHelper = new DatabaseHelper(this);
        backupPath = mHelper.getDatabasePath();

        backup = new GoogleDriveBackup();
        backup.init(this);
        // The client is read from the backup helper only after init and start have run on it.
        connectClient();
        mGoogleApiClient = backup.getClient();

        final Button backupButton = (Button) findViewById(R.id.activity_backup_drive_button_backup);
        final TextView manageDriveMenuText = (TextView) findViewById(R.id.activity_backup_drive_button_manage_drive);

        folderTextView = (TextView) findViewById(R.id.activity_backup_drive_textview_folder);
        selectFolderTV = (TextView) findViewById(R.id.selectFolderTV);
        LinearLayout folderLinearLayout = (LinearLayout) findViewById(R.id.activity_backup_drive_button_folder);
        backupListView = (ListView) findViewById(R.id.backupListView);

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backup needs a stored folder; with an empty folder string only a toast is shown
                // and nothing is uploaded.
                if(TextUtils.isEmpty(getBackupFolder()))
                    Toast.makeText(getApplicationContext(),"Please Select Backup Folder First",Toast.LENGTH_LONG).show();
                else
                    openFolderPicker(true);
            }
        });

        folderLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolderPicker(false);
            }
        });

        manageDriveMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes a stored folder; the view is made visible below only when the folder
                // string is non-empty.
                openDriveFile(DriveId.decodeFromString(getBackupFolder()));
            }
        });


        // Whatever is stored, even an empty string, is mirrored into the shared app preferences
        // under "backup_folder_drive" on every start.
        backupFolder = sharedPref.getString(BACKUP_FOLDER_KEY, "");
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString("backup_folder_drive",backupFolder);
        editor.commit();
        if (!backupFolder.equals("")) {
            setBackupFolderTitle(DriveId.decodeFromString(backupFolder));
            manageDriveMenuText.setVisibility(View.VISIBLE);
        }
        if(!backupFolder.equals(""))
            getBackupsFromDrive(DriveId.decodeFromString(backupFolder).asDriveFolder());
    }

    /**
     * Lists backups in the folder: children titled TCMS.zip that are not trashed, newest
     * modification first. Results replace the list adapter.
     */
    private void getBackupsFromDrive(DriveFolder folder){
        final Activity activity = BackupActivity.this;

        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.MODIFIED_DATE).build();

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "TCMS.zip"))
                .addFilter(Filters.eq(SearchableField.TRASHED, false))
                .setSortOrder(sortOrder)
                .build();

        folder.queryChildren(mGoogleApiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
            // Each call builds a new callback and so a fresh list; repeated calls, such as after a
            // delete, do not pile up old entries.
            ArrayList<TcmsBackup> backupsArray = new ArrayList<>();
            @Override
            public void onResult(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
                MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
                int count = metadataBuffer.getCount();
                for(int i=0; i<count; ++i){
                    Metadata metadata = metadataBuffer.get(i);
                    DriveId driveId = metadata.getDriveId();
                    Date date = metadata.getModifiedDate();
                    long size = metadata.getFileSize();

                    // Zero-byte entries are skipped, so an empty or failed upload named TCMS.zip
                    // does not show up as a restorable backup.
                    if(size>0)
                        backupsArray.add(new TcmsBackup(driveId, date, size));
                }
                // The buffer is released once the needed fields have been read out of each entry,
                // before the adapter is built.
                metadataBuffer.release();
                backupListView.setAdapter(new BackupAdapter(activity,R.layout.activity_backup_drive_restore_item, backupsArray));
            }
        });
    }


    /**
     * linkTrue is the backup path: with no folder stored it opens the picker under
     * REQUEST_CODE_PICKER, otherwise it starts LongOperation. False is the change-folder path,
     * which always opens a fresh picker under REQUEST_CODE_PICKER_FOLDER. In both picker cases
     * nothing happens while the client is null or not connected.
     */
    private void openFolderPicker(boolean linkTrue){
        if(linkTrue) {
            if (TextUtils.isEmpty(getBackupFolder())) {
                try {
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        if (intentPicker == null)
                            intentPicker = buildIntent();
                        startIntentSenderForResult(intentPicker, REQUEST_CODE_PICKER, null, 0, 0, 0);
                    }
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Unable to send intent", e);
                    showErrorDialog(e.toString());
                }
            } else {
                new LongOperation().execute();
            }
        }else{
            try {
                // Cleared first so the change-folder path never reuses a sender built earlier.
                intentPicker = null;
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    if (intentPicker == null)
                        intentPicker = buildIntent();
                    startIntentSenderForResult(intentPicker, REQUEST_CODE_PICKER_FOLDER, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Unable to send intent", e);
                showErrorDialog(e.toString());
            }
        }
    }

    /**
     * Creates new Drive contents, copies the file at backupPath into them on a worker thread, then
     * creates TCMS.zip in the given folder. A null id does nothing. Every failure and the success
     * path finish the activity except the contents-creation failure, which only logs.
     */
    private void uploadToDrive(DriveId bloop){
        if(bloop != null){
            final DriveFolder folder = bloop.asDriveFolder();

            Drive.DriveApi.newDriveContents(getGoogleApiClient())
                    .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                        @Override
                        public void onResult(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                            if (!driveContentsResult.getStatus().isSuccess()) {
                                Log.e(TAG, "Error while trying to create new file contents");
                                showError("");
                                return;
                            }
                            final DriveContents driveContents = driveContentsResult.getDriveContents();
                            //Inside the new thread, read file into driveContents
                            new Thread() {
                                @Override
                                public void run() {
                                    OutputStream outputStream = driveContents.getOutputStream();
                                    FileInputStream in = null;
                                    try {
                                        in = new FileInputStream(new File(backupPath));
                                    } catch (FileNotFoundException e) {
                                        reportToFirebase(e,"Error uploading backup from drive, file not found");
                                        showError("Error uploading backup from drive, file not found");
                                        e.printStackTrace();
                                        // Unused contents are discarded before finishing so they
                                        // are not left open on the client.
                                        driveContents.discard(getGoogleApiClient());
                                        BackupActivity.this.finish();
                                        return;
                                    }
                                    byte[] buf = new byte[1024];
                                    int bytesRead;
                                    if (in != null) {
                                        try {
                                            // read returns -1 at end of file and, with a non-empty
                                            // buffer, never 0, so "> 0" ends the copy exactly at
                                            // end of stream; a 2500-byte file is written as 1024,
                                            // 1024, then 452 bytes.
                                            while ((bytesRead = in.read(buf)) > 0) {
                                                outputStream.write(buf, 0, bytesRead);
                                            }
                                        } catch (IOException e) {
                                            showError(e.toString());
                                            e.printStackTrace();
                                            driveContents.discard(getGoogleApiClient());
                                            BackupActivity.this.finish();
                                            return;
                                        } finally {
                                            // The local stream is closed on both the success and
                                            // the IOException path; the Drive output stream is
                                            // handed to createFile still open.
                                            safeCloseClosable(in);
                                        }
                                    }
                                    // Always titled TCMS.zip, which is the name
                                    // getBackupsFromDrive searches for.
                                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                            .setTitle("TCMS.zip")
                                            .setMimeType("application/zip").build();
                                    folder.createFile(getGoogleApiClient(), metadataChangeSet, driveContents)
                                            .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                                                @Override
                                                public void onResult(@NonNull DriveFolder.DriveFileResult result) {
                                                    if (!result.getStatus().isSuccess()) {
                                                        Log.d(TAG, "Error while trying to create the file");
                                                        showError("Error while trying to create the file");
                                                        BackupActivity.this.finish();
                                                        return;
                                                    }
                                                    showSuccess();
                                                    BackupActivity.this.finish();
                                                }
                                            });

                                }
                            }.start();
                        }
                    });
        }
    }

    /**
     * Zips the data and starts the upload in the background behind a non-cancelable progress
     * dialog. doInBackground returns once the upload is started, so the dialog closes before the
     * Drive callbacks finish.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog;
        @Override
        public String doInBackground(String... params) {
            ZipCreator zipCreator = new ZipCreator(BackupActivity.this);
            // The returned zip path becomes both backupPath, read by uploadToDrive, and
            // backupFile, deleted by the success and error handlers.
            backupPath = zipCreator.ZipFile();
            backupFile = new File(backupPath);
            startUpload(DriveId.decodeFromString(getBackupFolder()));
            return "Executed";
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackupActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the folder's metadata and opens its alternate link with ACTION_VIEW; any exception
     * while parsing the link or starting the activity ends in a toast.
     */
    private void openOnDrive(DriveId driveId){
        driveId.asDriveFolder().getMetadata(mGoogleApiClient).setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
            @Override
            public void onResult(@NonNull DriveResource.MetadataResult result) {
                if(!result.getStatus().isSuccess()){
                    showError("");
                    return;
                }
                try {
                    String link = result.getMetadata().getAlternateLink();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                }catch(Exception e){
                    Toast.makeText(getApplicationContext(),"Unable to open the folder on Drive",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_CODE_PICKER:
                intentPicker = null;
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen folder as a DriveId extra; it is stored in
                    // encoded string form.
                    DriveId driveId = data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
                    String id = driveId.encodeToString();
                    saveBackupFolder(id);
                    Toast.makeText(getApplicationContext(),"Please Click On Backup Now",Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_CODE_PICKER_FOLDER:
                if(resultCode == Activity.RESULT_OK){
                    DriveId driveId = data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
                    String id = driveId.encodeToString();
                    saveBackupFolder(id);
                    // Restarting with the same intent reruns onCreate, which reloads the folder
                    // title, the backup list and the backupFolder field from the new preference
                    // value.
                    Intent refresh = getIntent();
                    finish();
                    startActivity(refresh);
                }
                break;
            // A picked file under request code 3 is downloaded and restored; the activity finishes
            // right after the download is requested, whatever the result.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
                    DriveFile file = driveId.asDriveFile();
                    downloadFromDrive(file);
                }else {
                    showErrorDialog("");
                }
                finish();
                break;
            case 1:
                // Request code 1 with RESULT_OK starts the backup helper again.
                if (resultCode == RESULT_OK) {
                    backup.start();
                }
                break;
        }
    }

    /**
     * Writes the id to both preference files: commit writes the shared app file synchronously,
     * apply writes the activity's own file in the background.
     */
    private void saveBackupFolder(String id){
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString("backup_folder_drive",id);
        editor.commit();
        editor = sharedPref.edit();
        editor.putString(BACKUP_FOLDER_KEY, id);
        editor.apply();
    }

    /**
     * Asynchronously fetches folder metadata and puts its title in the folder label; on failure
     * the labels stay as they were.
     */
    private void setBackupFolderTitle(DriveId driveId) {
        driveId.asDriveFolder().getMetadata(mGoogleApiClient).setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
            @Override
            public void onResult(@NonNull DriveResource.MetadataResult result) {
                if (!result.getStatus().isSuccess()) {
                    showError("");
                    return;
                }
                Metadata metadata = result.getMetadata();
                getFolderTextView().setText(metadata.getTitle());
                getSelectFolderTextView().setText("Selected Folder");
            }
        });
    }

    private void startUpload(DriveId folderId){
        uploadToDrive(folderId);
    }

    /**
     * Reloads the list from backupFolder after the delete call returns, whether or not the delete
     * succeeded.
     */
    public void deleteFromDrive(DriveFile file) {
        file.delete(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                getBackupsFromDrive(DriveId.decodeFromString(backupFolder).asDriveFolder());
            }
        });
    }

    /**
     * Opens the Drive file read-only, copies it to TCMS_RESTORE.zip in external storage with a
     * 4096-byte buffer, then unzips it, runs restoreBackup and deletes the zip. Each failure
     * toasts and finishes before any restore runs, so a partly downloaded file is never unzipped.
     */
    public void downloadFromDrive(DriveFile file) {
        Toast.makeText(getApplicationContext(),"It will take some time. please wait...", Toast.LENGTH_LONG).show();
        file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                        // DriveContents object contains pointers
                        // to the actual byte stream
                        if (!result.getStatus().isSuccess()) {
                            showError("");
                            return;
                        }


                        DriveContents contents = result.getDriveContents();
                        InputStream in = contents.getInputStream();
                        FileOutputStream outputStream = null;
                        try {
                            backupFile = new File(Environment.getExternalStorageDirectory() + "/TCMS_RESTORE.zip");
                            File file = new File(backupFile.toString());
                            outputStream = new FileOutputStream(file);
                            byte[] buffer = new byte[4096];
                            int ret;
                            // Loops until read returns -1, the end-of-stream marker, writing only
                            // the ret bytes actually read each pass.
                            while ((ret = in.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, ret);
                            }
                            outputStream.flush();
                        } catch (FileNotFoundException e) {
                            reportToFirebase(e,"Error downloading backup from drive, file not found");
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Error restoring backup", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        } catch (Exception e) {
                            reportToFirebase(e,"Error downloading backup from drive");
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Error restoring backup", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        } finally {
                            safeCloseClosable(in);
                            // outputStream stays null if the FileOutputStream constructor threw,
                            // so it is only closed when it was opened.
                            if (outputStream != null) safeCloseClosable(outputStream);
                        }
                        try {
                            ZipCreator zipCreator = new ZipCreator(BackupActivity.this);
                            zipCreator.unzip(backupFile);
                            zipCreator.restoreBackup();
                            backupFile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Error restoring backup", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }

                        Toast.makeText(getApplicationContext(),"Backup Restored Successfully", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    /**
     * Returns the value read in onCreate; saveBackupFolder updates only the preferences, not this
     * field.
     */
    private String getBackupFolder(){
        return backupFolder;
    }
    private GoogleApiClient getGoogleApiClient(){
        return mGoogleApiClient;
    }

    private TextView getFolderTextView(){
        return folderTextView;
    }

    private TextView getSelectFolderTextView(){
        return selectFolderTV;
    }

    private void openDriveFile(DriveId driveId){
        openOnDrive(driveId);
    }

    private void showError(String error) {
        showErrorDialog(error);
    }

    private void showSuccess(){
        showSuccessDialog();
    }

    /**
     * Logs the message and deletes any temporary zip; no dialog is displayed. It may run on the
     * upload worker thread, which is why it touches no views.
     */
    private void showErrorDialog(String errorCode) {
        Log.i("Error", errorCode);
        if(backupFile != null && backupFile.exists()) backupFile.delete();
    }

    /**
     * The toast must be shown from the UI thread because upload callbacks can arrive off it;
     * backupFile is assumed set, as LongOperation sets it before uploading.
     */
    private void showSuccessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),"Database successfully backed up to Drive",Toast.LENGTH_SHORT).show();
                if(backupFile.exists()){backupFile.delete();}
            }
        });
    }

    /**
     * Close failures are logged and reported rather than thrown, so cleanup in finally blocks
     * cannot replace an earlier exception. The report text mentions download even when called from
     * the upload path.
     */
    private void safeCloseClosable(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            reportToFirebase(e,"Error downloading backup from drive, IO Exception");
            e.printStackTrace();
        }
    }

    /**
     * Logs the message to Firebase Crash first, so it is attached when the exception is reported.
     */
    private void reportToFirebase(Exception e, String errorMsg) {
        FirebaseCrash.log(errorMsg);
        FirebaseCrash.report(e);
    }
}
