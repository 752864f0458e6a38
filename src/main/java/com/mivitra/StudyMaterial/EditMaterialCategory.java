/*
 * Edits one study-material category. onCreate fills the name field, the status box and a checklist
 * of batches from the launching Intent's extras and the local batch table. saveButton, or the
 * Delete choice in the confirmation dialog, builds one SQL statement into updateQuery or
 * deleteQuery. UpdateData or DeleteData then posts that statement in a multipart request on a
 * background thread and reads the last response line as JSON. On success it returns RESULT_OK to
 * the caller and finishes; each task reads its query field only in doInBackground, so the field
 * must be set before execute().
 */
package com.mivitra.StudyMaterial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import org.json.JSONObject;

public class EditMaterialCategory extends BaseActivity {

    public EditText nameEditText;
    /**
     * categoryId comes from the CATEGORY_ID extra and is the key in every WHERE clause;
     * updateQuery and deleteQuery hold the statement the matching task will send.
     */
    public String categoryName,categoryId,updateQuery="",deleteQuery;
    public CheckBox statusCheckBox;
    public ProgressDialog mProgress;
    public SharedPreferences prefs;
    /**
     * Holds one inflated row per batch; saveButton walks its children to collect the checked ids,
     * so nothing else should be added to it.
     */
    public LinearLayout batchContainer;
    /**
     * batchIds uses the colon-delimited form built by saveButton; the default "NA", kept when no
     * extras arrive, pre-checks every batch row, and categoryStatus likewise defaults to ACTIVE.
     */
    public String batchIds="NA",categoryStatus="ACTIVE";

    /**
     * Builds a new confirmation dialog on each press; only the Delete button builds deleteQuery
     * and starts DeleteData, while Cancel just closes the dialog.
     */
    private AlertDialog AskOption()
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(this)
        //set message, title, and icon
        .setTitle("Delete Alert")
        .setMessage("Do you want to Delete ?")
        .setIcon(R.drawable.ic_action_delete)

        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The table name is the user_code preference plus a fixed suffix, so an absent
                // preference leaves the prefix empty; categoryId goes into the quotes unchanged.
                deleteQuery = "DELETE FROM `" + prefs.getString("user_code", "") + "_study_material_category` WHERE category_id='" + categoryId + "';";
                new DeleteData().execute();
            }

        })



            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();



        return myQuittingDialogBox;

    }

    /**
     * Lets the inner task classes reach mProgress; it returns null until onCreate has created the
     * dialog.
     */
    public static ProgressDialog getProgressDialog(EditMaterialCategory editMaterialCategory) {
        return editMaterialCategory.mProgress;
    }

    /**
     * Reads every batch from BatchDetailsDbAdapter and adds one row per record in cursor order,
     * closing the cursor before the database.
     */
    public void AllBatches() {
        BatchDetailsDbAdapter myDb = new BatchDetailsDbAdapter(this);
        myDb.open();
        batchContainer = findViewById(R.id.batchLinearLayout);
        Cursor cursor = myDb.fetchAllBatchDetails();
        while (cursor.moveToNext()) {


            String batchID = cursor.getString(cursor.getColumnIndex("batch_id"));
            String batchNAME = cursor.getString(cursor.getColumnIndex("batch_name"));

            addDynamicBatch(batchID,batchNAME);

        }
        cursor.close();
        myDb.close();

    }

    /**
     * Inflates one custom_batches_row with the id and name; saveButton later reads idTV back, so
     * its text must stay the raw batch id.
     */
    public void addDynamicBatch(String batchId_,String batchName_) {
        batchContainer = findViewById(R.id.batchLinearLayout);
        LayoutInflater vi = getLayoutInflater();
        LinearLayout v = (LinearLayout) vi.inflate(R.layout.custom_batches_row, null);

        TextView batchIdTV=v.findViewById(R.id.idTV);
        TextView batchNameTV=v.findViewById(R.id.batchNameTV);
        CheckBox batchCB=v.findViewById(R.id.selectCB);

        String batchIdString=batchId_;
        String batchNameString=batchName_;

        batchIdTV.setText(batchIdString);
        batchNameTV.setText(batchNameString);

        // Colons on both sides stop partial matches: with ":1:4:" batch 4 is checked because ":4:"
        // is present, but batch 14 is not because ":14:" is absent.
        if(batchIds.contains(":"+batchIdString+":"))
            batchCB.setChecked(true);

        // Any value containing "NA" checks every row, which is how the default selects all
        // batches.
        if(batchIds.contains("NA"))
            batchCB.setChecked(true);


        batchContainer.addView(v);
    }
    public void deleteButton(View view)
    {
        AskOption().show();
    }
    /**
     * The extras must be read before the views are filled, because the name, the status box and
     * the batch pre-checks all come from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_category);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryId = extras.getString("CATEGORY_ID");
            categoryName = extras.getString("CATEGORY_NAME");
            batchIds = extras.getString("BATCHES_ID");
            categoryStatus=extras.getString("CATEGORY_STATUS");

        }
        setTitle("Edit Category");
        // Loaded before any query is built, because user_code names the table and both user_id and
        // user_code are sent with each request.
        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        // Created here because both tasks show it from their constructors and dismiss it later.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        nameEditText=(EditText)findViewById(R.id.categoryNameET);

        nameEditText.setText(categoryName);

        nameEditText.setText(categoryName) ;
        statusCheckBox=findViewById(R.id.statusCB);

        // Only the exact string "ACTIVE" checks the box; any other status leaves it unchecked.
        statusCheckBox.setChecked(categoryStatus.equals("ACTIVE")?true:false);
        // Runs after batchIds is set so the pre-checks reflect the incoming selection.
        AllBatches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            // The Up arrow finishes without setting a result, so the caller sees the default
            // canceled result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void saveButton(View view)
    {
        // Only a completely empty name is rejected; whitespace-only text passes.
        if(nameEditText.getText().toString().equals(""))
        {
            nameEditText.setError("Please Enter Valid Category Name");
            nameEditText.requestFocus();

        }
        else
        {


            // Selected batch ids are stored colon-delimited, e.g. ":1:4:"
            batchIds = ":";

             // Ids are appended in row order, which is cursor order; with no box checked the
             // stored value is just ":".
             for (int i = 0; i < batchContainer.getChildCount(); i++) {
                LinearLayout vv = (LinearLayout) batchContainer.getChildAt(i);
                CheckBox checkBox=vv.findViewById(R.id.selectCB);
                if(checkBox.isChecked()){
                    TextView idTV = vv.findViewById(R.id.idTV);
                    String batchId_ = idTV.getText().toString();
                    batchIds += batchId_+":";

                }
            }
            String categoryStatusString = statusCheckBox.isChecked() ? "ACTIVE" : "INACTIVE";

            // Only the name goes through MySqlEscape; the status, batchIds and categoryId are
            // inserted as they are.
            updateQuery = "UPDATE `" + prefs.getString("user_code", "") + "_study_material_category` SET `category_name`='" + new MySqlEscape().escapeStringForMySQL(nameEditText.getText().toString()) + "',`category_status`='"+categoryStatusString+"',`category_batches_id`='" + batchIds + "'  WHERE category_id='" + categoryId + "';";
            new UpdateData().execute();
        }
    }

    /**
     * Sends deleteQuery; the constructor shows the progress dialog on the creating thread, the UI
     * thread when started from the dialog click.
     */
    public class DeleteData extends AsyncTask<Void, Void, Boolean> {

        public DeleteData() {
            getProgressDialog(EditMaterialCategory.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            JSONObject jsonObject = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                // The SQL travels as a file part made by QueryFile, beside form fields carrying
                // the user_id and user_code preferences.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(deleteQuery));
                multipart.addFormField("salt", prefs.getString("user_id", "0"));
                multipart.addFormField("academy", prefs.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                String response = "";
                // Only the last line returned by finish() is kept as the response; earlier lines
                // are just logged.
                for (String line : multipart.finish()) {
                    response = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                jsonObject = new JSONObject(response);
            } catch (final Exception e) {
                // doInBackground runs off the UI thread, so the dialog and toast go through
                // runOnUiThread; execution then falls through to return false.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(EditMaterialCategory.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            if (jsonObject != null) {
                try {
                    // Success needs "response" true and a "message" string; a missing key throws,
                    // the exception is swallowed and the result is false.
                    boolean responseString = jsonObject.getBoolean("response");
                    String message = jsonObject.getString("message");
                    if (responseString)
                        return true;

                } catch (Exception e) {
                }


            }

            return false;
        }

        @Override

        public void onPostExecute(Boolean result) {
            if (result) {
                // Hands back the launching Intent as the result data.
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
                finish();


            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();

            }
            getProgressDialog(EditMaterialCategory.this).dismiss();

        }
    }

    /**
     * Same flow as DeleteData, but it sends updateQuery.
     */
    public class UpdateData extends AsyncTask<Void, Void, Boolean> {

        public UpdateData() {
            getProgressDialog(EditMaterialCategory.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            JSONObject jsonObject = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(updateQuery));
                multipart.addFormField("salt", prefs.getString("user_id", "0"));
                multipart.addFormField("academy", prefs.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                String response = "";
                for (String line : multipart.finish()) {
                    response = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                // An empty or non-JSON last line throws here and goes through the connection-error
                // path.
                jsonObject = new JSONObject(response);
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(EditMaterialCategory.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            if (jsonObject != null) {
                try {
                    boolean responseString = jsonObject.getBoolean("response");
                    String message = jsonObject.getString("message");
                    if (responseString)
                        return true;

                } catch (Exception e) {
                }


            }

            return false;
        }

        @Override

        public void onPostExecute(Boolean result) {
            // On success the caller gets RESULT_OK and this screen closes; otherwise it stays open
            // for another try.
            if (result) {
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
                finish();


            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();

            }
            getProgressDialog(EditMaterialCategory.this).dismiss();

        }
    }
}
