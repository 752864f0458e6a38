/*
 * Edits one online exam category. It fills a name field, an active checkbox and a checkbox list of
 * batches from the launching intent's extras and the local batch table. On save it rebuilds the
 * batch id string and an UPDATE statement, then posts that statement from a background task.
 * Delete asks for confirmation, then posts a statement built by CreateServerJson. Both tasks show
 * the shared progress dialog from their constructors and read the last response line as JSON. When
 * its "response" field is true, they set RESULT_OK and finish.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.List;

import org.json.JSONObject;

/**
 * State is kept in public fields so the inner AsyncTask classes can read it from the worker
 * thread.
 */
public class EditExamCategory extends BaseActivity {
    public EditText categoryNameEditText;
    public CheckBox statusCheckBox;

    /**
     * saveButton builds this statement before it starts UpdateData, and UpdateData sends it as is,
     * so it must be set before the task executes.
     */
    public String query = "";

    public LinearLayout batchesLayout;

    public String categoryId;
    public String categoryName;
    // Batch ids joined as ":id:id:", or "NA" for all batches
    public String batchesId = "NA";
    /**
     * The defaults here only survive when the activity starts with no extras bundle; otherwise
     * onCreate overwrites all four fields with the extras' values.
     */
    public String categoryStatus = "ACTIVE";

    public SharedPreferences preferences;

    public ProgressDialog mProgress;

    /**
     * Static accessor through which the inner tasks and their UI runnables reach the single dialog
     * that onCreate creates.
     */
    public static ProgressDialog getProgressDialog(EditExamCategory editExamCategory) {
        return editExamCategory.mProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_category);

        // The caller passes the category through these four string extras; CATEGORY_STATUS and
        // BATCHES_ID drive the initial checkbox states below.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            categoryId = intent.getString("CATEGORY_ID");
            categoryName = intent.getString("CATEGORY_NAME");
            batchesId = intent.getString("BATCHES_ID");
            categoryStatus = intent.getString("CATEGORY_STATUS");
        }

        this.setTitle("Edit Category");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // getSupportActionBar() returns null when the theme has no action bar; the catch lets
        // onCreate continue, just without an Up button.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException i) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }


        // Created once here and reused: each task's constructor shows it, and the task dismisses
        // it when it ends.
        mProgress = new ProgressDialog(this);
        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        categoryNameEditText = findViewById(R.id.categoryNameET);
        categoryNameEditText.setText(categoryName);

        statusCheckBox = findViewById(R.id.statusCB);
        // The checkbox is ticked only for the exact string "ACTIVE"; any other value, for example
        // "INACTIVE", leaves it unticked.
        statusCheckBox.setChecked(categoryStatus.equals("ACTIVE"));

        // Must run after batchesId is read from the extras, because addDynamicBatch checks each
        // batch id against it to pre-tick rows.
        AllBatches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home item is handled here; it closes the screen without saving, and every
        // other item goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////// FOR BATCH VIEWS

    // Adds a row for every batch stored in the database
    public void AllBatches() {
        // The adapter is opened before the fetch and closed only after the cursor is closed, so no
        // rows are read from a closed database.
        BatchDetailsDbAdapter batchesEntry = new BatchDetailsDbAdapter(this);
        batchesEntry.open();
        batchesLayout = findViewById(R.id.batchLinearLayout);
        Cursor c = batchesEntry.fetchAllBatchDetails();
        // A fresh cursor sits before the first row, so moveToNext visits every row; an empty table
        // adds no rows and leaves the list empty.
        while (c.moveToNext()) {
            String batchId = c.getString(c.getColumnIndex("batch_id"));
            String batchName = c.getString(c.getColumnIndex("batch_name"));
            addDynamicBatch(batchId, batchName);
        }
        c.close();
        batchesEntry.close();
    }

    // Adds a batch row with a checkbox to the batch list
    public void addDynamicBatch(String bid, String bname) {
        batchesLayout = findViewById(R.id.batchLinearLayout);
        LayoutInflater layoutInflater = getLayoutInflater();
        // The row is inflated with no parent and attached later by addView; saveButton expects
        // each child of batchesLayout to be one of these rows.
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.custom_batches_row, null);
        TextView idTV = linearLayout.findViewById(R.id.idTV);
        // This hidden-purpose text view holds the batch id that saveButton reads back to rebuild
        // batchesId.
        idTV.setText(bid);
        TextView nameTV = linearLayout.findViewById(R.id.batchNameTV);
        nameTV.setText(bname);
        CheckBox cb = linearLayout.findViewById(R.id.selectCB);
        // The colons prevent partial matches: with batchesId ":3:17:", bid "17" matches ":17:",
        // but bid "1" looks for ":1:" and is not matched.
        if (batchesId.contains(":" + bid + ":")) {
            cb.setChecked(true);
        }

        // "NA" means the category applies to every batch, so each row starts ticked.
        if (batchesId.contains("NA")) {
            cb.setChecked(true);
        }
        batchesLayout.addView(linearLayout);
    }

    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////// FOR DELETE FUNCTION

    private AlertDialog AskOption() {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                //set message, title, and icon
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The task is created on the UI thread, so its constructor can show the
                        // progress dialog before the background work starts.
                        new EditExamCategory.DeleteData().execute();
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

    public void deleteButton(View v) {
        AskOption().show();
    }

    /**
     * Sends the delete statement for categoryId to the server; onPostExecute returns to the caller
     * on success, otherwise it shows a toast.
     */
    public class DeleteData extends AsyncTask<Void, Void, Boolean> {

        public DeleteData() {
            // Showing progress dialog before making http request
            getProgressDialog(EditExamCategory.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // json stays null if the request, the read or the parse throws; the method then falls
            // through to return false.
            JSONObject json = null;
            try {

                MultipartUtility multipart = new MultipartUtility("https://tcms-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                QueryFile queryFile = new QueryFile(getApplicationContext());
                CreateServerJson createServerJson = new CreateServerJson(EditExamCategory.this);
                // The SQL text is passed to the server as a file part: CreateServerJson builds the
                // delete statement and QueryFile turns it into the file to upload.
                multipart.addFilePart("query", queryFile.getFile(createServerJson.DeleteExamCategory(categoryId)));
                // The user id and user code come from the same preferences file that onCreate
                // opened; "0" is sent when either is missing.
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // This form field uses the current date-time string as both its name and its
                // value.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                // Only the last line of the reply is kept. For the lines ["notice",
                // "{\"response\":true,...}"], only the JSON line is parsed. An empty reply leaves
                // "", which makes the JSONObject constructor throw.
                List<String> response = multipart.finish();
                String jsonString = "";
                for (String line : response) {
                    jsonString = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                json = new JSONObject(jsonString);
            } catch (Exception e) {
                // doInBackground runs off the UI thread, so dismissing the dialog and showing the
                // toast must be posted to it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        getProgressDialog(EditExamCategory.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (json != null) {
                try {
                    // getBoolean and getString throw when a key is missing or has the wrong type;
                    // that case returns false, the same as "response": false.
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
                // The launching intent is sent back as the result data, so the caller gets its own
                // extras back along with RESULT_OK.
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            getProgressDialog(EditExamCategory.this).dismiss();
        }
    }

    ///////////////////////////////////////////////////////////////// FOR UPDATE FUNCTION
    public void saveButton(View v) {
        // Only a completely empty name is rejected; a name of spaces passes this check.
        if (categoryNameEditText.getText().toString().equals("")) {
            categoryNameEditText.setError("Please Enter Valid Category Name");
            categoryNameEditText.requestFocus();
        } else {
            // batchesId is rebuilt from the ticked rows rather than edited. With rows 3 and 7
            // ticked it becomes ":3:7:"; with none ticked it stays ":" and no longer means all
            // batches.
            batchesId = ":";
            for(int i = 0; i < batchesLayout.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) batchesLayout.getChildAt(i);
                CheckBox cb = linearLayout.findViewById(R.id.selectCB);

                if(cb.isChecked()) {
                    TextView idTV = linearLayout.findViewById(R.id.idTV);
                    batchesId = batchesId + idTV.getText().toString() + ":";
                }
            }

            // status is always one of these two literals, which is why it goes into the statement
            // without escaping.
            String status = "INACTIVE";
            if (statusCheckBox.isChecked()) {
                status = "ACTIVE";
            }

            MySqlEscape mySqlEscape = new MySqlEscape();
            // The table name is the user code plus a fixed suffix, for example user code "ab"
            // gives `ab_online_exam_category`. The name, the batch string and the id go through
            // MySqlEscape before being placed in quotes.
            query = "UPDATE `"+ preferences.getString("user_code", "") + "_online_exam_category` SET `category_name`='" + mySqlEscape.escapeStringForMySQL(categoryNameEditText.getText().toString()) + "',`category_status`='" + status + "',`category_batches_id`='"+ mySqlEscape.escapeStringForMySQL(batchesId) +"'  WHERE category_id='" + mySqlEscape.escapeStringForMySQL(categoryId) + "';";

            new UpdateData().execute();
        }
    }

    /**
     * Sends the statement that saveButton put in query; the request, parsing and result handling
     * are the same as in DeleteData.
     */
    public class UpdateData extends AsyncTask<Void, Void, Boolean> {

        public UpdateData() {
            // Showing progress dialog before making http request
            getProgressDialog(EditExamCategory.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject json = null;
            try {

                MultipartUtility multipart = new MultipartUtility("https://tcms-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                QueryFile queryFile = new QueryFile(getApplicationContext());
                // query is read here on the worker thread, so saveButton must not change it while
                // this task runs.
                multipart.addFilePart("query", queryFile.getFile(query));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();
                String jsonString = "";
                for (String line : response) {
                    jsonString = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                json = new JSONObject(jsonString);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        getProgressDialog(EditExamCategory.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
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
                // On success the caller gets RESULT_OK with its own intent back and can reload the
                // category list; this activity then finishes.
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
            getProgressDialog(EditExamCategory.this).dismiss();
        }
    }
}
