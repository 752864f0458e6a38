/*
 * Lists the active online exams of the category passed in through intent extras, and lets the
 * student either start a test or view results. onCreate reads CATEGORY_ID and CATEGORY_NAME,
 * attaches an adapter over the exams list and starts LoadData. LoadData posts a query built from
 * GetActiveOnlineExams(categoryId), parses the last response line and fills exams on the UI
 * thread. Tapping a row reads that row's text views and opens a two-item chooser, which launches
 * StartTestActivity or StudentExamResults with exam details and the student details from
 * preferences.
 */
package com.mivitra.OnlineExamStudent;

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
import com.mivitra.OnlineExamsAdmin.AddOnlineExams;
import com.mivitra.OnlineExamsAdmin.StartTestActivity;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.OnlineExamListModel;
import com.mivitra.list_View_Adapter.OnlineExamsListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row taps are handled by onItemClick on this activity.
 */
public class StudentOnlineExamsList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "StudentOnlineExamsList";

    public SharedPreferences preferences;
    public final int requestCode = 10;
    public ArrayList<OnlineExamListModel> exams = new ArrayList<>();
    public ListView listView;
    public OnlineExamsListViewAdapter adapter;
    public ProgressDialog mProgress;
    /**
     * Remains null when the screen is opened without extras; the null then goes into the exam
     * query and into the add-screen extras.
     */
    public String categoryId;
    public String categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_exams_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Topics");

        Bundle extras = getIntent().getExtras();
        // Both extras are read only when a bundle exists; each missing key gives null.
        if (extras != null) {
            categoryId = extras.getString("CATEGORY_ID");
            categoryName = extras.getString("CATEGORY_NAME");
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(StudentOnlineExamsList.this, AddOnlineExams.class);
                // The category is passed on to the add screen, which is reached only if the hidden
                // button is made visible.
                intent.putExtra("CATEGORY_ID", categoryId);
                intent.putExtra("CATEGORY_NAME", categoryName);

                startActivityForResult(intent, requestCode);

            }
        });
        fab.setVisibility(View.GONE);
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String loading = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable; LoadData dismisses it on both success and failure.
        mProgress.setCancelable(false);
        // getSupportActionBar can return null; catching that keeps the screen running, just
        // without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException exception) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }


        listView = findViewById(R.id.examsListview);
        adapter = new OnlineExamsListViewAdapter(this, exams);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The first load starts as soon as the views are wired.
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
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters the adapter currently held in the field, which LoadData replaces after
                // each load.
                adapter.getFilter().filter(s);
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The four values come straight from the tapped row's text views as strings.
     */
    public void OptionSelection(final String examId, final String examName, final String totalTime, final String attempt) {
        // Position 0 starts the test and position 1 opens the results.
        final String[] items = {"Start Test", "Results",};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {

                switch (pos) {
                    case 0:
                        Intent intent = new Intent(StudentOnlineExamsList.this, StartTestActivity.class);

                        intent.putExtra("EXAM_ID", examId);
                        intent.putExtra("EXAM_NAME", examName);
                        // Student id, name and batch come from preferences and default to "" when
                        // they are not stored.
                        intent.putExtra("STUDENT_ID", preferences.getString("student_account_student_id", ""));
                        intent.putExtra("STUDENT_NAME", preferences.getString("student_account_student_name", ""));
                        intent.putExtra("BATCH_ID", preferences.getString("student_account_student_batch_id", ""));
                        // The attempt value is whatever text the row showed in its attempt view.
                        intent.putExtra("ATTEMPT", attempt);

                        startActivity(intent);

                        break;


                    case 1:
                        // The results screen gets the exam and the student id, without batch or
                        // attempt.
                        Intent intent1 = new Intent(StudentOnlineExamsList.this, StudentExamResults.class);

                        intent1.putExtra("EXAM_ID", examId);
                        intent1.putExtra("EXAM_NAME", examName);
                        intent1.putExtra("STUDENT_ID", preferences.getString("student_account_student_id", ""));

                        startActivity(intent1);

                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Not cancelable, so the user has to press OK; the empty handler only lets the dialog close.
     */
    public void listEmptyAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.empty_list_alert2))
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
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK return from the add screen reloads the list.
                new LoadData().execute();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than the home arrow goes to the default handling; home closes the screen.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row layout uses the category-named view ids, and each of the four values is read
        // from them.
        TextView idTextView = view.findViewById(R.id.categoryIdTextView);
        TextView nameTextView = view.findViewById(R.id.categoryNameTextView);
        TextView timeTextView = view.findViewById(R.id.categoryTimeTextView);
        TextView attemptTextView = view.findViewById(R.id.categoryAttemptTextView);

        OptionSelection(idTextView.getText().toString(), nameTextView.getText().toString(), timeTextView.getText().toString(), attemptTextView.getText().toString());
    }

    /**
     * Fetches the active exams of categoryId and swaps them into the list.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Collected on the worker thread and copied into exams only in onPostExecute, on the UI
         * thread.
         */
        private final ArrayList<OnlineExamListModel> loaded = new ArrayList<>();

        public LoadData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            JSONObject jo = null;
            try {

                MultipartUtility multipart = new MultipartUtility("https://tuition-server.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");

                multipart.addFormField("action", "get_data_new");
                // categoryId comes from the intent extras and may be null.
                String query = new CreateServerJson(StudentOnlineExamsList.this).GetActiveOnlineExams(categoryId);
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(query));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // Adds a field whose name and value both come from MyFunctions.getDateTime.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                // Only the last response line is kept and parsed; an empty response gives "",
                // which JSONObject rejects, and the catch handles it.
                List<String> response = multipart.finish();
                String rs = "";
                for (String line : response) {
                    rs = line;
                    Log.v("UPLOAD", "Line : " + rs);
                }
                jo = new JSONObject(rs);
            } catch (Exception e) {

                // The dialog and toast are posted to the UI thread because this runs on the
                // worker; onPostExecute shows no toast of its own for a false result.
                StudentOnlineExamsList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
            try {
                if (jo != null) {
                    boolean response = jo.getBoolean("response");
                    String message = jo.getString("message");


                    if (response) {

                        // A missing data array gives null, ja.length() then throws, and the catch
                        // below shows the error toast and returns false.
                        JSONArray ja = jo.optJSONArray("data");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject object = ja.getJSONObject(i);
                            // optString gives "" for an absent key, so incomplete rows are still
                            // listed.
                            String exam_id = object.optString("exam_id").toString();
                            String exam_name = object.optString("exam_name").toString();
                            String total_time = object.optString("total_time").toString();
                            String exam_status = object.optString("exam_status").toString();
                            String negative_marking = object.optString("negative_marking").toString();


                            loaded.add(new OnlineExamListModel(exam_id, exam_name, total_time, exam_status, negative_marking));
                        }
                        return true;
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to read exam list", e);
                // A toast needs the UI thread, hence the post from this worker method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }


            // Reached when the reply has response false: true with no rows, which brings up the
            // empty-list alert.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // loaded is copied whatever the result, so rows parsed before a failure partway
            // through the array are still shown.
            exams.clear();
            exams.addAll(loaded);
            // The alert appears only for a successful load with zero rows.
            if (result && exams.size() == 0) {
                listEmptyAlert();
            }

            // A fresh adapter over exams replaces the old one, and later searches filter this
            // adapter.
            adapter = new OnlineExamsListViewAdapter(StudentOnlineExamsList.this, exams);
            listView.setAdapter(adapter);
            listView.invalidateViews();
            listView.refreshDrawableState();

            // Dismissed last, after the list has been rebuilt.
            mProgress.dismiss();
        }
    }
}
