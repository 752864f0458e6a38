/*
 * Shows the stored results of one online exam as a searchable list and lets the user delete one
 * result. onCreate reads the exam id and name from the launching intent, binds the list to the
 * shared students list and starts LoadData. LoadData posts a query file built from the exam id,
 * parses the last response line as JSON and turns its "data" array into row models. Tapping a row
 * stores that row's id in selectedId and asks for confirmation. DeleteData then sends a delete
 * query for that id and starts LoadData again on success. Both tasks show the shared progress
 * dialog from their constructors, so they must be created on the UI thread after onCreate has
 * built mProgress.
 */
package com.mivitra.OnlineExamsAdmin;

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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.StudentExamsListModel;
import com.mivitra.list_View_Adapter.StudentExamsListViewAdapter;
import com.mivitra.student_management.AddStudentDetail;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamResults extends BaseActivity implements ListView.OnItemClickListener {

    public static final String TAG = "ExamResults";
    /**
     * Shared by both tasks: each constructor shows it, and each task dismisses it on its
     * completion or error path.
     */
    public ProgressDialog mProgress;

    public SharedPreferences preferences;

    public ListView studentsListView;
    /**
     * Backing list handed to the adapter; LoadData refills it in place, and only in onPostExecute
     * on the UI thread.
     */
    public ArrayList<StudentExamsListModel> students = new ArrayList<StudentExamsListModel>();
    public StudentExamsListViewAdapter studentsAdapter;

    /**
     * Set from the EXAM_ID and EXAM_NAME extras; both stay null when the intent has no extras, and
     * then the title and the load query get null.
     */
    public String examId, examName;

    public final int requestCode = 10;
    public WhatsAppMessage whatsAppMessage;

    /**
     * Holds the text of the last tapped row's examIDTV view; DeleteData reads it on its background
     * thread rather than capturing it when the dialog is confirmed.
     */
    public String selectedId = "";

    /**
     * A new dialog is built on each call. Delete starts DeleteData for the current selectedId;
     * Cancel only dismisses, so nothing is sent without the positive button.
     */
    private AlertDialog AskOption() {
        AlertDialog myQuittingDialogBox =
                new AlertDialog.Builder(this)
                        .setTitle("Delete Alert")
                        .setMessage("Do you want to Delete ?")
                        .setIcon(R.drawable.ic_action_delete)

                        // set the OK button
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // continue with delete
                                new DeleteData().execute();
                            }

                        })

                        // set the CANCEL button
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
        return myQuittingDialogBox;

    }

    /**
     * Item 0, labelled "Delete", opens OnlineExamsList with the given category id and name as
     * extras; item 1 closes the dialog with no action.
     */
    public void OptionSelection(String categoryId, String fileName, String qstSetId, String qstSetSts) {
        final CharSequence[] items = {"Delete", "Cancel"};
        final String categoryId1 = categoryId;
        final String fileName1 = fileName;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent i = new Intent(ExamResults.this, OnlineExamsList.class);
                        i.putExtra("CATEGORY_ID", categoryId1);
                        i.putExtra("CATEGORY_NAME", fileName1);
                        startActivity(i);
                        break;
                    case 1:
                        break;
                }
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_exams_list);

        // Extras are read before setTitle so the toolbar can show the exam name.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            examId = extras.getString("EXAM_ID");
            examName = extras.getString("EXAM_NAME");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        whatsAppMessage = new WhatsAppMessage(this);
        setTitle(examName);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExamResults.this, AddStudentDetail.class);
                startActivityForResult(intent, requestCode);
            }
        });
        // The button is hidden right after its listener is set, so the add-student screen can't be
        // reached from it while it stays gone.
        fab.setVisibility(View.GONE);

        // This preferences file supplies the user_id and user_code that both tasks send as "salt"
        // and "academy", each defaulting to "0".
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);
        // Not cancelable, so the user can't close it during a request; only the tasks dismiss it.
        mProgress.setCancelable(false);

        //Set up Toolbar
        try {
            // getSupportActionBar can return null; the catch logs this instead of crashing, and
            // the screen then has no up arrow.
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        studentsListView = (ListView) findViewById(R.id.studentsListview);
        studentsAdapter = new StudentExamsListViewAdapter(this, students);
        studentsListView.setAdapter(studentsAdapter);
        studentsListView.setOnItemClickListener(this);

        // Loads once per activity creation; onResume does not reload.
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
                // Filters whichever adapter is current. LoadData installs a new adapter, so a
                // query typed before a reload doesn't carry over to the new list.
                studentsAdapter.getFilter().filter(newText);

                // Returning false leaves the SearchView's default handling of the text in place.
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
        TextView t = (TextView) view.findViewById(R.id.studentIdTV);
        TextView t1 = (TextView) view.findViewById(R.id.studentNameTV);
        TextView t2 = (TextView) view.findViewById(R.id.examIDTV);

        // The id comes from the row's view rather than from students by position, so it stays
        // right when the list is filtered.
        selectedId = t2.getText().toString();
        AskOption().show();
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


    @Override
    public void onResume() {
        super.onResume();
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rows collect here off the UI thread and are copied into students only in onPostExecute,
         * so the background thread never touches the adapter's list.
         */
        private final ArrayList<StudentExamsListModel> loaded = new ArrayList<>();

        public LoadData() {
            // Because the dialog is shown in the constructor, it appears as soon as the task
            // object is created, before execute() runs.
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
                // The JSON query for this exam's results is written to a file and attached as the
                // "query" file part.
                File f = new QueryFile(getApplicationContext()).getFile(new CreateServerJson(ExamResults.this).GetOnlineExamsResults(examId));
                multipart.addFilePart("query", f);
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // Name and value are both the current date-time string. They come from two
                // separate calls, so they can differ if the clock ticks between them.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());

                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();

                // Only the last response line is kept. For lines ["notice", "{...}"] the parsed
                // text is "{...}". An empty response leaves "", and JSONObject then throws into
                // the catch.
                for (String line : response) {
                    Log.v("UPLOAD", "Line : " + line);
                    message1 = line;
                }

                jsonObj = new JSONObject(message1);

            } catch(final Exception e) {
                // Any network, file or parse failure ends up here. jsonObj stays null, so the
                // method still returns true at the end, and onPostExecute shows an empty list
                // after this toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        String msg = getResources().getString(R.string.connection_error_message);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            if(jsonObj != null) {
                try {
                    // getBoolean and getString throw when the key is missing, which goes to the
                    // catch below.
                    boolean response = jsonObj.getBoolean("response");
                    String msg = jsonObj.getString("message");

                    if (response == true) {
                        // optJSONArray gives null when "data" is missing or not an array; length()
                        // then throws, and the catch below handles it.
                        jsonArray = jsonObj.optJSONArray("data");
                        int n_jsonArray = jsonArray.length();

                        for (int j = 0; j < n_jsonArray; j++) {
                            JSONObject usersObj = jsonArray.getJSONObject(j);

                            // optString yields "" for absent keys, so a missing field becomes an
                            // empty string instead of an error.
                            String result_id = usersObj.optString("result_id").toString();
                            String student_id = usersObj.optString("student_id").toString();
                            String student_name = usersObj.optString("student_name").toString();
                            String exam_name = usersObj.optString("exam_name").toString();
                            String obtained_marks = usersObj.optString("obtained_marks").toString();
                            String maximum_marks = usersObj.optString("maximum_marks").toString();
                            String added_datetime = usersObj.optString("added_datetime").toString();

                            // Argument order matters here: added_datetime comes before the two
                            // marks, and an empty string comes before exam_name and result_id.
                            loaded.add(new StudentExamsListModel(student_id, student_name, added_datetime, maximum_marks, obtained_marks, "", exam_name, result_id));
                        }

                        return true;
                    }
                } catch (final Exception e) {
                    // Rows parsed before the failure stay in loaded and are still shown next to
                    // the toast.
                    Log.e(TAG, "Failed to read exam results", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // Also reached when "response" is false or after any error, so the result is always
            // true and onPostExecute ignores it.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The same list object is cleared and refilled, then a fresh adapter is set, which
            // drops any active search filter.
            students.clear();
            students.addAll(loaded);
            studentsListView.requestLayout();
            studentsAdapter = new StudentExamsListViewAdapter(ExamResults.this, students);
            studentsListView.setAdapter(studentsAdapter);
            studentsListView.invalidateViews();
            // Dismissing a dialog that the error path already dismissed has no effect.
            mProgress.dismiss();
        }
    }

    public class DeleteData extends AsyncTask<Void, Void, Boolean> {

        public DeleteData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            JSONObject jsonObj = null;

            try {
                String charset = "UTF-8";
                MultipartUtility multipart = new MultipartUtility("https://tuition-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", charset);

                // The action differs from the load's "get_data_new", and the query file comes from
                // DeleteExamResult(selectedId).
                multipart.addFormField("action", "set_query_new");
                File f = new QueryFile(getApplicationContext()).getFile(new CreateServerJson(ExamResults.this).DeleteExamResult(selectedId));
                multipart.addFilePart("query", f);
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());

                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();
                String http_response = "";

                // As in LoadData, only the last response line is parsed.
                for (String line : response) {
                    Log.v("UPLOAD", "Line : " + line);
                    http_response = line;
                }

                jsonObj = new JSONObject(http_response);
            } catch(final Exception e) {
                // jsonObj stays null, so the method returns false, and onPostExecute shows
                // "Something went wrong" after this connection toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        String msg = getResources().getString(R.string.connection_error_message);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            if(jsonObj != null) {
                try {
                    boolean response = jsonObj.getBoolean("response");
                    String msg = jsonObj.getString("message");

                    // Only a true "response" returns true. A false value, a missing key or a parse
                    // error all fall through to false.
                    if (response == true) {
                        return true;
                    }
                } catch (final Exception e) {
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            mProgress.dismiss();

            if (result == true) {
                Toast.makeText(getApplicationContext(), "Deltrd Successfully", Toast.LENGTH_LONG).show();
                // On success the list reloads from the server, and the progress dialog shows again
                // right after being dismissed.
                new LoadData().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
		}
    }
}
