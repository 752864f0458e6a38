/*
 * Shows one student's online exam results for a given exam, fetched from a server and filterable
 * from the toolbar search. onCreate reads the exam and student IDs from the intent extras and
 * prepares the toolbar, a progress dialog and a list bound to examResults. It then starts
 * LoadData, which posts a multipart form in the background and parses the last response line as
 * JSON into a private list. On the UI thread, onPostExecute copies that list into examResults,
 * binds a new adapter and dismisses the dialog.
 */
package com.mivitra.OnlineExamStudent;

import android.app.ProgressDialog;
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
import com.mivitra.list_View_Adapter.StudentExamsListModel;
import com.mivitra.list_View_Adapter.StudentExamsListViewAdapter;
import com.mivitra.student_management.AddStudentDetail;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentExamResults extends AppCompatActivity implements  AdapterView.OnItemClickListener {
    public SharedPreferences preferences;
    public WhatsAppMessage whatsAppMessage;
    //LIST view variables
    public ArrayList<StudentExamsListModel> examResults;
    /**
     * Replaced by onPostExecute after each load. The search listener reads this field at each
     * keystroke, so it always filters the current adapter.
     */
    public StudentExamsListViewAdapter adapter;
    public ListView studentsListView;

    //Progress bar variable
    public ProgressDialog mProgress;

    //request code variable and TAG
    public static final String TAG = "StudentExamResults";
    public final int requestCode = 10;

    /**
     * Set from intent extras, or null when there are none. They are passed unchanged into the
     * server query.
     */
    public String examId, examName, studentId;

    public StudentExamResults()
    {
        // Created here so that the adapter built in onCreate and the copy step in LoadData work on
        // the same list instance.
        examResults = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_exams_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            examId      = extras.getString("EXAM_ID");
            examName    = extras.getString("EXAM_NAME");
            studentId   = extras.getString("STUDENT_ID");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        whatsAppMessage = new WhatsAppMessage(this);
        setTitle(examName);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(StudentExamResults.this, AddStudentDetail.class);
                startActivityForResult(i, requestCode);
            }
        });
        fab.setVisibility(View.GONE);

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress   = new ProgressDialog(this);
        String title= getResources().getString(R.string.loading_info);
        mProgress.setTitle(title);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        // Cannot be cancelled by the user; it closes only from LoadData's error path or from
        // onPostExecute.
        mProgress.setCancelable(false);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        studentsListView = (ListView)findViewById(R.id.studentsListview);
        adapter = new StudentExamsListViewAdapter(this, examResults);
        studentsListView.setAdapter(adapter);
        studentsListView.setOnItemClickListener(this);

        // Must come after mProgress is created, because the LoadData constructor shows the dialog.
        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        MenuItem item = menu.findItem(R.id.search_patient);

        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters as the text changes. Submitting returns false so the search view keeps
                // its default handling.
                adapter.getFilter().filter(s);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView studentID = (TextView)view.findViewById(R.id.studentIdTV);
        TextView studentName = (TextView)view.findViewById(R.id.studentNameTV);
        TextView examID = (TextView)view.findViewById(R.id.examIDTV);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow just closes this screen instead of navigating to a
                // parent.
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

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        JSONObject result = null;
        /**
         * Filled on the background thread and copied into examResults only in onPostExecute. This
         * keeps the list the adapter shows from changing off the main thread.
         */
        private final ArrayList<StudentExamsListModel> loaded = new ArrayList<>();
        public LoadData() {
            // The constructor runs on the thread that creates the task, here the UI thread from
            // onCreate, so showing the dialog here is allowed.
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            try {
                MultipartUtility multipart = new MultipartUtility("https://server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");
                // The query built from examId and studentId is sent as a file part, not as a form
                // field.
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(StudentExamResults.this)
                        .GetStudentOnlineExamsResults(examId, studentId)));

                multipart.addFormField("salt",preferences.getString("user_id", "0"));
                multipart.addFormField("academy",preferences.getString("user_code", "0"));
                // Adds a field whose name and value are both the current date-time string.
                multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                multipart.addFormField("close","close");

                // Only the last response line is kept and parsed. An empty response leaves ""
                // here, the JSONObject constructor throws, and the catch shows the error toast.
                List<String> response = multipart.finish();
                String fResponse="";
                for (String line : response) {
                    fResponse=line;
                    Log.v( "UPLOAD", "Line : " + line);
                }

                result = new JSONObject(fResponse);

            } catch (Exception ex)
            {
                // On failure result stays null, so the parsing block below is skipped and
                // onPostExecute shows an empty list.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            String response = null, message = null;
            if (result != null) {
                try {
                    // getBoolean throws if "response" is missing or not a boolean, which lands in
                    // the catch at 512.
                    response = String.valueOf(result.getBoolean("response"));
                    message = result.getString("message");
                    if (response.equals("true")) {
                        // optJSONArray returns null when "data" is absent, and calling length() on
                        // it then throws into the same catch.
                        JSONArray Jdata = result.optJSONArray("data");
                        for (int i = 0; i < Jdata.length(); i++) {
                            JSONObject arrInd = Jdata.getJSONObject(i);
                            // optString returns "" for a missing key, so incomplete items still
                            // make rows, with empty cells.
                            String eID = arrInd.optString("exam_id").toString();
                            String sID = arrInd.optString("student_id").toString();
                            String sName = arrInd.optString("student_name").toString();
                            String eName = arrInd.optString("exam_name").toString();
                            String oMarks = arrInd.optString("obtained_marks").toString();
                            String mMarks = arrInd.optString("maximum_marks").toString();
                            String dateTime = arrInd.optString("added_datetime").toString();
                            // Arguments follow the model constructor's order. The sixth is always
                            // passed as an empty string.
                            loaded.add(new StudentExamsListModel(sID, sName, dateTime, mMarks, oMarks, "", eName, eID));
                        }
                    } else {
                        final String msg = message;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to parse exam results", ex);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Returns true on every path; onPostExecute ignores the value and decides nothing from
            // it.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The list is cleared even when loading failed, so an error leaves the screen empty
            // rather than showing stale rows.
            examResults.clear();
            examResults.addAll(loaded);
            studentsListView.requestLayout();
            // A new adapter is bound instead of notifying the old one. The field is updated too,
            // so later search filtering uses this adapter.
            adapter = new StudentExamsListViewAdapter(StudentExamResults.this, examResults);
            studentsListView.setAdapter(adapter);
            studentsListView.invalidateViews();

            mProgress.dismiss();
        }
    }
}
