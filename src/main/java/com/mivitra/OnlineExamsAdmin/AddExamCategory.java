/*
 * Presents a form for a new exam category: a name, an active flag and one checkable row per
 * locally stored batch. On save it builds a single SQL INSERT into `pendingQuery` and starts
 * `InsertData`. That task posts the query as a file to a remote endpoint and reads a JSON verdict
 * from the last reply line. On success the activity finishes with RESULT_OK; otherwise it stays
 * open and shows a toast.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.List;

import org.json.JSONObject;

public class AddExamCategory extends BaseActivity {

    /**
     * Gives the inner task access to the one dialog built in onCreate, so the task's constructor
     * shows it and onPostExecute dismisses that same instance.
     */
    public static ProgressDialog getProgressDialog(AddExamCategory activity) {
        return activity.mProgress;
    }

    /**
     * Filled by saveButton just before the task is created; doInBackground reads it from the
     * worker thread, so it must be complete before execute is called.
     */
    public String pendingQuery = "";
    public ProgressDialog mProgress;
    public SharedPreferences sharedPreferences;
    public EditText categoryNameET;
    public CheckBox statusCheckBox;
    /**
     * Holds one inflated row per batch; saveButton reads every child back as a LinearLayout
     * holding selectCB and idTV, so anything else added here would break that cast.
     */
    public LinearLayout batchContainer;

    /**
     * Walks every row the adapter's cursor returns and adds one view per batch, then closes the
     * cursor before the adapter. With an empty table the container stays empty and saves store ":"
     * as the batch list.
     */
    public void AllBatches() {
        BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(AddExamCategory.this);
        batchDetailsDbAdapter.open();
        batchContainer = (LinearLayout) findViewById(R.id.batchLinearLayout);
        Cursor allBatch = batchDetailsDbAdapter.fetchAllBatchDetails();
        while (allBatch.moveToNext()) {
            String id = allBatch.getString(allBatch.getColumnIndex("batch_id"));
            String batchName = allBatch.getString(allBatch.getColumnIndex("batch_name"));
            addDynamicBatch(id, batchName);
        }
        allBatch.close();
        batchDetailsDbAdapter.close();
    }

    /**
     * Inflates a row with no parent and writes the batch id into idTV, which is the only place
     * saveButton later reads the id from.
     */
    public void addDynamicBatch(String id, String name) {
        batchContainer = (LinearLayout) findViewById(R.id.batchLinearLayout);
        LinearLayout batchLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_batches_row, null);
        TextView idTV = (TextView) batchLayout.findViewById(R.id.idTV);
        idTV.setText(id);
        TextView nameTV = (TextView) batchLayout.findViewById(R.id.batchNameTV);
        nameTV.setText(name);
        final CheckBox batchCheckBox = (CheckBox) batchLayout.findViewById(R.id.selectCB);
        batchContainer.addView(batchLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exam_category);
        setTitle("Add Category");
        // user_code supplies the table prefix and the academy field, and user_id is sent as salt.
        sharedPreferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        // A missing action bar throws here; catching it lets the screen open without the up arrow.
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
        categoryNameET = (EditText) findViewById(R.id.categoryNameET);
        statusCheckBox = (CheckBox) findViewById(R.id.statusCB);
        // Must run after setContentView, because it looks up batchLinearLayout in the inflated
        // layout.
        AllBatches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler. Only an empty name is rejected, so a name
     * of spaces passes.
     */
    public void saveButton(View view) {
        if (categoryNameET.getText().toString().equals("")) {
            categoryNameET.setError("Please Enter Valid Category Name");
            categoryNameET.requestFocus();
            return;
        }

        // The batch list is colon-delimited at both ends: with batches 3 and 7 checked it becomes
        // ":3:7:", and with none checked it is ":".
        String batchID = ":";
        for (int i = 0; i < batchContainer.getChildCount(); i++) {
            LinearLayout batchLayout = (LinearLayout) batchContainer.getChildAt(i);
            CheckBox batchCheckBox = (CheckBox) batchLayout.findViewById(R.id.selectCB);
            if (batchCheckBox.isChecked()) {
                TextView idTV = (TextView) batchLayout.findViewById(R.id.idTV);
                batchID += idTV.getText().toString() + ":";
            }
        }

        String categoryStatus = "INACTIVE";
        if (statusCheckBox.isChecked()) {
            categoryStatus = "ACTIVE";
        }
        // The table name carries the user code as a prefix, so user_code "abc" targets
        // `abc_online_exam_category`. The batch-name column always receives "NA".
        pendingQuery = "INSERT INTO `" + sharedPreferences.getString("user_code", "") + "_online_exam_category`(  `category_name`, `category_batches_id`, `category_batches_name`, `category_status`, `added_datetime`) VALUES (";
        pendingQuery += "'" + new MySqlEscape().escapeStringForMySQL(categoryNameET.getText().toString()) + "',";
        pendingQuery += "'" + batchID + "',";
        pendingQuery += "'" + "NA" + "',";
        pendingQuery += "'" + categoryStatus + "',";
        pendingQuery += "'" + MyFunctions.getDateTime() + "');";
        // The task's constructor runs here on the UI thread and shows the progress dialog before
        // any background work starts.
        new AddExamCategory.InsertData().execute();
    }

    /**
     * Sends pendingQuery off the UI thread. It returns true only when the reply parses and reports
     * response true with a message present.
     */
    public class InsertData extends AsyncTask<Void, Void, Boolean> {
        public InsertData() {
            getProgressDialog(AddExamCategory.this).show();
        }

        @Override
        public Boolean doInBackground(Void... zes) {
            JSONObject jsonObject = null;
            try {
                // Sends action, the query wrapped in a file by QueryFile, salt, and academy. It
                // also sends a field whose name and value are both the current date-time, and a
                // closing field.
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
                // An empty reply leaves ans as "", which JSONObject rejects, so control goes to
                // the catch below.
                for (String line : r) {
                    ans = line;
                }
                jsonObject = new JSONObject(ans);
            } catch (Exception e) {
                // Any failure in the request or in parsing lands here: the dialog is dismissed and
                // a connection toast is posted to the UI thread. jsonObject stays null, so false
                // is returned and onPostExecute also shows its own toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(AddExamCategory.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (jsonObject != null) {
                try {
                    // getBoolean and getString both throw on a missing key, so a reply of
                    // {"response":true} without "message" still counts as failure.
                    boolean response = jsonObject.getBoolean("response");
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
                // Returns the launching intent itself as the result data.
                Intent goBack = getIntent();
                setResult(Activity.RESULT_OK, goBack);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            getProgressDialog(AddExamCategory.this).dismiss();
        }
    }
}
