/*
 * Lists the signed-in user's cloud backups so that one can be downloaded and restored, or lets the
 * user skip restoring and go on to the main menu. On start, LoadCache fills the list from a JSON
 * reply cached in preferences and then always runs GetBackupFolder, which fetches the list again,
 * caches it and repopulates the list. If that fetch leaves the list empty, the activity opens
 * MainMenu. Tapping a row opens RestoreAlert, which sets url and calls enqueueDownload.
 * enqueueDownload registers a completion receiver and then queues the zip with DownloadManager. On
 * success the receiver unzips the file and imports the database with ZipCreator, sets the
 * "my_account_session" flag and opens MainMenu.
 */
package com.mivitra.Backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.CloudBackupListModel;
import com.mivitra.list_View_Adapter.CloudBackupListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own row-click listener, and onCreate registers it on the list.
 */
public class LoginRestoreActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public SharedPreferences preferences;
    public ListView backupListView;
    /**
     * url is set only by the restore button in RestoreAlert, just before enqueueDownload reads it.
     * backupFolderJson holds the last line of the server reply, and that line is what gets cached.
     */
    public String url,backupFolderJson = "";
    public ProgressDialog pDialog;
    /**
     * Written by both LoadCache and onPostExecute from the "response" field of the same JSON
     * shape.
     */
    public boolean responseSuccess;
    public CloudBackupListViewAdapter listAdapter;
    public ArrayList<CloudBackupListModel> backupsArray = new ArrayList<>();
    /**
     * The id returned by enqueue. The receiver queries DownloadManager by this id, so it reads the
     * row of the most recently queued download.
     */
    public long downloadId;
    public DownloadManager downloadManager;
    /**
     * At most one receiver is registered at a time: showInstallOption unregisters the previous one
     * before creating another, and onDestroy unregisters the last one.
     */
    public BroadcastReceiver onComplete;
    public static final String PROVIDER_PATH = ".provider";
    public static final String FILE_BASE_PATH = "file://";
    public static final String MIME_TYPE = "application/vnd.android.package-archive";
    public static final String FILE_NAME = "TCMS.apk";
    public static final String APP_INSTALL_PATH = "\"application/vnd.android.package-archive\"";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       setContentView(R.layout.activity_login_restore);

        // This same preferences file holds user_code, date_format, the backup list cache and the
        // session flag.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cloud Restore");

        Button btnBackup = findViewById(R.id.activity_backup_drive_button_backup);
        backupListView = findViewById(R.id.backupListView);
        listAdapter = new CloudBackupListViewAdapter(LoginRestoreActivity.this, backupsArray);
        backupListView.setAdapter(listAdapter);
        backupListView.setOnItemClickListener(this);

        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupNow();
            }
        });

        // Shows cached entries at once, then starts the network refresh.
        LoadCache();
    }

    /**
     * Parses the cached reply, which has the form
     * {"response":bool,"data":[{file,modification,size},...]}. Entries added before any parse
     * error stay in the list. If "data" is absent, items is null, the call to length throws, and
     * the empty catch leaves the list unchanged.
     */
    public void LoadCache(){
        String backupCache = preferences.getString("backup_folder_cache_1","");
        if(backupCache.length()>0){
            try{
                JSONObject json = new JSONObject(backupCache);
                responseSuccess = json.getBoolean("response");
                if(responseSuccess){
                    JSONArray items = json.optJSONArray("data");
                    int count = items.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = items.getJSONObject(i);

                        String file = item.optString("file").toString();
                        String modification = item.optString("modification").toString();
                        modification = dateTime(modification);

                        String size = item.optString("size").toString();
                        // The "0" prefix lets an empty size parse as zero: "" becomes "0", giving
                        // 0, and "2048" becomes "02048", giving 2048. A non-numeric size throws
                        // into the catch.
                        long mSize = Long.parseLong("0"+size);
                        size = getSize(mSize);
                        backupsArray.add(new  CloudBackupListModel("",file,modification,size));
                        listAdapter = new CloudBackupListViewAdapter(LoginRestoreActivity.this,backupsArray );
                        backupListView.setAdapter(listAdapter);
                    }
                }
            }
            catch (Exception e){

            }
        }
        // Runs whether or not a cache existed, so every visit refreshes the list from the server.
        new LoginRestoreActivity.GetBackupFolder().execute();
    }

    /**
     * Uses decimal units with two decimals. For example, 1536000 gives kb 1536.0 and mb 1.536,
     * which formats as "1.54 MB", while 999 gives "999 Bytes". Negative values fall into the Bytes
     * branch. String.format uses the default locale, so the decimal separator can differ between
     * devices.
     */
    public static String getSize(long size){
        String s = "";
        double kb = (double)size/1000;
        double mb = kb/1000;
        double gb = mb/1000;
        double tb = gb/1000;
        if(size < 1000){
            s = size + " Bytes";
        }
        else if(size >= 1000 && size < 1000000){
            s = String.format("%.2f", kb) + " KB";
        }
        else if(size >= 1000000 && size < 1000000000){
            s = String.format("%.2f", mb) + " MB";
        }
        else if(size >= 1000000000 && size < 1000000000000L){
            s = String.format("%.2f", gb) + " GB";
        }else{
            s = String.format("%.2f", tb) + " TB";
        }
        return s;
    }

    /**
     * Returns true only when a mobile or Wi-Fi network reports connected. Any other transport
     * counts as unavailable.
     */
    private boolean isDataAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected());
    }


    /**
     * Shows the date and size exactly as displayed in the row. Only the file name is used to build
     * the download path.
     */
    public void RestoreAlert(String filename,String modification,String size) {

        final Dialog dialog = new Dialog(LoginRestoreActivity.this);
        dialog.setContentView(R.layout.dialog_login_backup_restore);
        TextView textCreated = dialog.findViewById(R.id.dialog_backup_restore_created);
        TextView textSize = dialog.findViewById(R.id.dialog_backup_restore_size);
        Button btnRestore = dialog.findViewById(R.id.dialog_backup_restore_button_restore);
        Button btnCancel = dialog.findViewById(R.id.dialog_backup_restore_button_cancel);

        textCreated.setText(modification);
        textSize.setText(size);

        // The download path is the user_code folder plus the file name, falling back to "0" when
        // no user_code is stored. For example, code 42 and file b.zip give "42/b.zip".
        final String path = preferences.getString("user_code", "0")+"/"+filename;



        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stored in the field because enqueueDownload takes no arguments and reads url
                // itself.
                url = "https://backup.example/API/BACKUP/"+path;
                enqueueDownload();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation before the user skips the restore. Choosing yes saves the session flag
     * and opens MainMenu with a cleared back stack, and choosing no only closes the dialog.
     */
    public void backupNow(){
        new AlertDialog.Builder(LoginRestoreActivity.this)
                .setTitle("Restore Alert !!")
                .setMessage("Do you really want to proceed without restore previous backup ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("my_account_session", true);
                        // commit writes synchronously, so the flag is saved before MainMenu starts
                        // reading preferences.
                        editor.commit();
                        Intent intent = new Intent(LoginRestoreActivity.this, MainMenu.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Converts seconds to milliseconds and formats the result with the user's date_format (default
     * yyyy-MM-dd) plus " HH:mm:ss" in the device time zone. For example, "0" in a UTC zone gives
     * "1970-01-01 00:00:00". A non-numeric value or an invalid pattern returns "".
     */
    public String dateTime(String ts) { // ts is a Unix timestamp in seconds
        String dateString = "";
        try {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            SimpleDateFormat format = new SimpleDateFormat(preferences.getString("date_format","yyyy-MM-dd")+" HH:mm:ss");
            format.setTimeZone(tz);//set time zone.

            long timestamp1 = Long.parseLong(ts);

            dateString = format.format((new Date(timestamp1 * 1000)));

        } catch (Exception e) {

        }
        return dateString;
    }

    /**
     * Posts action=uploaded_files and folder=user_code as a multipart form, and parses the last
     * response line as the backup list.
     */
    private class GetBackupFolder extends AsyncTask<String, String, JSONObject> {

        /**
         * This dialog shadows the activity's pDialog, so it does not collide with the download
         * dialog that enqueueDownload shows.
         */
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginRestoreActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... arg0) {
            JSONObject json = null;
            try {
                String charset = "UTF-8";
                int timeout = 3000;
                String requestURL = "https://backup.example/API/TCMS_NEW/upload_backup.php";
                MultipartUtility multipart = new MultipartUtility(requestURL, charset, timeout);

                multipart.addFormField("action", "uploaded_files");
                multipart.addFormField("folder", preferences.getString("user_code", "0"));

                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                // Only the final line is kept, so the JSON must be on the last line of the reply.
                for (String line : response) {
                    backupFolderJson = line;
                }
                json = new JSONObject(backupFolderJson);
            } catch (final Exception e) {
                // On failure the dialog is closed and a toast is shown on the UI thread. The
                // method then returns null, so onPostExecute does nothing and the cached list
                // stays on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });

            }
            return json;
        }

        @Override
        public void onPostExecute(JSONObject json) {
            // A null result skips both the list update and the empty-list redirect below.
            if (json != null) {
                pDialog.cancel();
                try {
                    responseSuccess = json.getBoolean("response");
                    if (responseSuccess) {
                        // The cache is overwritten only when the server reports success.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("backup_folder_cache_1", backupFolderJson);
                        editor.commit();
                        JSONArray items = json.optJSONArray("data");
                        int count = items.length();
                        // The list is cleared before refilling so that cached entries are replaced
                        // rather than duplicated. When "response" is false the list is not
                        // cleared, so any cached entries stay.
                        backupsArray.clear();
                        for (int i = 0; i < count; i++) {
                            JSONObject item = items.getJSONObject(i);

                            String file = item.optString("file").toString();
                            String modification = item.optString("modification").toString();
                            modification = dateTime(modification);
                            String size = item.optString("size").toString();
                            long mSize = Long.parseLong("0"+size);
                            size = getSize(mSize);
                            backupsArray.add(new  CloudBackupListModel("",file,modification,size));
                            listAdapter = new CloudBackupListViewAdapter(LoginRestoreActivity.this,backupsArray );
                            backupListView.setAdapter(listAdapter);
                        }
                    }
                } catch (Exception e) {

                }
                // An empty list means there is nothing to restore, so the activity takes the same
                // path as confirming backupNow. Cached entries kept after a false response prevent
                // this redirect.
                if(backupsArray.size() == 0){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("my_account_session", true);
                    editor.commit();
                    Intent intent = new Intent(LoginRestoreActivity.this, MainMenu.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

            }
        }
    }

    /**
     * Downloads into the app's external Downloads folder as TCMS.zip. Any file left at that path
     * from an earlier attempt is deleted first, so the receiver only finds the new download.
     */
    public void enqueueDownload(){

        String outDir = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/";
        String outFileName = "TCMS.zip";
        final String savePath = outDir+outFileName;

        String TO = savePath;
        Uri savePathUri = Uri.parse(FILE_BASE_PATH + TO);
        File file = new File(TO);
        if (file.exists()) {
            file.delete();
        }

        downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(MIME_TYPE);
        request.setTitle("TCMS Backup is downloading");
        request.setDescription("Downloading...");
        request.setDestinationUri(savePathUri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // The receiver is registered before enqueue, so it already exists when the completion
        // broadcast is sent.
        showInstallOption(savePath, savePathUri);
        downloadId = downloadManager.enqueue(request);

        // The download is queued even when offline; connectivity only decides between the progress
        // dialog and an error toast. The receiver cancels the dialog.
        if(isDataAvailable()){
            Toast toast = Toast.makeText(LoginRestoreActivity.this, "Downloading Started On Notification Bar...", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 200);
            toast.show();

            pDialog = new ProgressDialog(LoginRestoreActivity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }else{
            Toast toast = Toast.makeText(LoginRestoreActivity.this, "Internet Connection Not Available", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 200);
            toast.show();
        }

    }


    /**
     * Registers a receiver for download completion. On success it extracts the zip into TCMS,
     * imports the database, deletes the zip and continues to MainMenu. On any other status it only
     * shows a toast.
     */
    private void showInstallOption(final String destination, Uri uri) {
        if (onComplete != null) {
            unregisterReceiver(onComplete);
        }
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DownloadManager.Query query = null;
                query = new DownloadManager.Query();
                // Reads this activity's own download row by downloadId rather than using the id
                // carried by the broadcast.
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);

                c.moveToFirst();
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                int columnTotalSize = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int sizeIndex = c.getInt(columnTotalSize);
                c.close();
                // The progress dialog is closed whatever the outcome.
                if (pDialog != null) {
                    pDialog.cancel();
                }
                if (DownloadManager.STATUS_SUCCESSFUL == status) {

                    File toInstall = new File(destination);
                    // If the file is missing despite a successful status, the restore is skipped
                    // but the activity still continues to MainMenu.
                    if (toInstall.exists()) {
                        try {
                            ZipCreator creator = new ZipCreator(context);
                            creator.unzip(new File(destination));
                            creator.restoreBackup();
                            File myFile = new File(destination);
                            myFile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Error restoring backup", Toast.LENGTH_LONG).show();
                            // On an I/O error the activity stays on this screen without setting
                            // the session flag, and the zip stays on disk.
                            return;
                        }

                    }

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("my_account_session", true);
                    editor.commit();
                    Intent mainIntent = new Intent(LoginRestoreActivity.this, MainMenu.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(),"Downloading Failed", Toast.LENGTH_SHORT).show();
                }
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops a receiver registered by this activity from outliving it.
        if (onComplete != null) {
            unregisterReceiver(onComplete);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TextView textName2 = (TextView) view.findViewById(R.id.item_file_name);
        TextView textCreated = (TextView) view.findViewById(R.id.item_file_date);
        TextView textSize2 = (TextView) view.findViewById(R.id.item_file_size);

        String filename = textName2.getText().toString();
        String modification = textCreated.getText().toString();
        String size = textSize2.getText().toString();
        RestoreAlert(filename,modification,size);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow only closes the screen; it neither sets the session flag nor opens
        // MainMenu.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
