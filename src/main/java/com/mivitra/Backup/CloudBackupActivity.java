/*
 * Screen that lists the backup archives stored on a server under the current user code, and lets
 * the user upload a new backup or restore an existing one. onCreate binds the list adapter to
 * backupsArray and calls LoadCache. LoadCache first fills the list from the last server reply
 * saved in preferences, then starts GetBackupFolder to fetch a fresh list. BackupNow runs after a
 * confirm dialog: it zips local data through ZipCreator, uploads it, and rebuilds the list from
 * the reply. Both tasks write responseJson and success, and on success overwrite the same cache
 * key, so the next launch shows whichever reply was stored last. Tapping a row opens a dialog
 * whose restore button passes the file's server address to DownloadBackup.
 */
package com.mivitra.Backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBackupActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Opened in onCreate before LoadCache runs, because LoadCache, both tasks and dateTime all
     * read it.
     */
    public SharedPreferences prefs;

    /**
     * Latest "response" flag, read from either the cache or a server reply; shared by LoadCache
     * and both tasks.
     */
    public boolean success;
    /**
     * Last line of the most recent server reply. On success, onPostExecute stores this raw string,
     * not the parsed object, in the cache.
     */
    public String responseJson = "";
    /**
     * Backing list for every adapter created here. Both tasks clear and refill it, while LoadCache
     * only appends to it.
     */
    public ArrayList<CloudBackupListModel> backupsArray = new ArrayList<>();
    /**
     * Replaced by a new adapter over the same backupsArray for each entry added while the list is
     * rebuilt.
     */
    public CloudBackupListViewAdapter adapter;

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_backup);

        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cloud Backup");

        Button backupNowButton = (Button) findViewById(R.id.activity_backup_drive_button_backup);

        listView = (ListView) findViewById(R.id.backupListView);

        adapter = new CloudBackupListViewAdapter(CloudBackupActivity.this, backupsArray);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        backupNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupNow();
            }
        });

        // Called last because LoadCache writes to both the adapter and the list view, so they must
        // already exist.
        LoadCache();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return (true);
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Row values are read back from the row's text views, so the dialog shows the date and
        // size already formatted, not the raw server values.
        TextView fileNameTextView = (TextView) view.findViewById(R.id.item_file_name);
        TextView dateTextView = (TextView) view.findViewById(R.id.item_file_date);
        TextView sizeTextView = (TextView) view.findViewById(R.id.item_file_size);

        String fileName = fileNameTextView.getText().toString();
        String date = dateTextView.getText().toString();
        String size = sizeTextView.getText().toString();

        RestoreAlert(fileName, date, size);

    }

    /**
     * Builds a custom dialog for one backup. created and size are only displayed, while fileName
     * is joined to the user code to form the server path.
     */
    public void RestoreAlert(final String fileName, String created, String size) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_backup_restore) ;

        TextView createdTV = (TextView) dialog.findViewById(R.id.dialog_backup_restore_created);
        TextView sizeTV = (TextView) dialog.findViewById(R.id.dialog_backup_restore_size);

        Button restoreButton = (Button) dialog.findViewById(R.id.dialog_backup_restore_button_restore);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_backup_restore_button_cancel);
        Button deleteButton = (Button) dialog.findViewById(R.id.dialog_backup_restore_button_delete);

        createdTV.setText(created);
        sizeTV.setText(size);

        // For example, user_code "A12" and file "b.zip" give "A12/b.zip". A missing code falls
        // back to "0".
        final String url = prefs.getString("user_code", "0") + "/" + fileName;

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The button is hidden right after its listener is set, so the dialog offers only restore
        // and cancel.
        deleteButton.setVisibility(View.GONE);

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Closes the dialog first, then passes the full download address to DownloadBackup
                // and queues it. What follows the download is handled in that class.
                new DownloadBackup(CloudBackupActivity.this, "https://api.example/API/BACKUP/" + url).enqueueDownload();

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

    /**
     * Shows a possibly stale list at once, and always starts GetBackupFolder, even when nothing is
     * cached. Entries are appended without clearing, so this is expected to run once, from
     * onCreate, before anything else fills the list.
     */
    public void LoadCache() {

        // Show the cached backup list if present, then fetch it from the server

        String backups_response = prefs.getString("backup_folder_cache_1", "");

        // An empty string is the default when no reply has ever been cached, and in that case
        // parsing is skipped.
        if (backups_response.length() > 0) {

            try {

                JSONObject jsonData = new JSONObject(backups_response);

                success = jsonData.getBoolean("response");

                if (success) {

                    // optJSONArray returns null when "data" is missing or not an array. length()
                    // then throws and the catch leaves the list empty.
                    JSONArray jsonArray = jsonData.optJSONArray("data");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObjectPassed = jsonArray.getJSONObject(i);
                        String fileName = jsonObjectPassed.optString("file").toString();
                        String date = dateTime(jsonObjectPassed.optString("modification").toString());
                        String size = jsonObjectPassed.optString("size").toString();
                        // Prefixing "0" makes an empty size parse as 0 and leaves digits
                        // unchanged. For example, "" becomes "0", and "2048" becomes "02048",
                        // which parses as 2048 and getSize shows as "2.05 KB".
                        size = "0"+size;
                        long bytes = Long.parseLong(size);
                        size = getSize(bytes);
                        backupsArray.add(new CloudBackupListModel("", fileName, date, size));
                        // A new adapter is set for every row, so the list view ends up bound to
                        // the one made for the last row. All of them share backupsArray.
                        adapter = new CloudBackupListViewAdapter(CloudBackupActivity.this, backupsArray);
                        listView.setAdapter(adapter);
                    }

                }

            } catch (Exception e) {
                // JSON error

            }

        }
        new GetBackupFolder().execute();

    }

    /**
     * Fetches the list of archives in the user's server folder while a progress dialog blocks the
     * screen. The dialog cannot be cancelled by the user; it is closed either by the failure path
     * in doInBackground or in onPostExecute.
     */
    private class GetBackupFolder extends AsyncTask<String, String, JSONObject> {

        public ProgressDialog pDialog;

        public GetBackupFolder() {
            super();
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CloudBackupActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Fetching the list of uploaded backups in background thread
         */
        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject jsonData = null;
            try {
                // Building Parameters

                String charset = "UTF-8";
                // The third argument here is 3000, against 100000 for uploads; its unit is defined
                // inside MultipartUtility.
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/upload_backup.php", charset, 3000);
                multipart.addFormField("action", "uploaded_files");
                multipart.addFormField("folder", prefs.getString("user_code", "0"));
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                // Only the final response line remains in responseJson, and that line is what gets
                // parsed.
                for (String line : response) {
                    responseJson = line;
                }

                jsonData = new JSONObject(responseJson);

            } catch (Exception e) {

                // The dialog and toast must be touched on the UI thread, hence runOnUiThread from
                // the worker. The catch also covers a reply that is not valid JSON, which shows
                // the same connection error message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });

            }
            return jsonData;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        public void onPostExecute(JSONObject jsonData) {
            // A null result means the failure path already dismissed the dialog. If the reply's
            // flag is false, the dialog is cancelled and both the list and the cache stay as they
            // were.
            if (jsonData != null) {
                pDialog.cancel();
                    try {
                        success = jsonData.getBoolean("response");
                        if (success) {
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // Only successful replies are cached. The raw string is stored so
                            // LoadCache can parse it with the same steps.
                            prefsEditor.putString("backup_folder_cache_1", responseJson);
                            prefsEditor.commit();

                            JSONArray jsonArray = jsonData.optJSONArray("data");
                            int length = jsonArray.length();

                            // Clearing and notifying before refilling removes the rows shown from
                            // the cache, so entries are not doubled.
                            backupsArray.clear();
                            adapter.notifyDataSetChanged();

                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObjectPassed = jsonArray.getJSONObject(i);
                                String fileName = jsonObjectPassed.optString("file").toString();
                                String date = jsonObjectPassed.optString("modification").toString();
                                date = dateTime(date);
                                String size = jsonObjectPassed.optString("size").toString();
                                size = "0"+size;
                                long bytes = Long.parseLong(size);
                                size = getSize(bytes);
                                backupsArray.add(new CloudBackupListModel("", fileName, date, size));
                                adapter = new CloudBackupListViewAdapter(CloudBackupActivity.this, backupsArray);
                                listView.setAdapter(adapter);
                            }

                        }
                    } catch (Exception e) {
                        // JSON error

                    }
            }
        }
    }

    /**
     * Zips the local data with ZipCreator.ZipFile and uploads it to the user's folder. The reply
     * is read as an updated file list in the same shape as GetBackupFolder's.
     */
    private class BackupNow extends AsyncTask<String, String, JSONObject> {

        public ProgressDialog pDialog;

        public BackupNow() {
            super();
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CloudBackupActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Zipping and uploading the backup in background thread
         */
        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject jsonData = null;
            try {
                // Building Parameters

                ZipCreator obj = new  ZipCreator(getApplicationContext());
                // ZipFile returns the archive's path as a string.
                String path = obj.ZipFile();
                File uploadFile = new File(path);

                Log.v("UPLOAD", "START : ");

                String charset = "UTF-8";
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/upload_backup.php", charset, 100000);
                multipart.addFormField("action", "upload_backup");
                multipart.addFormField("folder", prefs.getString("user_code", "0"));
                multipart.addFilePart("uploaded_file", uploadFile);
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                for (String line : response) {
                    responseJson = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                jsonData = new JSONObject(responseJson);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });

            }
            return jsonData;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        public void onPostExecute(JSONObject jsonData) {
            // On success, the toast appears only after the list has been rebuilt. A false flag
            // closes the dialog without any message.
            if (jsonData != null) {
                pDialog.cancel();
                try {
                    success = jsonData.getBoolean("response");
                    if (success) {
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("backup_folder_cache_1", responseJson);
                        prefsEditor.commit();

                        JSONArray jsonArray = jsonData.optJSONArray("data");
                        int length = jsonArray.length();

                        // Old rows are dropped before the list is refilled from the reply.
                        backupsArray.clear();

                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObjectPassed = jsonArray.getJSONObject(i);
                            String fileName = jsonObjectPassed.optString("file").toString();
                            String date = jsonObjectPassed.optString("modification").toString();
                            date = dateTime(date);
                            String size = jsonObjectPassed.optString("size").toString();
                            size = "0"+size;
                            long bytes = Long.parseLong(size);
                            size = getSize(bytes);
                            backupsArray.add(new CloudBackupListModel("", fileName, date, size));
                            adapter = new CloudBackupListViewAdapter(CloudBackupActivity.this, backupsArray);
                            listView.setAdapter(adapter);
                        }

                        Toast.makeText(getApplicationContext(), "Backup Successfully", Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    // JSON error

                }
            }
        }
    }

    /**
     * The upload starts only after the user confirms. The negative button has no listener and just
     * closes the dialog.
     */
    public void backupNow() {

        new AlertDialog.Builder(this)
                .setTitle("Cloud Backup !!")
                .setMessage("Do you really want to backup ?\nThis will override the today's backup file on server")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new BackupNow().execute();
                    }})
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Reads dateTime as Unix seconds and multiplies by 1000 for the milliseconds Date expects. It
     * then formats the result in the device's default time zone, using the user's date_format
     * followed by HH:mm:ss. For example, "0" with the default pattern in UTC gives "1970-01-01
     * 00:00:00". A non-numeric string or an invalid pattern returns an empty string.
     */
    public String dateTime(String dateTime){
        String date = "";
        try{
            Calendar cal = Calendar.getInstance(); // creates calendar
            TimeZone timeZone = cal.getTimeZone();
            SimpleDateFormat sdf = new SimpleDateFormat(prefs.getString("date_format", "yyyy-MM-dd")+" HH:mm:ss");
            sdf.setTimeZone(timeZone);
            long val = Long.parseLong(dateTime);
            Date d1 = new Date(val * 1000);
            date = sdf.format(d1);
        }catch (Exception e){
            // unparsable timestamp leaves the date empty
        }
        return date;
    }

    /**
     * Scales by powers of 1000, not 1024, and prints two decimals in the default locale. For
     * example, 1500000 is at least 1000000 and below 1000000000, so val2 is 1.5 and the result is
     * "1.50 MB". 999 stays "999 Bytes", and negative values also take the Bytes branch.
     */
    public static String getSize(long val){
        double val1 = (double)val/1000;
        String size = "";
                double val2 = val1/1000;
                double val3 = val2/1000;
                if (val < 1000) {
                    size = val + " Bytes";
                } else if ((val >= 1000) && (val < 1000000)) {
                    size = String.format("%.2f", val1) + " KB";
                } else if ((val >= 1000000) && (val < 1000000000)) {
                    size = String.format("%.2f", val2) + " MB";
                } else if ((val >= 1000000000) && (val < 1000000000000l)) {
                    size = String.format("%.2f", val3) + " GB";
                } else if (val >= 1000000000000l) {
                    // Sizes of 1000000000000 bytes and above are divided by 1000 once more and
                    // shown in TB.
                    double val4 = val3/1000;
                    size = String.format("%.2f", val4) + " TB";
                }
        return size;
    }

}
