/*
 * Shows the students who share the current student account's mobile number and lets the user
 * switch the session to one of them. LoadData posts a multipart query to the student endpoint,
 * fills the students list from the JSON reply and rebinds the list adapter, which the search box
 * then filters. Tapping a row stores that row's id and date of birth, selectionAlert asks for
 * confirmation, and GetUserData logs in as that student. It overwrites the academy and student
 * keys in shared preferences, then starts StudentMainMenu. Both tasks parse only the last response
 * line as JSON and report network failures with a toast.
 */
package com.mivitra.StudentSection;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.Server_Configuration.ServerConstants;
import com.mivitra.list_View_Adapter.FamilyStudentListViewAdapter;
import com.mivitra.list_View_Adapter.StudentListModel;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own item-click listener and is registered on the list in onCreate.
 */
public class FamilyStudentList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Replaced in LoadData.onPostExecute. The search listener reads this field each time a query
     * arrives, so it always filters the newest adapter.
     */
    public FamilyStudentListViewAdapter adapter;
    public SharedPreferences preferences;
    /**
     * One shared dialog: it is shown when a LoadData is constructed and dismissed in that task's
     * onPostExecute or error path.
     */
    public ProgressDialog mProgress;

    public static final String TAG = "FamilyStudentList";
    /**
     * Owned by this activity and handed to each adapter; LoadData clears and refills it before
     * rebinding.
     */
    public ArrayList<StudentListModel> students = new ArrayList<>();
    public ListView studentsListView;
    public final int pageSize = 10;
    /**
     * Set by onItemClick and read by selectionAlert and GetUserData, so they always describe the
     * last tapped row.
     */
    public String selectedStudentId = "", selectedStudentDob = "", responseMessage = "";
    /**
     * Hold the outcome and message of the last login reply handled by GetUserData.
     */
    public boolean responseSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The button is hidden, so this screen offers no add action and its empty click handler is
        // never reached.
        fab.setVisibility(View.GONE);

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String loadingTitle = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadingTitle);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable, so the user must wait until LoadData dismisses it.
        mProgress.setCancelable(false);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        studentsListView = findViewById(R.id.studentsListview);
        adapter = new FamilyStudentListViewAdapter(FamilyStudentList.this, students);
        studentsListView.setAdapter(adapter);
        studentsListView.setOnItemClickListener(FamilyStudentList.this);
        // The task's constructor shows the progress dialog, so the task has to be created on the
        // UI thread, as it is here.
        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);

        MenuItem searchItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke refilters the current adapter; returning false keeps the
                // SearchView's default handling.
                adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because filtering already happened as the text
                // changed.
                return false;
            }
        };
        searchView.setOnQueryTextListener(textListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The values come from the tapped row's own views rather than from students by position,
        // so they match what is on screen even while a filter narrows the list.
        TextView studentId = (TextView) view.findViewById(R.id.studentIdTV);
        TextView dateOfBirthTV = (TextView) view.findViewById(R.id.dateTV);
        selectedStudentId = studentId.getText().toString();
        selectedStudentDob = dateOfBirthTV.getText().toString();

        selectionAlert();
    }

    /**
     * Fetches the family list in the background and rebinds the ListView on the UI thread when
     * done.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<StudentListModel> loaded = new ArrayList<>();

        public LoadData() {
            getProgressDialog(FamilyStudentList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Rows are gathered apart from the shown list and swapped in on the UI thread, so a
            // failed request ends with an empty screen rather than stale rows.
            loaded.clear();
            JSONObject object = null;
            try {
                String charset = "UTF-8";
                String requestURL = ServerConstants.STUDENT_DATA;

                String response = "";

                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                // Send data
                multipart.addFormField("action", "get_data_new");

                // The query is a JSON request built by CreateServerJson for the stored student
                // mobile ("NA" when none is stored), written to a file by QueryFile and sent as a
                // file part.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(
                        new CreateServerJson(FamilyStudentList.this).GetFamilyStudents(preferences.getString("student_account_student_mobile", "NA"))));

                // The stored user id and academy code are sent as the salt and academy fields,
                // falling back to "0" when nothing is stored.
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // The current date-time is sent as both the field name and its value.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());

                multipart.addFormField("close", "close");

                // Only the final line survives the loop and is parsed, so a reply of a notice line
                // followed by {"response":true,...} is read from the JSON line.
                List<String> responseList = multipart.finish();
                for (String line : responseList) {
                    response = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                object = new JSONObject(response);
            } catch (Exception e) {
                // On any network or parse failure the dialog is dismissed and a toast is shown on
                // the UI thread. The object stays null, so no rows are added.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(FamilyStudentList.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast
                                .LENGTH_LONG).show();

                    }
                });
            }
            if (object != null) {
                try {
                    // A false response adds nothing, and the server's message is not shown on this
                    // path.
                    boolean response = object.getBoolean("response");
                    String serverMessage = object.getString("message");
                    if (response) {
                        // optJSONArray yields null when "data" is missing; the length call then
                        // throws, and the catch below drops the rows read so far and reports it.
                        JSONArray studentData = object.optJSONArray("data");
                        int studentDataCount = studentData.length();
                        for (int data = 0; data < (studentDataCount); data++) {
                            JSONObject jsonobject = studentData.getJSONObject(data);
                            String id = jsonobject.optString("student_id").toString();
                            String name = jsonobject.optString("student_name").toString();
                            String rollNumber = jsonobject.optString("student_batch_name").toString();
                            String fathersName = jsonobject.optString("student_class_subject").toString();
                            String mobile = jsonobject.optString("student_mobile").toString();
                            String dob = jsonobject.optString("student_dob").toString();
                            // The model receives id, name, mobile, class/subject, batch name and
                            // date of birth in that order.
                            loaded.add(new StudentListModel(id, name, mobile, fathersName, rollNumber, dob));
                        }
                    }
                } catch (Exception e) {
                    Log.e("FamilyStudentList", "Could not read family list", e);
                    loaded.clear();
                    return false;
                }
            }

            // False only for an unreadable reply; onPostExecute then shows the error toast.
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Runs after both success and failure, so on the error path the dialog may already be
            // closed.
            getProgressDialog(FamilyStudentList.this).dismiss();
            students.clear();
            students.addAll(loaded);
            if (!aBoolean) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
            }
            int count = students.size();
            studentsListView.requestLayout();
            // A new adapter over the same list is bound so the refilled rows appear, and the
            // search listener picks it up through the adapter field.
            adapter = new FamilyStudentListViewAdapter(FamilyStudentList.this, students);
            studentsListView.setAdapter(adapter);
            studentsListView.invalidateViews();
        }
    }


    /**
     * Static accessor for the shared dialog, used from LoadData's constructor, its error path and
     * its onPostExecute.
     */
    public static ProgressDialog getProgressDialog(FamilyStudentList customers_with_due) {
        return customers_with_due.mProgress;
    }

    public void selectionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to select this student")
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Choosing the student already in session only shows a toast; any other id
                        // starts the login request.
                        if (selectedStudentId.equals(preferences.getString("student_account_student_id", ""))) {
                            Toast.makeText(getApplicationContext(), "This Student is already Selected", Toast.LENGTH_LONG).show();
                        } else {
                            // The endpoint is passed as the task argument and becomes requestURL
                            // in doInBackground.
                            new GetUserData().execute(ServerConstants.STUDENT_DATA);
                        }


                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /* Logs in as the selected student in the background and stores the returned account data */
    private class GetUserData extends AsyncTask<String, String, JSONObject> {
        /**
         * A per-task dialog, separate from mProgress, that stays up for the whole login request.
         */
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(FamilyStudentList.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject object = null;
            String response = "";
            try
            {
                String charset = "UTF-8";
                String requestURL = args[0];

                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                // Send data
                multipart.addFormField("action", "login_student");
                multipart.addFormField("academy", preferences.getString("user_code", ""));
                // The tapped row's id and date of birth are sent with the stored academy code
                // under the login_student action.
                multipart.addFormField("student_id", selectedStudentId);
                multipart.addFormField("student_dob", selectedStudentDob);
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                // As in LoadData, only the last response line is parsed as JSON.
                List<String> responseList = multipart.finish();
                for (String line : responseList) {
                    response = line;
                }

                object = new JSONObject(response);

            } catch (Exception e) {
                // On failure the dialog is dismissed here and null is returned, so onPostExecute
                // does nothing further.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();

                    }
                });
            }
            return object;
        }

        /* After completing background task */
        @Override
        public void onPostExecute(JSONObject object) {
            // A null object means the error path has already closed the dialog and shown a toast.
            if (object != null) {
                pDialog.cancel();
                try {
                    responseSuccess = object.getBoolean("response");
                    responseMessage = object.getString("message");

                    // Academy entries are written before student entries. Each entry commits on
                    // its own, so with several entries the last one's values remain, and an
                    // exception partway through leaves earlier commits in place with no
                    // navigation.
                    if (responseSuccess) {
                        JSONArray user = object.optJSONArray("academy");
                        final int uniformCount = user.length();
                        for (int data = 0; data < (uniformCount); data++) {
                            JSONObject jsonobject = user.getJSONObject(data);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Turns off the main account session flag, while the student loop
                            // below turns the student session on.
                            editor.putBoolean("my_account_session", false);
                            editor.putString("user_id", jsonobject.optString("user_id").toString());
                            editor.putString("user_name", jsonobject.optString("user_name").toString());
                            // Replacing user_code changes the academy value that later requests,
                            // such as LoadData, send.
                            editor.putString("user_code", jsonobject.optString("user_code").toString());
                            editor.putString("user_login_counter_check", jsonobject.optString("user_login_counter").toString());
                            // The login counter is stored under both keys with the same value.
                            editor.putString("user_login_counter", jsonobject.optString("user_login_counter").toString());
                            editor.putString("user_academy_name", jsonobject.optString("user_academy_name").toString());
                            editor.putString("use_mail", jsonobject.optString("user_email").toString());
                            editor.putString("user_academy_address", jsonobject.optString("user_location").toString());
                            editor.putString("user_mobile", jsonobject.optString("user_mobile").toString());
                            editor.commit();
                        }

                        JSONArray student = object.optJSONArray("student");
                        final int allFeesCount = student.length();

                        for (int data = 0; data < (allFeesCount); data++) {

                            JSONObject jsonobject = student.getJSONObject(data);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("student_account_student_account_session", true);
                            // selectionAlert compares against this stored id to detect that a
                            // student is already selected.
                            editor.putString("student_account_student_id", jsonobject.optString("student_id").toString());
                            editor.putString("student_account_student_roll_number", jsonobject.optString("student_roll_number").toString());
                            editor.putString("student_account_student_name", jsonobject.optString("student_name").toString());
                            editor.putString("student_account_student_guardian_name", jsonobject.optString("student_guardian_name").toString());
                            // The stored mobile becomes the lookup key for the next LoadData
                            // family query.
                            editor.putString("student_account_student_mobile", jsonobject.optString("student_mobile").toString());
                            editor.putString("student_account_student_mobile_2", jsonobject.optString("student_mobile_2").toString());
                            editor.putString("student_account_student_address", jsonobject.optString("student_address").toString());
                            editor.putString("student_account_student_gender", jsonobject.optString("student_gender").toString());
                            editor.putString("student_account_student_batch_id", jsonobject.optString("student_batch_id").toString());
                            editor.putString("student_account_student_batch_name", jsonobject.optString("student_batch_name").toString());
                            editor.putString("student_account_student_fees_type", jsonobject.optString("student_fees_type").toString());
                            editor.putString("student_account_student_fees", jsonobject.optString("student_fees").toString());
                            editor.putString("student_account_student_fees_installments", jsonobject.optString("student_fees_installments").toString());
                            editor.putString("student_account_student_start_date", jsonobject.optString("student_start_date").toString());
                            editor.putString("student_account_student_end_date", jsonobject.optString("student_end_date").toString());
                            editor.putString("student_account_student_dob", jsonobject.optString("student_dob").toString());
                            editor.putString("student_account_student_class_subject", jsonobject.optString("student_class_subject").toString());
                            editor.putString("student_account_student_school_college", jsonobject.optString("student_school_college").toString());
                            editor.putString("student_account_student_status", jsonobject.optString("student_status").toString());
                            editor.putString("student_account_student_field1", jsonobject.optString("student_field1").toString());
                            editor.putString("student_account_student_field2", jsonobject.optString("student_field2").toString());
                            editor.putString("student_account_student_field3", jsonobject.optString("student_field3").toString());
                            editor.putString("student_account_student_added_datetime", jsonobject.optString("student_added_datetime").toString());
                            editor.commit();
                        }

                        Intent intent = new Intent(FamilyStudentList.this, StudentMainMenu.class);
                        // CLEAR_TOP removes any activities above an existing StudentMainMenu, and
                        // finish() takes this list off the stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else
                        Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
