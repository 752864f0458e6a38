/*
 * Creates a sub-category, a study-material row, under a category whose id is passed in by the
 * caller. saveButton validates the name and builds a MySQL INSERT into the user_code-prefixed
 * study_material table. The inner AsyncTask then posts that query as a multipart request and
 * checks the JSON reply. A reply whose "response" is true returns RESULT_OK and finishes. Any
 * other outcome shows a toast and keeps the form open.
 */
package com.mivitra.StudyMaterial;

import android.app.ProgressDialog;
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

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.List;

import org.json.JSONObject;

public class AddSubMaterialCategory extends BaseActivity {
    public EditText categoryNameInput;
    public CheckBox statusCheckBox;
    public String sqlQuery="";
    public SharedPreferences preferences;
    public String categoryId;
    public ProgressDialog mProgress;
    public static   ProgressDialog getProgress(AddSubMaterialCategory myClass){
        return myClass.mProgress;
    }

    public String categoryName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_material_sub);
        setTitle("Add Sub Category");

        // categoryId must arrive in CATEGORY_ID. Without extras it stays null and is written into
        // the query as the text 'null'.
        Bundle data = getIntent().getExtras();
        if(data!=null){
            categoryId=data.getString("CATEGORY_ID");
            categoryName=data.getString("CATEGORY_NAME");
        }
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // ADD TOOLBAR
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }
        mProgress =new ProgressDialog(this);
        String msg=getResources().getString(R.string.loading_info);mProgress.setTitle(msg);msg=getResources().getString(R.string.please_wait);mProgress.setMessage(msg);
        categoryNameInput=findViewById(R.id.categoryNameET);
        statusCheckBox=findViewById(R.id.statusCB);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void saveButton(View view) {
        if(categoryNameInput.getText().toString().equals("")){
            categoryNameInput.setError("Please Enter Valid Category Name");
            categoryNameInput.requestFocus();
            return;
        }


        String category_status="INACTIVE";
        if(statusCheckBox.isChecked()){
            category_status="ACTIVE";
        }
        // Only the name is escaped through MySqlEscape. categoryId is inserted between quotes as
        // received.
        sqlQuery="INSERT INTO `"+preferences.getString("user_code","")+"_study_material`( `material_name`, `category_id`,  `material`, `material_status`,  `added_datetime`) VALUES (";
        sqlQuery+="'"+new MySqlEscape().escapeStringForMySQL(categoryNameInput.getText().toString())+"',";
        sqlQuery+="'"+categoryId+"',";
        // Each new sub-category starts with an empty JSON array as its material list.
        sqlQuery+="'[]',";
        sqlQuery+="'"+category_status+"',";
        sqlQuery+="'"+ MyFunctions.getDateTime()+"');";
        // The query is built into the sqlQuery field first, because doInBackground reads it from
        // there.
        new InsertData().execute();
    }
    public class InsertData extends AsyncTask<Void, Void, Boolean> {
        public InsertData() {
            // The dialog is shown at construction, which happens on the UI thread inside
            // saveButton.
            getProgress(AddSubMaterialCategory.this).show();
        }
        @Override
        public Boolean doInBackground(Void... voids) {
            String charset = "UTF-8";String response="";
            JSONObject result=null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://backend.example/API/TCMS_NEW/STUDENT/student_data_go.php", charset);
                multipart.addFormField("action","set_query_new");
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(sqlQuery));
                multipart.addFormField("salt","" + preferences.getString("user_id", "0"));
                multipart.addFormField("academy","" + preferences.getString("user_code", "0"));
                multipart.addFormField("close", "close");
                // All reply lines are logged, but only the last line is kept and parsed as the
                // JSON result.
                List<String> res_data = multipart.finish();
                for (String str : res_data) {
                    Log.v("UPLOAD", "Line : " + str);
                    response = str;
                }
                result = new JSONObject(response);

            } catch (Exception ex) {  runOnUiThread(new Runnable() {public void run() { getProgress(AddSubMaterialCategory.this).dismiss();Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();} });
            }
            // A null result means the catch above already showed a connection toast, so the
            // failure toast in onPostExecute follows as well. A reply lacking "response" or
            // "message" also counts as failure.
            if(result!=null){
                try{
                    int error = result.getBoolean("response")?0:1;
                    String error_message = result.getString("message");
                    if (error==0){
                        return true;
                    }
                }catch(Exception ex){}
            }
            return false;
        }
        @Override
        public void onPostExecute(final Boolean success) {
            // The caller receives its own launching intent back with RESULT_OK and no new data.
            if (success) {Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            } else {Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();}
            // Reached on both branches, so the progress dialog never stays up after the task ends.
            getProgress(AddSubMaterialCategory.this).dismiss();
        }
    }

}
