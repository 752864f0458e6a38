/*
 * Collects one homework entry for a batch, given by the intent extras, and saves it to a
 * per-academy table on the server. The spinner switches the entry between typed text and a file; a
 * file is picked through the system document picker and uploaded to Firebase Storage, and its
 * download URL is put into homeworkEditText, so it is saved as the homework note like typed text.
 * The date pickers fill homeworkDate and submissionDate as yyyy-MM-dd strings. saveButton
 * validates the form, builds the INSERT statement into insertQuery, and starts InsertData, which
 * reads insertQuery on a background thread, posts it, and returns RESULT_OK to the caller on
 * success.
 */
package com.mivitra.homework;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class AddHomework extends BaseActivity {

    /**
     * Both date pickers share these fields, so they hold whichever date was picked last; month is
     * 1-based.
     */
    public int year = 0, month = 0, day = 0;
    public String batchId, batchName;
    public SharedPreferences prefs;
    public EditText subjectEditText, homeworkDateEditText, submissionDateEditText, topicEditText, homeworkEditText;
    public Spinner typeSpinner;
    public Button browseButton;
    public LinearLayout homeworkLayout;
    /**
     * Written by saveButton and read by InsertData.doInBackground, so it must be set before the
     * task runs.
     */
    public String insertQuery = "";
    /**
     * Strings in yyyy-MM-dd form that stay null until the matching picker sets a date.
     */
    public String homeworkDate, submissionDate;
    public ProgressDialog mProgress;

    /**
     * These keep the last picked dates so that each picker reopens on them; both start at today.
     */
    public Calendar homeworkCalendar, submissionCalendar;
    public StorageReference mStorageRef;
    /**
     * Request code for the document picker, checked in onActivityResult.
     */
    public final int REQUEST_CODE = 100;

    /**
     * Acts only on a successful return from the document picker. It uses its own local progress
     * dialog, separate from the mProgress used while saving.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ProgressDialog mProgress;
            mProgress = new ProgressDialog(AddHomework.this);
            mProgress.setTitle("Uploading");
            mProgress.setMessage(getResources().getString(R.string.please_wait));
            mProgress.show();

            final Uri uri = data.getData();
            // The object path is MAIN/<user_code>/HW/<timestamp name>, so every academy's files
            // sit under their own folder.
            final StorageReference storageRef = mStorageRef.child("MAIN/" + prefs.getString("user_code", "") + "/HW/"+getNameFromURI(uri));
            // The upload and the download URL fetch are two steps, and the URL is requested only
            // after putFile succeeds. The failure listener covers the upload step only.
            storageRef.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Uri downloadUrl = taskSnapshot.getUploadSessionUri();
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            mProgress.dismiss();
                            Toast.makeText(getApplicationContext(), "File Attached Successfully", Toast.LENGTH_SHORT).show();
                            Log.i("FIREBASE", uri.toString());
                            // Putting the URL in the homework field lets saveButton pass its
                            // empty-field check and store the URL as homework_note.
                            homeworkEditText.setText(uri.toString());
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getApplicationContext(), "File Not Attached, Try again", Toast.LENGTH_SHORT).show();
                    Log.i("FIREBASE", e.toString());
                    mProgress.dismiss();
                }
            });
        }
    }

    /**
     * Reads the picked file's display name from the content resolver but keeps only its extension,
     * starting at the last dot, after a yyyyMMdd_HHmmss timestamp. For example, "scan.v2.jpg"
     * becomes the timestamp followed by ".jpg", and a name without a dot gives the bare timestamp.
     */
    public String getNameFromURI(Uri uri) {
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        c.moveToFirst();
        String fileName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        c.close();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = s.format(new Date());
        int dot = fileName.lastIndexOf(".");
        String extension = dot >= 0 ? fileName.substring(dot) : "";
        return timeStamp + extension;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_homework);

        mStorageRef = FirebaseStorage.getInstance().getReference();

        // When there are no extras, batchId and batchName stay null and are passed to the escaper
        // as they are.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }

        // user_code from these preferences gives the table name prefix and the storage folder, and
        // user_id is sent as the salt field.
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Created here but shown only by the InsertData constructor.
        mProgress = new ProgressDialog(this);
        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        subjectEditText = (EditText) findViewById(R.id.homeworkSubjectET);
        homeworkDateEditText = (EditText) findViewById(R.id.homeworkDateET);
        submissionDateEditText = (EditText) findViewById(R.id.homeworkSubmissionDateET);
        topicEditText = (EditText) findViewById(R.id.homeworkTopicET);
        homeworkEditText = (EditText) findViewById(R.id.homeworkET);
        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        browseButton = (Button) findViewById(R.id.browseFile);
        homeworkLayout = (LinearLayout) findViewById(R.id.homeworkLayout);

        // Hidden until the spinner's first selection callback decides which input to show.
        browseButton.setVisibility(View.GONE);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only an item whose text is exactly "FILE" shows the browse button; every other
                // type shows the text layout.
                if (typeSpinner.getSelectedItem().toString().equals("FILE")) {
                    browseButton.setVisibility(View.VISIBLE);
                    homeworkLayout.setVisibility(View.GONE);
                } else {
                    browseButton.setVisibility(View.GONE);
                    homeworkLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        homeworkCalendar = Calendar.getInstance();
        submissionCalendar = Calendar.getInstance();
        homeworkDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(
                        AddHomework.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is 0-based, so it is stored plus one for the string.
                                // For example, monthOfYear 2 and dayOfMonth 5 give "-03-05". The
                                // unqualified month below is this field, just updated.
                                AddHomework.this.year = year;
                                AddHomework.this.month = monthOfYear + 1;
                                AddHomework.this.day = dayOfMonth;
                                homeworkDate = year + "-" +
                                        String.format(Locale.US, "%02d", month) + "-" +
                                        String.format(Locale.US, "%02d", dayOfMonth);
                                homeworkDateEditText.setText(MyFunctions.formatDateApp(homeworkDate, AddHomework.this.getApplicationContext()));
                                // The calendar takes the 0-based monthOfYear, so the picker
                                // reopens on the same date.
                                homeworkCalendar.set(AddHomework.this.year, monthOfYear, AddHomework.this.day);
                            }
                        },
                        homeworkCalendar.get(Calendar.YEAR),
                        homeworkCalendar.get(Calendar.MONTH),
                        homeworkCalendar.get(Calendar.DAY_OF_MONTH)
                );
                dialog.show();
            }
        });

        submissionDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(
                        AddHomework.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // This has the same month handling as the homework picker, but it
                                // fills submissionDate and submissionCalendar.
                                AddHomework.this.year = year;
                                AddHomework.this.month = monthOfYear + 1;
                                AddHomework.this.day = dayOfMonth;
                                submissionDate = year + "-" +
                                        String.format(Locale.US, "%02d", month) + "-" +
                                        String.format(Locale.US, "%02d", dayOfMonth);
                                submissionDateEditText.setText(MyFunctions.formatDateApp(submissionDate, AddHomework.this.getApplicationContext()));
                                submissionCalendar.set(AddHomework.this.year, monthOfYear, AddHomework.this.day);
                            }
                        },
                        submissionCalendar.get(Calendar.YEAR),
                        submissionCalendar.get(Calendar.MONTH),
                        submissionCalendar.get(Calendar.DAY_OF_MONTH)
                );
                dialog.show();
            }
        });

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] mimeTypes = {"image/*", "application/pdf"};

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving and without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. When the type is "FILE"
     * and no file has been attached yet, it shows a toast instead of a field error.
     */
    public void saveButton(View v) {
        if (subjectEditText.getText().toString().equals("")) {
            subjectEditText.setError("Please Enter Valid Subject Name");
            subjectEditText.requestFocus();
        } else if (topicEditText.getText().toString().equals("")) {
            topicEditText.setError("Please Enter Valid Topic Name");
            topicEditText.requestFocus();
        } else if (homeworkDateEditText.getText().toString().equals("")) {
            homeworkDateEditText.setError("Please Enter Valid Homework Date");
            homeworkDateEditText.requestFocus();
        } else if (submissionDateEditText.getText().toString().equals("")) {
            submissionDateEditText.setError("Please Enter Valid Submission Date");
            submissionDateEditText.requestFocus();
        } else if (homeworkEditText.getText().toString().equals("") && typeSpinner.getSelectedItem().toString().equals("FILE")) {
            Toast.makeText(getApplicationContext(), "Please Select a file", Toast.LENGTH_SHORT).show();
        } else if (homeworkEditText.getText().toString().equals("")) {
            homeworkEditText.setError("Please Enter Valid Homework");
            homeworkEditText.requestFocus();
        } else {
            // The table name is prefixed with user_code; for example, user_code "abc" targets
            // `abc_homework_register`. Each value is wrapped in single quotes, homework_remarks is
            // always 'NA', and added_datetime is the time of saving.
            insertQuery = "INSERT INTO `" + prefs.getString("user_code", "") + "_homework_register`(" +
                    " `batch_id`, `batch_name`, `homework_date`, `submission_date`, `homework_subject`," +
                    " `homework_topic`, `homework_note`, `homework_type`, `homework_remarks`, `added_datetime`) VALUES (";
            insertQuery += "'" + new MySqlEscape().escapeStringForMySQL(batchId) + "',";
            insertQuery += "'" + new MySqlEscape().escapeStringForMySQL(batchName) + "',";
            insertQuery += "'" + new MySqlEscape().escapeStringForMySQL(homeworkDate) + "',";
            insertQuery += "'" + submissionDate + "',";
            insertQuery += "'" + new MySqlEscape().escapeStringForMySQL(subjectEditText.getText().toString()) + "',";
            insertQuery += "'" + new MySqlEscape().escapeStringForMySQL(topicEditText.getText().toString()) + "',";
            insertQuery += "'" + new MySqlEscape().escapeStringForMySQL(homeworkEditText.getText().toString()) + "',";
            insertQuery += "'" + new MySqlEscape().escapeStringForMySQL(typeSpinner.getSelectedItem().toString()) + "',";
            insertQuery += "'NA',";
            insertQuery += "'" + MyFunctions.getDateTime() + "');";
            // A new task is needed on every save, because an AsyncTask instance can run only once.
            new InsertData().execute();
        }
    }

    /**
     * The constructor runs on the UI thread in saveButton, so the progress dialog shows before the
     * background work starts. doInBackground returns true only when the server's JSON has a true
     * "response".
     */
    public class InsertData extends AsyncTask<Void, Void, Boolean> {

        public InsertData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject object = null;
            try {
                // The statement is sent as a file part built by QueryFile, not as a plain form
                // field.
                MultipartUtility multipart = new MultipartUtility("https://backend.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "set_query_new");
                QueryFile file = new QueryFile(getApplicationContext());
                multipart.addFilePart("query", file.getFile(insertQuery));
                multipart.addFormField("salt", prefs.getString("user_id", "0"));
                multipart.addFormField("academy", prefs.getString("user_code", "0"));
                // Adds a form field whose name and value are both the current date-time.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                Iterator<String> response = multipart.finish().iterator();
                String obj = "";
                // the last line of the server response holds the JSON result
                while (response.hasNext()) {
                    String line = response.next();
                    Log.v("UPLOAD", "Line : " + line);
                    obj = line;
                }
                object = new JSONObject(obj);

            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (object != null) {
                try {
                    // A missing "response" or "message" key throws, and the method then returns
                    // false.
                    boolean state = object.getBoolean("response");
                    String message = object.getString("message");
                    if (state)
                        return true;
                    else
                        return false;
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * On success, it returns the launching intent with RESULT_OK and closes the screen. On
         * failure, it stays open so the user can retry, and the progress dialog is dismissed in
         * both cases.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            mProgress.dismiss();
        }
    }
}
