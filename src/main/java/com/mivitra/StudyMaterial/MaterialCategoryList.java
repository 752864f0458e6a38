/*
 * Shows the material categories as a searchable list and lets the user add data to one or edit it.
 * onCreate builds the list, the progress dialog and the add button, then starts LoadData. LoadData
 * posts a query to the server off the UI thread, parses the JSON reply into ExamCategoryListModel
 * rows, and in onPostExecute swaps them into categories behind a fresh adapter. Tapping a row
 * offers Add Data, which opens SubCategoryList, or Edit, which opens EditMaterialCategory for a
 * result; the add button opens AddMaterialCategory the same way. Either form returning RESULT_OK
 * under REQUEST_CODE starts another LoadData so the list shows the change.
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
import android.view.MenuInflater;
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

public class MaterialCategoryList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "MaterialCategoryList";
    public SharedPreferences preferences;
    /**
     * Backing list shared by the adapter and LoadData; it is cleared and refilled only in
     * onPostExecute on the UI thread, while the background thread fills a separate list.
     */
    public ArrayList<ExamCategoryListModel> categories = new ArrayList<>();
    public ListView categoryListView;
    /**
     * Replaced on every load, so the search listener reads this field at query time instead of
     * keeping the first adapter.
     */
    public ExamCategoryListViewAdapter adapter;
    public ProgressDialog mProgress;
    /**
     * Created once in onCreate; LoadData uses this accessor to show the dialog when it is built
     * and to dismiss it when it finishes or when the request fails.
     */
    public static ProgressDialog getProgressDialog(MaterialCategoryList activity) { return activity.mProgress; }
    /**
     * Shared by the add and edit forms; any RESULT_OK returned under this code reloads the list.
     */
    public final int REQUEST_CODE = 10;

    public String text = "";

    /**
     * Offers actions for one tapped category; the four values come straight from that row's views
     * in onItemClick.
     */
    public void OptionSelection(final String categoryId, final String categoryName, final String batchesId, final String categoryStatus)
    {
        final String[] items = { "Add Data", "Edit", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Index 2 (Cancel) has no case, so choosing it only closes the dialog.
                switch (which) {
                    case 0:

                        // Add Data passes only the id and name and starts without a result, so
                        // coming back from it does not reload this list.
                        Intent t = new Intent(MaterialCategoryList.this, SubCategoryList.class);
                        t.putExtra("CATEGORY_ID", categoryId);
                        t.putExtra("CATEGORY_NAME", categoryName);
                        startActivity(t);
                        break;
                    case 1:

                        // Edit passes all four values so the form can start filled in, and it is
                        // started for a result so that a saved change reloads the list.
                        Intent in = new Intent(MaterialCategoryList.this, EditMaterialCategory.class);
                        in.putExtra("CATEGORY_ID", categoryId);
                        in.putExtra("CATEGORY_NAME", categoryName);
                        in.putExtra("BATCHES_ID", batchesId);
                        in.putExtra("CATEGORY_STATUS", categoryStatus);
                        startActivityForResult(in, REQUEST_CODE);

                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Shown only when a successful load returns zero rows; OK just dismisses it.
     */
    public void listEmptyAlert()
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.empty_list_alert))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder1.create();
        alert.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled add or edit, leaves the current
        // list untouched.
        if(requestCode == REQUEST_CODE){
            if(resultCode == RESULT_OK) {
                new LoadData().execute();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Main Category");
        
        // Opens the add form for a result so that a new category appears after RESULT_OK.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent t = new Intent(MaterialCategoryList.this, AddMaterialCategory.class);
                startActivityForResult(t, REQUEST_CODE);

            }
        });

        // Holds the stored user values that LoadData sends as form fields.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // The dialog cannot be cancelled, so the list stays blocked while a load runs; LoadData
        // has to dismiss it.
        mProgress = new ProgressDialog(this);
        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);
        mProgress.setCancelable(false);

        // getSupportActionBar can return null; the exception is caught and logged so the screen
        // still opens, only without the up arrow.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException ex)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        categoryListView = (ListView) findViewById(R.id.categoryListview);
        // The adapter starts on the empty list so the view exists before the first load finishes.
        adapter = new ExamCategoryListViewAdapter(this, categories);
        categoryListView.setAdapter(adapter);
        categoryListView.setOnItemClickListener(this);

        // The first load must come after the dialog setup, because the LoadData constructor shows
        // mProgress.
        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.search_batches, menu);

        MenuItem searchItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the current adapter on every typed character; submitting the query does
                // nothing more.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Values are read from the tapped row's own text views rather than by indexing categories
        // with i.
        TextView categoryIdTextView = (TextView) view.findViewById(R.id.categoryIdTextView);
        TextView categoryNameTextView = (TextView) view.findViewById(R.id.categoryNameTextView);
        // The text of the row's categoryTimeTextView is what gets passed to the edit form as the
        // batches id.
        TextView categoryBatchesTextView = (TextView) view.findViewById(R.id.categoryTimeTextView);
        TextView categoryStatusTextView = (TextView) view.findViewById(R.id.categoryStatusTextView);

        String categoryId = categoryIdTextView.getText().toString();
        String categoryName = categoryNameTextView.getText().toString();
        String categoryBatches = categoryBatchesTextView.getText().toString();
        String categoryStatus = categoryStatusTextView.getText().toString();

        OptionSelection(categoryId, categoryName, categoryBatches, categoryStatus);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            // The toolbar up arrow just closes this screen.
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An AsyncTask runs only once, so each reload needs a new instance. Rows are collected in
     * loaded and copied into categories only on the UI thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean>
    {
        private final ArrayList<ExamCategoryListModel> loaded = new ArrayList<>();
        public LoadData()
        {
            // Runs on the thread that creates the task, which is the UI thread for both callers
            // here: onCreate and onActivityResult.
            getProgressDialog(MaterialCategoryList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... button) {

            MultipartUtility multipart = null;
            JSONObject Jobj = null;
            String response = "";
            try {
                multipart = new MultipartUtility("https://api.server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");
                QueryFile queryFile = new QueryFile(getApplicationContext());
                // The query part is a file built from the material-category JSON.
                File file = queryFile.getFile(new CreateServerJson(MaterialCategoryList.this).GetMaterialCategory());
                multipart.addFilePart("query", file);
                // salt and academy come from the stored user_id and user_code, each falling back
                // to "0" when missing.
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // Adds one field whose name and value are both the current date-time string.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close1");

                List<String> getResponse = multipart.finish();

                // Only the last response line holds the JSON result
                for(String s : getResponse)
                {
                    response = s;
                }
                // A reply with no lines leaves response empty, so this throws and the catch
                // reports a failure.
                Jobj = new JSONObject(response);

            } catch (Exception e) {
                Log.i("UPLOAD", e.toString());
                // Dismisses the dialog on the UI thread. onPostExecute still runs with false, so
                // the connection toast appears and the list ends up empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getProgressDialog(MaterialCategoryList.this).dismiss();

                    }
                });
                return false;
            }

            /*
             * If the object is not null then we are good to proceed
             */

            boolean success = false;
            if (Jobj != null) {
                try {
                    // A reply whose response is false still counts as success for this task: no
                    // rows are added and onPostExecute shows the empty-list alert.
                    success = Jobj.getBoolean("response");
                    String displayMessage = Jobj.getString("message");
                    if (success) {

                        // If the data array is missing, optJSONArray returns null, length throws,
                        // and the catch treats the whole load as failed.
                        JSONArray jsonArray = Jobj.optJSONArray("data");
                        int len = jsonArray.length();

                        for (int i = 0; i <len; i++) {

                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                            // optString gives an empty string for an absent key, so rows with
                            // missing fields still appear.
                            String categoryId = jsonChildNode.optString("category_id").toString();
                            String categoryName = jsonChildNode.optString("category_name").toString();
                            String categoryBatchId = jsonChildNode.optString("category_batches_id").toString();
                            String categoryStatus = jsonChildNode.optString("category_status").toString();

                            loaded.add(new ExamCategoryListModel(categoryId, categoryName, categoryBatchId, categoryStatus));

                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // Rows parsed before the failing entry are dropped. For example, if entry 3 of
                    // 5 is malformed, the two rows already read are cleared and nothing is shown.
                    loaded.clear();
                    return false;
                }

                return true;
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean response)
        {
            // The old rows are replaced even on failure, so an error leaves the list empty.
            categories.clear();
            categories.addAll(loaded);
            // A failure shows the connection toast, and only a successful load with zero rows
            // shows the empty alert, so the two never appear together.
            if(!response)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
            }
            else if(categories.size() == 0)
            {
                listEmptyAlert();
            }

            // A fresh adapter drops any active search filter; the search listener reaches the new
            // one through the adapter field.
            adapter = new ExamCategoryListViewAdapter(MaterialCategoryList.this, categories);
            categoryListView.setAdapter(adapter);
            categoryListView.invalidateViews();
            categoryListView.refreshDrawableState();
            // Dismissed at the end whatever the result.
            getProgressDialog(MaterialCategoryList.this).dismiss();
        }
    }


}
