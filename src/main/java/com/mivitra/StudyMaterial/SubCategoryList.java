/*
 * Lists the topics under one category and lets the user add, edit or open each one. LoadData posts
 * a query built from categoryId and gathers the reply rows into its own list. Only in
 * onPostExecute does it swap them into topics and attach a new adapter. Tapping a row offers
 * editing through EditMaterialSubCategory or opening its study material, and the floating button
 * opens AddSubMaterialCategory. The add and edit screens are both started with requestCode, and
 * any OK result from them triggers a fresh LoadData.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    //Constant Variable
    public static final String TAG = "SubCategoryList";

    //SharedPreference Variable
    public SharedPreferences preferences;

    //Extras Variable
    public String categoryId;
    /**
     * Passed on unchanged to AddSubMaterialCategory.
     */
    public String categoryName;

    //GUI Variable
    public ProgressDialog mProgress;
    public ListView listView;

    //List
    public ArrayList<ExamCategoryListModel> topics = new ArrayList<ExamCategoryListModel>();

    //Adapter
    public ExamCategoryListViewAdapter adapter;

    //Variable
    public final int requestCode = 10;

    /**
     * Shows a two-item chooser for a tapped topic. Item 0 opens the topic editor for a result, so
     * saving there reloads this list. Item 1 opens StudyMaterial with the same id and name and
     * expects no result. The status is passed only to the editor.
     */
    public void OptionSelection(final String id, final String name, final String status) {

        String[] CategoryList = {"Edit Topic", "Add Material"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(CategoryList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent addMaterialSubCat = new Intent(SubCategoryList.this, EditMaterialSubCategory.class);
                        addMaterialSubCat.putExtra("MATERIAL_ID", id);
                        addMaterialSubCat.putExtra("MATERIAL_NAME", name);
                        addMaterialSubCat.putExtra("MATERIAL_STATUS", status);
                        startActivityForResult(addMaterialSubCat, requestCode);
                        break;
                    case 1:
                        Intent intent = new Intent(SubCategoryList.this, StudyMaterial.class);
                        intent.putExtra("MATERIAL_ID", id);
                        intent.putExtra("MATERIAL_NAME", name);
                        startActivity(intent);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Shows a message that cannot be cancelled by touching outside it. OK only closes it.
     */
    public void listEmptyAlert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.empty_list_alert))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add and edit screens share this one request code, so an OK result from either
        // reloads the whole list from the server. Other results leave the list as it is.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                LoadData loadData = new LoadData();
                loadData.execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory_list);
        //SetToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Topics");
        //Get the intent extras
        Bundle bundle = getIntent().getExtras();
        // Without extras, categoryId stays null and is passed as is to the query and to the add
        // screen.
        if (bundle != null) {
            categoryId = bundle.getString("CATEGORY_ID");
            categoryName = bundle.getString("CATEGORY_NAME");
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addMaterialSubCat = new Intent(SubCategoryList.this, AddSubMaterialCategory.class);
                addMaterialSubCat.putExtra("CATEGORY_ID", categoryId);
                addMaterialSubCat.putExtra("CATEGORY_NAME", categoryName);
                startActivityForResult(addMaterialSubCat, requestCode);
            }
        });
        //SharedPreference Initialize
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        //Progress Alert Initialized
        mProgress = new ProgressDialog(this);
        String title = getResources().getString(R.string.loading_info);
        mProgress.setTitle(title);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);
        //SetSupport ActionBar
        try {
            // getSupportActionBar can return null. The catch only logs that case.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        listView = (ListView) findViewById(R.id.examsListview);
        // Attached before loading, so the list and its search filter exist while LoadData runs.
        adapter = new ExamCategoryListViewAdapter(this, topics);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //CallAsynchronized Task
        LoadData loadData = new LoadData();
        // The task is built here on the UI thread because its constructor shows the progress
        // dialog. onActivityResult builds it the same way.
        loadData.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        MenuItem menuItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering changes only which rows the adapter shows. topics keeps every loaded
                // row.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
        // The values come from the tapped row's text views, so they match the row on screen even
        // while a search filter has shifted positions.
        TextView idTV = (TextView) view.findViewById(R.id.categoryIdTextView);
        TextView nameTV = (TextView) view.findViewById(R.id.categoryNameTextView);
        TextView statusTV = (TextView) view.findViewById(R.id.categoryStatusTextView);
        String id = idTV.getText().toString();
        String name = nameTV.getText().toString();
        String status = statusTV.getText().toString();
        OptionSelection(id, name, status);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home closes this screen directly, without the prompt that StudyMaterial shows.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        JSONObject resultObject;
        /**
         * Rows are collected here instead of in topics, so the visible list is not touched from
         * the background thread. onPostExecute copies them over.
         */
        private final ArrayList<ExamCategoryListModel> loaded = new ArrayList<>();

        public LoadData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");
                CreateServerJson createServerJson = new CreateServerJson(SubCategoryList.this);
                String data = createServerJson.GetMaterialSubCategory(categoryId);
                QueryFile queryFile = new QueryFile(getApplicationContext());
                File file = queryFile.getFile(data);
                multipart.addFilePart("query", file);
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // The same date-time string is used as both the field name and its value.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                String uploadResponse = "";

                // Only the last line of the reply is parsed as the JSON result. Earlier lines are
                // only logged.
                List<String> response = multipart.finish();
                for (String line : response) {
                    uploadResponse = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                resultObject = new JSONObject(uploadResponse);
            } catch (Exception e) {
                resultObject = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message),
                                Toast.LENGTH_LONG).show();
                    }
                });
                // After a transport or parse failure this toasts and returns false. onPostExecute
                // then replaces the list with the empty loaded list.
                return false;
            }
            if (resultObject != null) {
                try {
                    boolean success = resultObject.getBoolean("response");
                    final String message = resultObject.getString("message");
                    if (success) {
                        JSONArray resultJSONArray = resultObject.optJSONArray("data");
                        int size = resultJSONArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = resultJSONArray.getJSONObject(i);
                            String topicIdResult = object.optString("material_id").toString();
                            String topicNameResult = object.optString("material_name").toString();
                            String topicStatusResult = object.optString("material_status").toString();

                            // unitStatus reads the same material_status key as topicStatusResult,
                            // so the model receives that value twice.
                            String unitStatus = object.optString("material_status").toString();

                            loaded.add(new ExamCategoryListModel(topicIdResult, topicNameResult, topicStatusResult, unitStatus));
                        }
                    } else {
                        // A false response flag shows the server's own message instead of the
                        // generic connection error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        });
                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to read topics from server response", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    // A failure partway through the rows still leaves the rows read so far in
                    // loaded, and onPostExecute shows them.
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs after success and failure alike. The list is replaced by loaded, which is empty
            // unless a failure came partway through the rows. The empty alert appears only for a
            // successful reply with no rows.
            topics.clear();
            topics.addAll(loaded);
            if (result && topics.size() == 0) {
                listEmptyAlert();
            }
            adapter = new ExamCategoryListViewAdapter(SubCategoryList.this, topics);
            listView.setAdapter(adapter);
            listView.invalidateViews();
            listView.refreshDrawableState();
            mProgress.dismiss();
        }
    }

    /**
     * Static accessor that returns the given activity's progress dialog.
     */
    public static ProgressDialog getProgress(SubCategoryList subCategoryList) {
        return subCategoryList.mProgress;
    }
}
