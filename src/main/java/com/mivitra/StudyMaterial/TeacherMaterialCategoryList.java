/*
 * Shows the main study-material categories for the current batch as a searchable list. onCreate
 * builds the progress dialog, the list and its adapter, then starts LoadData. LoadData posts a
 * query to the server off the UI thread and parses the JSON reply into a private buffer. Its
 * onPostExecute copies that buffer into categories and swaps in a fresh adapter. Typing in the
 * toolbar search view filters the adapter, tapping a row opens SubCategoryList with that row's id
 * and name, and a RESULT_OK return from the add-category screen starts another LoadData.
 */
package com.mivitra.StudyMaterial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.ExamCategoryListModel;
import com.mivitra.list_View_Adapter.ExamCategoryListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherMaterialCategoryList extends AppCompatActivity implements AdapterView.OnItemClickListener{
    public static final String TAG = "TeacherMaterialCategoryList";
    public ListView categoryListView;
    /**
     * Backing list for every adapter built here; it is created in the constructor so onCreate can
     * wrap it before any data arrives, and only onPostExecute changes its contents.
     */
    public ArrayList<ExamCategoryListModel> categories;
    public ExamCategoryListViewAdapter categoryAdapter;
    public ProgressDialog mProgress;
    public SharedPreferences preferences;
    /**
     * Shared by startActivityForResult and onActivityResult; a result carrying any other code is
     * only passed to super.
     */
    public final int requestCode = 10;
    public String itemId = "";

    public TeacherMaterialCategoryList() {
        categories = new ArrayList<>();
    }
    /**
     * Static accessor LoadData uses to show and dismiss the same dialog that onCreate configured.
     */
    public static ProgressDialog getProgressDialog(TeacherMaterialCategoryList layout){
        return layout.mProgress;
    }
    /**
     * Shown by onPostExecute only when a load succeeded, no message was set and zero categories
     * were read; OK just closes it.
     */
    public void listEmptyAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(TeacherMaterialCategoryList.this);
        builder.setMessage("Empty List")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==this.requestCode) {
            // Only a successful return reloads; a cancelled add leaves the current list as it is.
            if(resultCode==RESULT_OK)
                new TeacherMaterialCategoryList.LoadData().execute();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Main Category");
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeacherMaterialCategoryList.this,AddMaterialCategory.class);
                startActivityForResult(intent,requestCode);
            }
        });
        // The button is hidden straight after its listener is set, so the add screen, and with it
        // the reload in onActivityResult, is reached only if the button is shown again.
        fab.setVisibility(View.GONE);
        preferences = TeacherMaterialCategoryList.this.getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        // The dialog must exist before LoadData is constructed at the end of this method, because
        // the task's constructor calls show() on it.
        mProgress = new ProgressDialog(this);
        String loadInfo = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadInfo);
        String pleaseWait = getResources().getString(R.string.please_wait);
        mProgress.setMessage(pleaseWait);
        mProgress.setCancelable(false);

        // getSupportActionBar() can return null, so the NullPointerException is caught and logged
        // instead of stopping onCreate.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        categoryListView = (ListView) findViewById(R.id.categoryListview);
        // The first adapter wraps the still-empty list; onPostExecute later replaces it with a new
        // adapter over the same list.
        categoryAdapter = new ExamCategoryListViewAdapter(TeacherMaterialCategoryList.this, categories);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(this);

        new TeacherMaterialCategoryList.LoadData().execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering runs on every keystroke through the adapter's own filter; returning
                // false leaves the default handling in place.
                categoryAdapter.getFilter().filter(s);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rows parsed in the background go here first, so categories, which the adapter reads on
         * the UI thread, is changed only in onPostExecute.
         */
        private final ArrayList<ExamCategoryListModel> loaded = new ArrayList<>();
        /**
         * Set when the server reports failure or its reply cannot be read; a non-null value also
         * stops the empty-list alert.
         */
        private String failureMessage = null;
        /**
         * The task is created only in onCreate and onActivityResult, both on the UI thread, so
         * showing the dialog here is allowed.
         */
        public LoadData() {
            getProgressDialog(TeacherMaterialCategoryList.this).show();
        }
        @Override
        public Boolean doInBackground(Void... args0) {
            JSONObject jsonObj = null;
            try
            {
                loaded.clear();
                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action","get_data_new");
                // The query is built by CreateServerJson, written to a file by QueryFile and sent
                // as a file part; the stored batch id falls back to "NA".
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(TeacherMaterialCategoryList.this).GetMaterialCategory(preferences.getString("student_account_student_batch_id", "NA"))));
                multipart.addFormField("salt",preferences.getString("user_id","0"));
                multipart.addFormField("academy",preferences.getString("user_code","0"));
                // Field name and value are both the current date-time string from MyFunctions.
                multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                multipart.addFormField("close","close");

                String uploadResponse = "";
                String response = "";
                // Only the last line returned by finish() is kept and parsed as JSON; earlier
                // lines are only logged.
                List<String> Data = multipart.finish();
                for (String line : Data) {
                    uploadResponse = line;
                    Log.v("UPLOAD", "Line : " + uploadResponse);
                }
                response = uploadResponse;
                jsonObj = new JSONObject(response);
            }
            catch(Exception ex)
            {
                // UI calls cannot run on this background thread, so the dialog and toast go
                // through runOnUiThread; returning false then keeps the current list in
                // onPostExecute.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        getProgressDialog(TeacherMaterialCategoryList.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }

            if (jsonObj != null) {
                try {
                    boolean status=jsonObj.getBoolean("response");
                    String statusMessage=jsonObj.getString("message");
                    if (status)
                    {
                        // optJSONArray returns null when "data" is absent, and length() then
                        // throws into the catch below, which sets the connection error message.
                        JSONArray academyArray = jsonObj.optJSONArray("data");
                        int len = academyArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject element = academyArray.getJSONObject(i);
                            String category_id = element.optString("category_id").toString();
                            String category_name = element.optString("category_name").toString();
                            String category_batches_id = element.optString("category_batches_id").toString();
                            String category_status = element.optString("category_status").toString();
                            loaded.add(new ExamCategoryListModel(category_id, category_name, category_batches_id, category_status));
                        }
                    } else {
                        // The reply still counts as a success, so onPostExecute empties the list
                        // and shows this text; for example response false with message "X" gives
                        // an empty list and a toast reading "X", with no empty-list alert.
                        failureMessage = statusMessage;
                    }
                } catch (Exception e) {
                    // A malformed reply keeps whatever was read so far, and says so
                    failureMessage = getResources().getString(R.string.connection_error_message);
                }
            }

            // True also covers a server-side failure or a partly read array; those cases are told
            // apart by failureMessage, not by this value.
            return true;
        }

    @Override
    public void onPostExecute(Boolean isSuccess) {
        // On false (the request failed) the previous categories stay; on true they are replaced
        // even by an empty or partial buffer.
        if (isSuccess) {
            categories.clear();
            categories.addAll(loaded);
        }
        if (failureMessage != null) {
            Toast.makeText(getApplicationContext(), failureMessage, Toast.LENGTH_LONG).show();
        } else if(isSuccess && categories.size()==0){
            listEmptyAlert();
        }
        // A new adapter is built over the same list each time; the field is reassigned so the
        // search listener, which reads it on each change, filters this new adapter.
        categoryAdapter = new ExamCategoryListViewAdapter(TeacherMaterialCategoryList.this, categories);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.invalidateViews();
        categoryListView.refreshDrawableState();

        getProgressDialog(TeacherMaterialCategoryList.this).dismiss();
    }
}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Id and name come from the tapped row's own text views, so they match what that row
        // displays; position and id are not used.
        TextView categoryIdTextView = (TextView) view.findViewById(R.id.categoryIdTextView);
        TextView categoryNameTextView = (TextView) view.findViewById(R.id.categoryNameTextView);
        TextView categoryTimeTextView = (TextView) view.findViewById(R.id.categoryTimeTextView);
        /**
         *Getting the id and the name of the material category and threw in to the next activity
         */
        Intent intent = new Intent(TeacherMaterialCategoryList.this,SubCategoryList.class);
        intent.putExtra("CATEGORY_ID", categoryIdTextView.getText().toString());
        intent.putExtra("CATEGORY_NAME",categoryNameTextView.getText().toString());
        startActivity(intent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
