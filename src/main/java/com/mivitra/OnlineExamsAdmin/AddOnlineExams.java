/*
 * Presents a form for a new online exam under a category passed in the launching intent, with a
 * name, a total time, an attempt flag and an active flag. saveButton validates the form, builds
 * one SQL INSERT into `pendingQuery` and starts `InsertData`. That task uploads the query as a
 * file, reads the JSON verdict from the last reply line, and on success finishes with RESULT_OK.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AddOnlineExams extends BaseActivity {

    /**
     * Lets the inner task show and dismiss the dialog created in onCreate.
     */
    public static ProgressDialog getProgressDialog(AddOnlineExams activity) {
        return activity.mProgress;
    }

    /**
     * Comes from the CATEGORY_ID extra and stays null when the intent has no extras.
     * String.valueOf then writes the text "null" into the query.
     */
    public String categoryId;
    public String categoryName;
    public ProgressDialog mProgress;
    public SharedPreferences sharedPreferences;
    public CheckBox attemptCheckBox;
    public CheckBox statusCheckBox;
    public EditText examNameET;
    public EditText testTimeET;
    public Calendar startCalendar, endCalendar;
    public int durationMinutes = 0;
    public int passMarks = 0;
    public int totalMarks = 0;
    /**
     * Built completely by saveButton before the task starts; doInBackground reads it on the worker
     * thread.
     */
    public String pendingQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_onlineexams);
        setTitle("Add Topic");
        // Without extras both category fields stay null; only categoryId is used when saving.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryId = extras.getString("CATEGORY_ID");
            categoryName = extras.getString("CATEGORY_NAME");
        }
        sharedPreferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        // A missing action bar throws here; the exception is caught and logged so the screen still
        // opens.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        mProgress = new ProgressDialog(this);
        String message1 = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message1);
        String message2 = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message2);
        examNameET = (EditText) findViewById(R.id.examNameET);
        attemptCheckBox = (CheckBox) findViewById(R.id.attemptCB);
        statusCheckBox = (CheckBox) findViewById(R.id.statusCB);
        testTimeET = (EditText) findViewById(R.id.testTimeET);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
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
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveButton(View view) {
        if (examNameET.getText().toString().equals("")) {
            examNameET.setError("Please Enter Valid Exam Name");
            examNameET.requestFocus();
            return;
        }
        // Only emptiness is checked, so any non-empty text, such as "30" or "abc", is stored as
        // total_time after escaping.
        if(testTimeET.getText().toString().equals("")){
            testTimeET.setError("Please Enter Valid Total Time");
            testTimeET.requestFocus();
            return;
        }

        String examStatus = "INACTIVE";
        if (statusCheckBox.isChecked()) {
            examStatus = "ACTIVE";
        }
        // The table name is prefixed with the stored user code, so user_code "abc" gives
        // `abc_online_exams`.
        pendingQuery = "INSERT INTO `" + sharedPreferences.getString("user_code", "") + "_online_exams`( `exam_name`, `category_id`, `total_time`, `negative_marking`, `questions`, `exam_status`,  `added_datetime`) VALUES (";
        pendingQuery += "'" + new MySqlEscape().escapeStringForMySQL(examNameET.getText().toString()) + "',";
        pendingQuery += "'" + new MySqlEscape().escapeStringForMySQL(String.valueOf(categoryId)) + "',";
        pendingQuery += "'" + new MySqlEscape().escapeStringForMySQL(testTimeET.getText().toString()) + "',";
        // Concatenating the boolean stores the text 'true' or 'false' for negative_marking.
        pendingQuery += "'" + attemptCheckBox.isChecked() + "',";
        // A new exam starts with an empty JSON array as its question list.
        pendingQuery += "'" + "[]" + "',";
        pendingQuery += "'" + examStatus + "',";
        pendingQuery += "'" + MyFunctions.getDateTime() + "');";
        // The task's constructor shows the progress dialog on the UI thread before the request
        // begins.
        new AddOnlineExams.InsertData().execute();
    }

    /**
     * Returns true only when the last reply line parses as JSON containing response true and a
     * message field.
     */
    public class InsertData extends AsyncTask<Void, Void, Boolean> {
        public InsertData() {
            getProgressDialog(AddOnlineExams.this).show();
        }

        @Override
        public Boolean doInBackground(Void... zes) {
            JSONObject jsonObject = null;
            try {
                // The form carries action, the query as a file part, salt from user_id, and
                // academy from user_code. It also has a field named and valued with the current
                // date-time, plus a closing field.
                MultipartUtility m = new MultipartUtility("https://server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                m.addFormField("action", "set_query_new");
                m.addFilePart("query", new QueryFile(getApplicationContext()).getFile(pendingQuery));
                m.addFormField("salt", sharedPreferences.getString("user_id", "0"));
                m.addFormField("academy", sharedPreferences.getString("user_code", "0"));
                m.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                m.addFormField("close", "close");
                List<String> r = m.finish();

                // The last line of the server reply holds the JSON result
                String ans = "";
                for (String line : r) {
                    ans = line;
                    // Every reply line is written to the verbose log under the UPLOAD tag before
                    // only the last one is kept.
                    Log.v("UPLOAD", "Line : " + line);
                }
                jsonObject = new JSONObject(ans);
            } catch (Exception e) {
                // A request or parse failure posts a dismissal and a connection toast to the UI
                // thread. The method then returns false, so onPostExecute adds its own toast and
                // dismisses again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(AddOnlineExams.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (jsonObject != null) {
                try {
                    boolean response = jsonObject.getBoolean("response");
                    // Throws if "message" is absent, which turns an otherwise successful reply
                    // into false.
                    jsonObject.getString("message");
                    if (response) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                // Success hands back the launching intent unchanged, with RESULT_OK, and closes
                // the screen.
                Intent goBack = getIntent();
                setResult(Activity.RESULT_OK, goBack);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            getProgressDialog(AddOnlineExams.this).dismiss();
        }
    }
}
