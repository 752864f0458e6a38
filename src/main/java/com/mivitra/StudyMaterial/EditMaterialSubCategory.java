/*
 * Edits one study material: onCreate fills the name field and status box from the launching
 * Intent's extras. saveButton builds an UPDATE into updateQuery, and the Delete choice in the
 * confirmation dialog builds a DELETE into deleteQuery. UpdateData or DeleteData posts that
 * statement in a multipart request on a background thread and parses the last response line as
 * JSON. On success it returns RESULT_OK and finishes; the query field must be set before its task
 * runs, and both tasks share mProgress.
 */
package com.mivitra.StudyMaterial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import org.json.JSONObject;

public class EditMaterialSubCategory extends BaseActivity {
    public EditText nameEditText;
    /**
     * materialId is the row key used in both WHERE clauses; materialStatus starts as the incoming
     * extra and saveButton overwrites it with the box's state.
     */
    public String materialId, materialName, materialStatus, updateQuery = "", deleteQuery;
    public ProgressDialog mProgress;
    public CheckBox statusCheckBox;
    public SharedPreferences prefs;

    /**
     * A new dialog is built on each press; only Delete builds deleteQuery and starts DeleteData,
     * while Cancel just closes it.
     */
    private AlertDialog AskOption() {

        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                //set message, title, and icon
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The table is the user_code preference plus a fixed suffix; materialId
                        // passes through MySqlEscape before it goes into the quotes.
                        deleteQuery = "DELETE FROM `" + prefs.getString("user_code", "") + "_study_material` WHERE material_id='" + new MySqlEscape().escapeStringForMySQL(materialId) + "';";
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

    public void deleteButton(View view) {
        AskOption().show();
    }

    /**
     * Gives the inner task classes access to mProgress; it is null until onCreate creates it.
     */
    public static ProgressDialog getProgressDialog(EditMaterialSubCategory editMaterialSubCategory) {
        return editMaterialSubCategory.mProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_material_sub);
        // Extras are read first because the name and status views are filled from them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            materialId = extras.getString("MATERIAL_ID");
            materialName = extras.getString("MATERIAL_NAME");
            materialStatus = extras.getString("MATERIAL_STATUS");

        }
        setTitle("Edit Sub Category");
        // Needed before any query is built: user_code names the table and is sent with user_id in
        // each request.
        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        // Must exist before either task starts, since their constructors show it.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        nameEditText = (EditText) findViewById(R.id.categoryNameET);
        nameEditText.setText(materialName);
        statusCheckBox = findViewById(R.id.statusCB);
        // Only the exact string "ACTIVE" checks the box.
        statusCheckBox.setChecked(materialStatus.equals("ACTIVE") ? true : false);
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

            // The Up arrow finishes without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void saveButton(View view) {
        // Only an entirely empty name is rejected; whitespace-only text is accepted.
        if (nameEditText.getText().toString().equals("")) {
            nameEditText.setError("Please Enter Valid Category Name");
            nameEditText.requestFocus();

        } else {

            // The box maps back to "ACTIVE" or "INACTIVE", the same values onCreate reads.
            materialStatus = statusCheckBox.isChecked() ? "ACTIVE" : "INACTIVE";
            // The name and materialId are escaped with MySqlEscape; the status is one of two fixed
            // strings.
            updateQuery = "UPDATE `" + prefs.getString("user_code", "") + "_study_material` SET `material_name`='" + new MySqlEscape().escapeStringForMySQL(nameEditText.getText().toString()) + "',material_status='" + materialStatus + "' WHERE material_id='" + new MySqlEscape().escapeStringForMySQL(materialId) + "';";
            new UpdateData().execute();
        }
    }

    /**
     * Sends deleteQuery; the constructor shows the progress dialog on the thread that creates the
     * task, the UI thread for the dialog click.
     */
    public class DeleteData extends AsyncTask<Void, Void, Boolean> {

        public DeleteData() {
            getProgressDialog(EditMaterialSubCategory.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            JSONObject jsonObject = null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                // The SQL is sent as a file part from QueryFile, beside the action, user and close
                // form fields.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(deleteQuery));
                multipart.addFormField("salt", prefs.getString("user_id", "0"));
                multipart.addFormField("academy", prefs.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                String response = "";
                // Only the final line returned by finish() becomes the response; the others are
                // only logged.
                for (String line : multipart.finish()) {
                    response = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                jsonObject = new JSONObject(response);
            } catch (final Exception e) {
                // On any request or parse failure, the dialog and connection toast go through the
                // UI thread, then the method returns false.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(EditMaterialSubCategory.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            if (jsonObject != null) {
                try {
                    // True only if "response" is true and "message" is present; a missing key is
                    // swallowed and yields false.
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
                // Returns the launching Intent with RESULT_OK so the caller can react.
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
                finish();


            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();

            }
            getProgressDialog(EditMaterialSubCategory.this).dismiss();

        }
    }

    /**
     * Same request flow as DeleteData, sending updateQuery instead.
     */
    public class UpdateData extends AsyncTask<Void, Void, Boolean> {

        public UpdateData() {
            getProgressDialog(EditMaterialSubCategory.this).show();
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

                // A blank or non-JSON last line throws and is handled as a connection error.
                jsonObject = new JSONObject(response);
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(EditMaterialSubCategory.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Reaching this check needs a parsed object; after a failure jsonObject is still null
            // and the method returns false.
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
            // A false result shows "Something went wrong" and keeps the screen open for another
            // try.
            if (result) {
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
                finish();


            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();

            }
            // The dialog is dismissed in both branches, after finish() when the update succeeded.
            getProgressDialog(EditMaterialSubCategory.this).dismiss();

        }
    }
}
