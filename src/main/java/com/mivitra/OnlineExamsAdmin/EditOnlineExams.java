/*
 * Edits one online exam: its name, total time, active status and an attempt flag. The values come
 * from intent extras; on save they are validated, the checkboxes are converted to strings, and the
 * text is escaped with MySqlEscape. UpdateData then posts a statement that
 * CreateServerJson.UpdateExamDetails builds from these fields. Delete asks for confirmation and
 * runs DeleteData with CreateServerJson.DeleteExamDetails(examId). Both tasks share mProgress,
 * take the last reply line as JSON, and finish with RESULT_OK when its "response" field is true.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class EditOnlineExams extends BaseActivity {

    /**
     * saveButton overwrites examName, examTime, examStatus and examAttempt with the values to
     * store, and UpdateData reads those fields on the worker thread.
     */
    public String examId, examName, examTime, examStatus, examAttempt;
    public String pendingText = "";

    public EditText examNameEditText, testTimeEditText;
    public CheckBox statusCheckBox, attemptCheckBox;

    public Calendar firstCalendar, secondCalendar;
    public int counterOne = 0;
    public int counterTwo = 0;
    public int counterThree = 0;
    public SharedPreferences preferences;

    public ProgressDialog mProgress;

    /**
     * Static accessor that the inner tasks and their UI runnables use to reach the dialog created
     * in onCreate.
     */
    public static ProgressDialog getProgressDialog(EditOnlineExams editOnlineExams) {
        return editOnlineExams.mProgress;
    }

    private AlertDialog AskOption() {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                //set message, title, and icon
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // DeleteData's constructor shows the progress dialog, so the task must be
                        // created here on the UI thread.
                        new DeleteData().execute();
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    /**
     * Click handler for the delete button; nothing is sent until the user confirms in the dialog.
     */
    public void DeleteButton(View v) {
        AskOption().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_onlineexams);

        this.setTitle("Edit Topic");

        // The exam arrives as five string extras; examStatus and examAttempt are compared below,
        // so both are expected to be present.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            examId = intent.getString("EXAM_ID");
            examName = intent.getString("EXAM_NAME");
            examTime = intent.getString("EXAM_TIME");
            examStatus = intent.getString("EXAM_STATUS");
            examAttempt = intent.getString("EXAM_ATTEMPT");
        }

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // getSupportActionBar() is null when the theme has no action bar; the catch keeps onCreate
        // running without the Up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException i) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Created once and shown by each task's constructor; every task ends by dismissing it on
        // the UI thread.
        mProgress = new ProgressDialog(this);
        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        examNameEditText = findViewById(R.id.examNameET);
        examNameEditText.setText(examName);

        testTimeEditText = findViewById(R.id.testTimeET);
        testTimeEditText.setText(examTime);

        statusCheckBox = findViewById(R.id.statusCB);
        attemptCheckBox = findViewById(R.id.attemptCB);
        // Ticked only for exactly "ACTIVE"; any other status leaves it unticked, and saving then
        // stores "INACTIVE".
        statusCheckBox.setChecked(examStatus.equals("ACTIVE"));
        // Ticked only for the exact text "true", which matches what saveButton writes, so a load
        // followed by a save keeps the flag unchanged.
        attemptCheckBox.setChecked(examAttempt.equals("true"));

        firstCalendar = Calendar.getInstance();
        secondCalendar = Calendar.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up/Home only closes the screen; unsaved edits are discarded.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveButton(View v) {
        // The checks run in order, so only the first empty field gets an error and focus. A value
        // of spaces is not treated as empty.
        if (examNameEditText.getText().toString().equals("")) {
            examNameEditText.setError("Please Enter Valid Exam Name");
            examNameEditText.requestFocus();
        } else if (testTimeEditText.getText().toString().equals("")) {
            testTimeEditText.setError("Please Enter Valid Total Time");
            testTimeEditText.requestFocus();
        } else {
            // The status is reset to "INACTIVE" and changed only if the box is ticked, so it is
            // always one of these two strings.
            examStatus = "INACTIVE";
            if (statusCheckBox.isChecked()) {
                examStatus = "ACTIVE";
            }

            // Adding "" turns the boolean into "true" or "false", the same form onCreate compares
            // against.
            examAttempt = attemptCheckBox.isChecked()+"";

            // The escaped text replaces the field values. If the task fails and the user saves
            // again, the text is taken fresh from the edit fields, so it is never escaped twice.
            examName = new MySqlEscape().escapeStringForMySQL(examNameEditText.getText().toString());
            examTime = new MySqlEscape().escapeStringForMySQL(testTimeEditText.getText().toString());

            new UpdateData().execute();
        }
    }

    /**
     * Posts the update statement for examId; on a true "response" it returns RESULT_OK, otherwise
     * it shows a toast.
     */
    public class UpdateData extends AsyncTask<Void, Void, Boolean> {

        public UpdateData() {
            // Showing progress dialog before making http request
            getProgressDialog(EditOnlineExams.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject json = null;
            try {

                // The multipart request is built field by field, and finish() sends it and returns
                // the reply lines.
                MultipartUtility multipart = new MultipartUtility("https://tcms-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                QueryFile queryFile = new QueryFile(getApplicationContext());
                CreateServerJson createServerJson = new CreateServerJson(EditOnlineExams.this);

                // The SQL text goes to the server as an uploaded file produced by QueryFile from
                // the statement that CreateServerJson builds.
                multipart.addFilePart("query", queryFile.getFile(createServerJson.UpdateExamDetails(examId, examName, examTime, examStatus, examAttempt)));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                // "salt" and "academy" carry the stored user id and user code, or "0" when they
                // are absent.
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                // Only the last reply line is kept and parsed. An empty reply leaves "", which
                // fails to parse and lands in the catch with json still null.
                List<String> response = multipart.finish();
                String jsonString = "";
                for (String line : response) {
                    jsonString = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                json = new JSONObject(jsonString);
            } catch (Exception e) {
                // The catch runs on the worker thread, so the dismiss and the toast are posted to
                // the UI thread; the method then returns false.
                runOnUiThread(new Runnable() {
                    public void run() {
                        getProgressDialog(EditOnlineExams.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // A missing or mistyped "response" or "message" key throws and returns false, the same
            // as a false response.
            if (json != null) {
                try {
                    boolean response = json.getBoolean("response");
                    String message = json.getString("message");
                    if (response) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // dismiss the dialog once the request is done
            if (result) {
                // The caller's own intent is returned as the result data with RESULT_OK before the
                // screen closes.
                Intent returnIntent = getIntent();

                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            getProgressDialog(EditOnlineExams.this).dismiss();
        }
    }

    /**
     * Sends the delete statement for examId and ends like UpdateData: RESULT_OK and finish on
     * success, a toast otherwise.
     */
    public class DeleteData extends AsyncTask<Void, Void, Boolean> {

        public DeleteData() {
            // Showing progress dialog before making http request
            getProgressDialog(EditOnlineExams.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject json = null;
            try {

                MultipartUtility multipart = new MultipartUtility("https://tcms-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                QueryFile queryFile = new QueryFile(getApplicationContext());
                CreateServerJson createServerJson = new CreateServerJson(EditOnlineExams.this);
                // Only examId is needed; CreateServerJson builds the statement and QueryFile turns
                // it into the upload file.
                multipart.addFilePart("query", queryFile.getFile(createServerJson.DeleteExamDetails(examId)));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();
                String jsonString = "";
                // As in UpdateData, only the last reply line is used as the JSON text.
                for (String line : response) {
                    jsonString = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                json = new JSONObject(jsonString);
            } catch (Exception e) {
                // Failures are reported on the UI thread because this code runs in the background.
                runOnUiThread(new Runnable() {
                    public void run() {
                        getProgressDialog(EditOnlineExams.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (json != null) {
                try {
                    // A reply without a boolean "response" or a "message" string counts as a
                    // failure.
                    boolean response = json.getBoolean("response");
                    String message = json.getString("message");
                    if (response) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // dismiss the dialog once the request is done
            if (result) {
                Intent returnIntent = getIntent();

                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            // Reached on both outcomes, so the dialog is dismissed whether or not the delete
            // succeeded.
            getProgressDialog(EditOnlineExams.this).dismiss();
        }
    }
}
