/*
 * Lists exam categories with search, adds new ones through AddExamCategory, and from a tapped row
 * opens either that category's exam list or its edit screen. LoadData posts a category query to
 * the server, parses the last response line as JSON and rebuilds the adapter from its "data"
 * array; a successful load with no rows raises listEmptyAlert. The add and edit screens are both
 * started with requestCode, and a RESULT_OK return from either triggers a fresh LoadData so the
 * list matches the server. As in the results screen, the progress dialog is shown from the task
 * constructor and dismissed in onPostExecute or on error.
 */
package com.mivitra.OnlineExamsAdmin;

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

import androidx.appcompat.app.ActionBar;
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

public class ExamsCategoryList extends AppCompatActivity implements ListView.OnItemClickListener {

    public static final String TAG = "ExamsCategoryList";
    public ProgressDialog mProgress;

    public SharedPreferences preferences;

    public ListView categoriesListView;
    public ArrayList<ExamCategoryListModel> categories = new ArrayList<ExamCategoryListModel>();
    public ExamCategoryListViewAdapter categoriesAdapter;

    /**
     * Shared by the add and edit screens, so onActivityResult reloads for either one.
     */
    public final int requestCode = 10;

    public String selectedId = "";


    /**
     * Called only after a load that succeeded with zero rows. setCancelable(false) stops the back
     * key from closing it; the OK button closes it through its empty handler.
     */
    public void listEmptyAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String msg = getResources().getString(R.string.empty_list_alert);
        dialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than requestCode, and results other than RESULT_OK (such as backing out of
        // the editor), leave the list unchanged.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                new LoadData().execute();
            }
        }
    }


    /**
     * onItemClick passes the row's id, name, categoryTimeTextView text and status text in that
     * order. The third value is forwarded as BATCHES_ID and the fourth as CATEGORY_STATUS.
     */
    public void OptionSelection(String categoryId, String fileName, String qstSetId, String qstSetSts) {
        final CharSequence[] items = {"Add Data", "Edit", "Cancel"};
        final String categoryId1 = categoryId;
        final String fileName1 = fileName;
        final String qstSetId1 = qstSetId;
        final String qstSetSts1 = qstSetSts;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Started without a result, so returning from the exam list does not
                        // reload the categories.
                        Intent i = new Intent(ExamsCategoryList.this, OnlineExamsList.class);
                        i.putExtra("CATEGORY_ID", categoryId1);
                        i.putExtra("CATEGORY_NAME", fileName1);
                        startActivity(i);
                        break;
                    case 1:
                        Intent j = new Intent(ExamsCategoryList.this, EditExamCategory.class);
                        j.putExtra("CATEGORY_ID", categoryId1);
                        j.putExtra("CATEGORY_NAME", fileName1);
                        j.putExtra("BATCHES_ID", qstSetId1);
                        j.putExtra("CATEGORY_STATUS", qstSetSts1);
                        // Started for a result so that a RESULT_OK return reloads the list through
                        // onActivityResult.
                        startActivityForResult(j, requestCode);
                        break;
                    case 2:
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams_category_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Main Category");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExamsCategoryList.this, AddExamCategory.class);
                // A RESULT_OK return from AddExamCategory reloads the categories through
                // onActivityResult.
                startActivityForResult(intent, requestCode);
            }
        });

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);
        mProgress.setCancelable(false);

        //Set up Toolbar
        try {
            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar can return null; the catch logs it and the screen then has no up
            // arrow.
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        categoriesListView = (ListView) findViewById(R.id.categoryListview);
        categoriesAdapter = new ExamCategoryListViewAdapter(this, categories);
        categoriesListView.setAdapter(categoriesAdapter);
        categoriesListView.setOnItemClickListener(this);

        // The first load runs once per creation; later reloads come only from onActivityResult.
        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);

        MenuItem searchItem = menu.findItem(R.id.search_patient);

        SearchView searchView = (SearchView) searchItem.getActionView();

        //This set up a listener for text input onto the SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the current adapter; each reload installs a new adapter, so earlier
                // filter text doesn't carry over.
                categoriesAdapter.getFilter().filter(newText);

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView t = (TextView) view.findViewById(R.id.categoryIdTextView);
        TextView t2 = (TextView) view.findViewById(R.id.categoryNameTextView);
        TextView t3 = (TextView) view.findViewById(R.id.categoryTimeTextView);
        TextView t4 = (TextView) view.findViewById(R.id.categoryStatusTextView);

        // Values are read from the tapped row's views rather than from categories by position, so
        // they match the visible row even while a filter is active.
        OptionSelection(t.getText().toString(), t2.getText().toString(), t3.getText().toString(), t4.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled on the background thread and copied into categories only in onPostExecute on the
         * UI thread.
         */
        private final ArrayList<ExamCategoryListModel> loaded = new ArrayList<>();

        public LoadData() {
            // Shown when the task object is created, before execute().
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            JSONObject jsonObj = null;
            JSONArray jsonArray = null;

            String message1 = "";

            try {
                String charset = "UTF-8";
                MultipartUtility multipart = new MultipartUtility("https://tuition-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", charset);

                multipart.addFormField("action", "get_data_new");
                // GetExamsCategory takes no arguments, so each load sends the same query apart
                // from the stored user fields and the date-time field.
                File f = new QueryFile(getApplicationContext()).getFile(new CreateServerJson(ExamsCategoryList.this).GetExamsCategory());
                multipart.addFilePart("query", f);
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());

                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();

                // Only the last response line is kept; an empty response leaves "", and parsing
                // that throws into the catch below.
                for (String line : response) {
                    Log.v("UPLOAD", "Line : " + line);
                    message1 = line;
                }

                jsonObj = new JSONObject(message1);

            } catch(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        String msg = getResources().getString(R.string.connection_error_message);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
                // Returning false here makes onPostExecute clear the list but skip the empty-list
                // alert, so a connection error isn't reported as "no data".
                return false;
            }

            if(jsonObj != null) {
                try {
                    // A missing "response" or "message" key throws and goes to the catch below,
                    // which returns false.
                    boolean response = jsonObj.getBoolean("response");
                    String msg = jsonObj.getString("message");

                    if (response == true) {
                        // A missing or non-array "data" gives null, and length() then throws into
                        // the catch.
                        jsonArray = jsonObj.optJSONArray("data");
                        int n_jsonArray = jsonArray.length();

                        for (int j = 0; j < n_jsonArray; j++) {
                            JSONObject usersObj = jsonArray.getJSONObject(j);

                            String category_id = usersObj.optString("category_id").toString();
                            String category_name = usersObj.optString("category_name").toString();
                            String category_batches_id = usersObj.optString("category_batches_id").toString();
                            String category_status = usersObj.optString("category_status").toString();

                            // Missing fields arrive as "" from optString. The order is id, name,
                            // batches id, status.
                            loaded.add(new ExamCategoryListModel(category_id, category_name, category_batches_id, category_status));
                        }

                        return true;
                    }
                } catch (final Exception e) {
                    Log.e(TAG, "Failed to read category list", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                        }
                    });
                    // Rows parsed before the failure stay in loaded and are still shown, with no
                    // empty-list alert.
                    return false;
                }
            }

            // Reached when "response" is false. Example: {"response":false,"message":"x"} returns
            // true with no rows, so onPostExecute shows the empty-list alert.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            categories.clear();
            categories.addAll(loaded);
            // Example: a successful load with "data":[] gives result true and size 0, so the alert
            // shows. A connection error gives false, so the list is empty with no alert.
            if (result && categories.size() == 0) {listEmptyAlert();}
            // A fresh adapter is set on every load, which resets any search filter applied to the
            // old one.
            categoriesAdapter = new ExamCategoryListViewAdapter(ExamsCategoryList.this, categories);
            categoriesListView.setAdapter(categoriesAdapter);
            categoriesListView.invalidateViews();
            categoriesListView.refreshDrawableState();
            // Dismissed last, after the list has been rebuilt.
            mProgress.dismiss();
        }
    }
}
