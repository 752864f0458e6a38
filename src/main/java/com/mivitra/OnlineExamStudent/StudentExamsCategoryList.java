/*
 * Shows the exam categories for the student's batch and opens the exam list of the category the
 * student taps. onCreate attaches an adapter over the shared categories list and starts a LoadData
 * task. That task posts a multipart request built from a CreateServerJson query and stored
 * preferences, parses the last response line as JSON, and then replaces categories on the UI
 * thread. The search box filters whichever adapter the field holds at the time. A delete path runs
 * from OptionSelection through AskOption to DeleteData, passes its query through the deleteQuery
 * field and reloads the list when the server reports success.
 */
package com.mivitra.OnlineExamStudent;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.OnlineExamsAdmin.AddExamCategory;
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

/**
 * Each row tap is handled by this activity itself, through onItemClick.
 */
public class StudentExamsCategoryList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "StudentExamsCategoryList";

    public SharedPreferences preferences;
    /**
     * Request code for the add screen; onActivityResult compares against this field because its
     * own parameter of the same name hides it.
     */
    public final int requestCode = 10;
    /**
     * Backing list for the adapter; only onPostExecute changes it, so it is only touched on the UI
     * thread.
     */
    public ArrayList<ExamCategoryListModel> categories = new ArrayList<>();
    public ListView listView;
    public ExamCategoryListViewAdapter adapter;
    /**
     * One dialog shared by both tasks: each task constructor shows it and the task dismisses it
     * when it finishes or fails.
     */
    public ProgressDialog mProgress;


    /**
     * Set by AskOption just before DeleteData runs, because DeleteData takes no parameters and
     * reads the query from here in the background.
     */
    public String deleteQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams_category_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Main Category");

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(StudentExamsCategoryList.this, AddExamCategory.class);
                startActivityForResult(intent, requestCode);

            }
        });
        // The add button keeps its listener but is hidden, so the add-and-reload path cannot be
        // reached from this screen as laid out.
        fab.setVisibility(View.GONE);
        // These preferences supply user_id, user_code and the batch id sent with every request.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String loading = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable, so the user cannot close it while a task is still running.
        mProgress.setCancelable(false);
        // getSupportActionBar can return null; catching that keeps the screen running, just
        // without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException exception) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }




        listView = findViewById(R.id.categoryListview);
        // The adapter starts over the empty list and is replaced each time a load finishes.
        adapter = new ExamCategoryListViewAdapter(this, categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Runs on every creation of the activity, so a recreated activity fetches the list again.
        new LoadData().execute();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);
        MenuItem item = menu.findItem(R.id.search_patient);

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit action to the SearchView itself; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Reads the adapter field on each keystroke, so it filters the adapter that the
                // latest load installed.
                adapter.getFilter().filter(s);
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only builds the confirmation dialog; the caller has to show it.
     */
    private AlertDialog AskOption(final String id) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")

                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete",

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The delete query is built from the row id and kept in the field
                                // for DeleteData to send.
                                deleteQuery = new CreateServerJson(StudentExamsCategoryList.this).DeleteHomework(id);

                                // Created on the UI thread, as the task constructor shows the
                                // progress dialog.
                                new DeleteData().execute();

                            }

                        })

                .setNegativeButton("Cancel",

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }

                        })
                .create();
        return myQuittingDialogBox;

    }


    /**
     * Only position 0, Delete, does anything; choosing Cancel matches no case, and the item list
     * closes on any pick.
     */
    public void OptionSelection(final String id) {
        final String[] items = {"Delete", "Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {

                switch (pos) {
                    case 0:

                        AlertDialog allertDialog = AskOption(id);

                        allertDialog.show();

                        break;


                }
            }
        });
        builder.show();
    }

    /**
     * Not cancelable, so the user has to press OK; the empty OK handler just lets the dialog
     * close.
     */
    public void listEmptyAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.empty_list_alert2))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });

        android.app.AlertDialog alert = builder.create();

        alert.show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK return triggers a reload; a cancelled add screen leaves the
                // list as it is.
                new LoadData().execute();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item except the home arrow goes to the default handling; home closes the screen.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Id and name come from the tapped row's views, not from categories at that position, so
        // the right row is used even when the list is filtered.
        TextView idTextView = view.findViewById(R.id.categoryIdTextView);
        TextView nameTextView = view.findViewById(R.id.categoryNameTextView);
        TextView timeTextView = view.findViewById(R.id.categoryTimeTextView);

        Toast.makeText(getApplicationContext(), "Selected  " + idTextView.getText().toString() + "    " + nameTextView.getText().toString(), Toast.LENGTH_SHORT).show();

        // StudentOnlineExamsList reads these two extras in its onCreate.
        Intent intent = new Intent(StudentExamsCategoryList.this, StudentOnlineExamsList.class);

        intent.putExtra("CATEGORY_ID", idTextView.getText().toString());
        intent.putExtra("CATEGORY_NAME", nameTextView.getText().toString());

        startActivity(intent);

    }


    /**
     * Sends the query in deleteQuery and reports whether the server answered with response true.
     */
    public class DeleteData extends AsyncTask<Void, Void, Boolean> {
        public DeleteData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject jo = null;
            try {

                // The request is a multipart form whose action field selects the server operation.
                MultipartUtility multipart = new MultipartUtility("https://tuition-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "set_query_new");
                // The query text is sent as a file part built by QueryFile.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(deleteQuery));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // Adds a field whose name and value both come from MyFunctions.getDateTime.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                // finish returns the response lines; only the last one is kept, so the JSON has to
                // be on the final line. An empty response leaves "", which JSONObject rejects, and
                // the catch below handles it.
                List<String> response = multipart.finish();
                String rs = "";
                for (String line : response) {
                    rs = line;
                }
                 jo = new JSONObject(rs);
            } catch (Exception e) {
                // doInBackground runs off the UI thread, so the dialog and toast are posted to it;
                // jo stays null and the method returns false.
                StudentExamsCategoryList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            try {
                if (jo != null) {
                    // A missing response key throws here and is swallowed, which also gives false.
                    boolean response = jo.getBoolean("response");
                    String message = jo.getString("message");

                    if (response) {
                        return true;
                    }

                }
            } catch (Exception e) {

            }

            // False covers no reply, a reply with response false, and a malformed reply.
            return false;
        }


        @Override
        public void onPostExecute(Boolean result) {
            mProgress.dismiss();
            if (result) {

                // After a successful delete the whole list is fetched again rather than edited in
                // place.
                new LoadData().execute();

            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Fetches the categories of the stored batch and swaps them into the list.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rows are collected here on the worker thread and copied into categories only in
         * onPostExecute, so the adapter's list never changes off the UI thread.
         */
        private final ArrayList<ExamCategoryListModel> loaded = new ArrayList<>();

        public LoadData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            JSONObject jo = null;
            try {

                MultipartUtility multipart = new MultipartUtility("https://tuition-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "get_data_new");
                // The batch id defaults to "NA" when it is not stored.
                String query = new CreateServerJson(StudentExamsCategoryList.this).GetExamsCategory(preferences.getString("student_account_student_batch_id", "NA"));
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(query));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();
                String rs = "";
                for (String line : response) {
                    rs = line;
                    Log.v("UPLOAD", "Line : " + rs);
                }
                 jo = new JSONObject(rs);
            } catch (Exception e) {

                // On a network or parse failure the dialog is dismissed and false is returned;
                // onPostExecute then shows the error toast.
                StudentExamsCategoryList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                    }
                });
                return false;
            }
            try {
                if (jo != null) {
                    boolean response = jo.getBoolean("response");
                    String message = jo.getString("message");


                    if (response) {

                        // optJSONArray returns null when data is missing; ja.length() then throws,
                        // and the catch below turns that into false.
                        JSONArray ja = jo.optJSONArray("data");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject object = ja.getJSONObject(i);
                            // optString gives "" for an absent key, so a row with missing fields
                            // is still added.
                            String category_id = object.optString("category_id").toString();
                            String category_name = object.optString("category_name").toString();
                            String category_batches_id = object.optString("category_batches_id").toString();
                            String category_status = object.optString("category_status").toString();
                            loaded.add(new ExamCategoryListModel(category_id, category_name, category_batches_id, category_status));

                        }
                        return true;
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to read category list", e);
                return false;
            }


            // Reached only when the reply has response false: the result is true with nothing
            // loaded, so onPostExecute shows the empty-list alert.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The list is cleared on failure as well, so a failed load empties the screen and
            // shows the error toast.
            categories.clear();
            if (result) {
                categories.addAll(loaded);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
            }
            // The empty-list alert appears only after a successful load that returned no rows.
            if (result && categories.size() == 0) {
                listEmptyAlert();
            }

            // A new adapter is installed over the same categories list; the search listener reads
            // the field, so it filters this adapter from now on.
            adapter = new ExamCategoryListViewAdapter(StudentExamsCategoryList.this, categories);
            listView.setAdapter(adapter);
            listView.invalidateViews();
            listView.refreshDrawableState();

            mProgress.dismiss();
        }
    }
}
