/*
 * Activity screen offering three backup paths: opening the cloud backup screen, opening the local
 * backup list, and a background upload of the app's data to a server. The upload runs on its own
 * thread. It takes the text from CreateServerJson.GetJson, writes it to query.txt in the app's
 * internal files directory, builds a zip through ZipCreator, and posts both files with the stored
 * user id and user code as a multipart form. The prefs field is set in onCreate and read by the
 * upload thread and by onResume, so both depend on onCreate having run first. When the server
 * reports success, the two file sizes are saved and the zip is deleted.
 */
package com.mivitra.Backup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

public class BackupMain extends AppCompatActivity{

    // Storage Permissions
    public static final int REQUEST_EXTERNAL_STORAGE = 2;
    /**
     * Both read and write storage permissions are requested together in onCreate when write access
     * is missing, and REQUEST_EXTERNAL_STORAGE is the request code attached to that request.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Opened in onCreate and null before that, so UploadDatabase and onResume rely on onCreate
     * having already run.
     */
    public SharedPreferences prefs;

    /**
     * Banner that onResume hides once a drive backup folder has been stored in preferences.
     */
    public TextView alertView;

    /**
     * Holds the JSON text produced by the most recent upload; it is written from the background
     * thread, not the UI thread.
     */
    public String json;

    /**
     * Each call starts a separate thread and returns at once. Any exception in the sequence is
     * caught and logged, so the caller gets neither a result nor an error back.
     */
    public void UploadDatabase(){
        new Thread(new Runnable() {
            public void run() {
                try{
                    CreateServerJson createServerJson=new CreateServerJson(BackupMain.this);
                    json=createServerJson.GetJson();
                    String charset = "UTF-8";

                    // get the Application's file storage directory
                    Context context = getApplicationContext();
                    // create a File object for the parent directory
                    File destDir = context.getFilesDir();
                    // File object for the external TCMS folder (not used further)
                    File file = new File(Environment.getExternalStorageDirectory()+"/TCMS");
                    // create a File object for the output file
                    File queryFile = new File(destDir, "query.txt");
                    // now attach the OutputStream to the file object, instead of a String representation
                    FileOutputStream outputStream = new FileOutputStream(queryFile);
                    // The stream is closed in finally so the file handle is released even if the
                    // write throws.
                    try {
                        outputStream.write(json.getBytes());
                    } finally {
                        // all objects implementing the Closeable interface should be
                        // closed, so the resources they are referencing can be released.
                        outputStream.close();
                    }

                        // Logs the byte length of the query.txt file just written.
                        Log.v("UPLOAD","START : data"+queryFile.length());

                    ZipCreator obj = new  ZipCreator(getApplicationContext());
                    // ZipFile2 returns the archive's path as a string. It is wrapped in a File so
                    // its length can be recorded and the file deleted after a successful upload.
                    File uploadFile = new File(obj.ZipFile2());
                    // The third argument, 100000, is the same value the cloud upload passes; its
                    // meaning is defined inside MultipartUtility.
                    MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/create_database.php", charset, 100000);
                    multipart.addFormField("action","database_go");
                    // A missing user id or user code is sent as the string "0".
                    multipart.addFormField("salt",prefs.getString("user_id","0"));
                    multipart.addFormField("academy",prefs.getString("user_code","0"));
                    multipart.addFilePart("query_file", queryFile);
                    multipart.addFilePart("uploaded_file", uploadFile);
                    // Adds a field whose name and value are both the current date-time text from
                    // MyFunctions.
                    multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                    multipart.addFormField("close","close");
                    // finish sends the request and returns the reply as lines. Only the last line
                    // is kept in responseLine and parsed, so if that final line is not a JSON
                    // object the parse throws and the outer catch handles it.
                    List<String> responsedata = multipart.finish();
                    String responseLine = "";
                    for (String line : responsedata) {
                        responseLine = line;
                        Log.v("UPLOAD", "Line : " + line);
                    }

                    JSONObject jsonData = null;
                    jsonData = new JSONObject(responseLine);

                    try {
                        // The reply must carry a boolean "response". If it is missing or not a
                        // boolean, getBoolean throws and the inner catch logs the whole line.
                        Boolean success = jsonData.getBoolean("response");
                        if(success){
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // The sizes are recorded before the zip is deleted, because a deleted
                            // file reports a length of 0. query.txt stays on disk.
                            prefsEditor.putLong("query_file_size",queryFile.length());
                            prefsEditor.putLong("zip_file_size",uploadFile.length());
                            prefsEditor.commit();
                            uploadFile.delete();
                        }
                    }catch (Exception e){
                        // JSON error
                        Log.e("UPLOAD","Invalid backup response: "+responseLine, e);
                    }

                }catch(Exception e){
                    Log.i("UPLOAD","BACKEUPERRRO"+e);
                }

            }
        }).start();


    }

    /**
     * Takes a View so it can serve as a click handler; opens the cloud backup screen.
     */
    public void cloudBackup(View view) {

        Intent intent = new Intent(getApplicationContext(), CloudBackupActivity.class);
        startActivity(intent);

    }

    /**
     * The upload is started before the dialog appears, so it is already running whatever the user
     * presses. The dialog only informs the user, and its OK button just shows a toast.
     */
    public void liveDatabase(View view) {


        UploadDatabase();

        new AlertDialog.Builder(this)
                .setMessage("Database uploading to live server is started in background. You can do anything else in system.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Uploading started in background...", Toast.LENGTH_LONG).show();

                    }
                }).show();
    }

    public void localBackup(View view) {
        Intent intent = new Intent(getApplicationContext(), LocalBackupList.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_main);
        setTitle("Backup Options");
        try {
            // getSupportActionBar returns null when the theme provides no action bar, and the
            // catch keeps the screen from failing in that case.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Check if we have write Permission
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write access is checked, but both permissions are requested. The request is
        // asynchronous, so onCreate carries on without waiting for the user's answer.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }

        // Uses the same preference file name as CloudBackupActivity, so both screens read the same
        // user_code.
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        alertView = (TextView) findViewById(R.id.backupAlertTV);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                return (true);
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onResume() {
        super.onResume();

        // With an empty default, the banner stays visible until backup_folder_drive holds a
        // non-empty value. This method only hides the banner and never shows it again.
        String drive_preference = prefs.getString("backup_folder_drive", "");

        if(!drive_preference.equals("")){
            alertView.setVisibility(View.GONE);
        }

    }
}
