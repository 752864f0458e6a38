/*
 * Creates a study-material category on the server. onCreate fills a list of checkable batch rows
 * from the local batch table. On save, the category name, the checked batch ids and an active flag
 * are turned into a MySQL INSERT for a table prefixed with the stored user_code. The inner
 * AsyncTask sends that query as a multipart request and reads a JSON reply. Only a reply whose
 * "response" is true closes the screen with RESULT_OK.
 */
package com.mivitra.StudyMaterial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class AddMaterialCategory extends BaseActivity {
    public EditText categoryNameInput;
    public CheckBox statusCheckBox;
    public LinearLayout batchLayout;
    public String sqlQuery="";
    public SharedPreferences preferences;
    public ProgressDialog mProgress;
    /**
     * Static accessor used by the inner task to reach this activity's dialog.
     */
    public static ProgressDialog getProgress(AddMaterialCategory myClass){
        return myClass.mProgress;
    }
    /**
     * Adds one row per record returned by fetchAllBatchDetails. The cursor is closed before the
     * adapter so the rows have been fully read first.
     */
    public void AllBatches(){
        BatchDetailsDbAdapter batchDbAdapter=new BatchDetailsDbAdapter(this);
        batchDbAdapter.open();
        Cursor existingBatches=batchDbAdapter.fetchAllBatchDetails();
        while (existingBatches.moveToNext()){
            addDynamicBatch(existingBatches.getString(existingBatches.getColumnIndex("batch_id")),
                    existingBatches.getString(existingBatches.getColumnIndex("batch_name")));
        }
        existingBatches.close();
        batchDbAdapter.close();
    }
    public void addDynamicBatch(String batchId,
                               String batchName){

        // batchLayout is assigned only here, which is why saveButton guards against it being null
        // when the local table has no batches.
        batchLayout = (LinearLayout) findViewById(R.id.batchLinearLayout);
        LinearLayout linearLayoutChild = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_batches_row, null);
        TextView idTv=(TextView)linearLayoutChild.findViewById(R.id.idTV);
        // The row's hidden id text is the only place saveButton reads the batch id from, so each
        // row must keep idTV and selectCB together.
        idTv.setText(batchId);
        TextView batchNameTv=(TextView)linearLayoutChild.findViewById(R.id.batchNameTV);
        batchNameTv.setText(batchName);
        CheckBox batchCB=(CheckBox)linearLayoutChild.findViewById(R.id.selectCB);

        (batchLayout).addView(linearLayoutChild);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exam_category);
        setTitle("Add Category");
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
        AllBatches();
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
        // Ids are stored colon-delimited with colons at both ends. Checked ids 3 and 7 give
        // ":3:7:", and no checks give ":".
        String selectedBatches=":";
        // the batch layout is only looked up once a batch row has been added
        if(batchLayout!=null){
            for(int i = 0; i < batchLayout.getChildCount(); i++)
            {
                LinearLayout selectedOption = (LinearLayout) batchLayout.getChildAt(i);
                CheckBox cb=(CheckBox)selectedOption.findViewById(R.id.selectCB);
                if(cb.isChecked()){
                    TextView idTv=(TextView)selectedOption.findViewById(R.id.idTV);
                    selectedBatches+=idTv.getText().toString()+":";
                }
            }
        }
        String category_status="INACTIVE";
        if(statusCheckBox.isChecked()){
            category_status="ACTIVE";
        }
        // The table name comes straight from the user_code preference. Only the category name
        // passes through MySqlEscape. The batch-names column is fixed to 'NA', and status is
        // ACTIVE or INACTIVE from the checkbox.
        sqlQuery="INSERT INTO `"+preferences.getString("user_code","")+"_study_material_category`(  `category_name`, `category_batches_id`, `category_batches_name`, `category_status`, `added_datetime`) VALUES (";
        sqlQuery+="'"+new MySqlEscape().escapeStringForMySQL(categoryNameInput.getText().toString())+"',";
        sqlQuery+="'"+selectedBatches+"',";
        sqlQuery+="'NA',";
        sqlQuery+="'"+category_status+"',";
        sqlQuery+="'"+ MyFunctions.getDateTime()+"');";
        // sqlQuery is a field rather than a parameter, and doInBackground reads it, so it must be
        // fully built before execute.
        new InsertData().execute();
    }
    public class InsertData extends AsyncTask<Void, Void, Boolean> {
        public InsertData() {
            // The task is constructed inside saveButton on the UI thread, so showing the dialog
            // here is allowed.
            getProgress(AddMaterialCategory.this).show();
        }
        @Override
        public Boolean doInBackground(Void... voids) {
            String charset = "UTF-8";String response="";
            JSONObject result=null;
            try {
                MultipartUtility multipart = new MultipartUtility("https://backend.example/API/TCMS_NEW/STUDENT/student_data_go.php", charset);
                multipart.addFormField("action","set_query_new");
                // The SQL travels as a file part that QueryFile builds from the string, not as a
                // plain form field.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(sqlQuery));
                multipart.addFormField("salt","" + preferences.getString("user_id", "0"));
                multipart.addFormField("academy","" + preferences.getString("user_code", "0"));

                // The field name and the value are both the current datetime from MyFunctions.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());

                multipart.addFormField("close", "close");

                // Every reply line is logged, but only the last one is kept and parsed as JSON. An
                // empty reply leaves "" and fails parsing.
                List<String> res_data = multipart.finish();
                for (String str : res_data) {
                    Log.v("UPLOAD", "Line : " + str);
                    response = str;
                }
                result = new JSONObject(response);

            } catch (Exception ex) {  runOnUiThread(new Runnable() {public void run() { getProgress(AddMaterialCategory.this).dismiss();Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();} });
            }
            // A network or parse failure has already shown a toast, and result stays null here, so
            // false is returned and onPostExecute also shows its own failure toast.
            if(result!=null){
                try{
                    // Success needs "response" to be true and a "message" key to be present. A
                    // missing key throws, the exception is swallowed, and the task returns false.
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
            // The launching intent is handed back unchanged, so the caller only learns that a
            // category was added and receives no id.
            if (success) {Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            } else {Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();}
            // Runs on both branches, so the dialog is cleared after either outcome.
            getProgress(AddMaterialCategory.this).dismiss();
        }
    }

}
