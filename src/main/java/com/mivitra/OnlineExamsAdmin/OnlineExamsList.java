/*
 * Shows the online exams of one category, fetched from the server, and sends an administrator on
 * to the screens that edit, fill, take or review an exam. onCreate reads the category from the
 * launching intent, wires up the list, the search box and the add button, then starts LoadData.
 * LoadData posts a query built by CreateServerJson and parses the reply into exam models off the
 * main thread. It then swaps those models into examList in onPostExecute. Tapping a row opens
 * OptionSelection, and a RESULT_OK from the add or edit screen, both started with requestCode,
 * triggers a fresh LoadData.
 */
package com.mivitra.OnlineExamsAdmin;

import android.app.Activity;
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

public class OnlineExamsList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public SharedPreferences preferences;
    /**
     * Category id and name come from the CATEGORY_ID and CATEGORY_NAME extras. They stay null when
     * the activity is started without extras, and are passed unchanged to AddOnlineExams and to
     * the exam query.
     */
    public String categoryId;
    public String categoryName;
    /**
     * Backing list for the adapter; its contents are replaced only in LoadData.onPostExecute, on
     * the main thread.
     */
    public ArrayList<OnlineExamListModel> examList = new ArrayList<>();
    public OnlineExamsListViewAdapter examsAdapter;
    public ProgressDialog mProgress;
    public ListView examsListView;
    /**
     * The same request code is used for AddOnlineExams and EditOnlineExams, so onActivityResult
     * reloads after either one.
     */
    public final int requestCode = 10;
    public static final String TAG = "OnlineExamsList";

    /**
     * Static accessor the inner LoadData task uses to reach this activity's progress dialog.
     */
    public static ProgressDialog getProgressDialog(OnlineExamsList onlineExamsList) {
        return onlineExamsList.mProgress;
    }


    /**
     * Offers four actions for one exam in a list dialog, and the index of the tapped item picks
     * the target screen. Of these, only the edit screen is started for a result, so only editing
     * can lead to a reload.
     */
    public void OptionSelection(final String examId, final String examName, final String examTime, final String examStatus, final String examAttempt) {
        final CharSequence[] items = {"Edit Exam","Add Questions", "Start Test", "Results"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent edit = new Intent(OnlineExamsList.this, EditOnlineExams.class);
                        edit.putExtra("EXAM_ID", examId);
                        edit.putExtra("EXAM_NAME", examName);
                        edit.putExtra("EXAM_TIME", examTime);
                        edit.putExtra("EXAM_STATUS", examStatus);
                        edit.putExtra("EXAM_ATTEMPT", examAttempt);
                        startActivityForResult(edit, requestCode);
                        break;
                    case 1:
                        Intent questions = new Intent(OnlineExamsList.this, QuestionsList.class);
                        questions.putExtra("EXAM_ID", examId);
                        questions.putExtra("EXAM_NAME", examName);
                        startActivity(questions);
                        break;
                    case 2:
                        Intent intent = new Intent(OnlineExamsList.this, StartTestActivity.class);
                        intent.putExtra("EXAM_ID", examId);
                        intent.putExtra("EXAM_NAME", examName);
                        // The test is started as the signed-in user rather than a student: student
                        // and batch ids are "NA", the name comes from the user_name preference,
                        // and ATTEMPT is "false".
                        intent.putExtra("STUDENT_ID", "NA");
                        intent.putExtra("STUDENT_NAME", preferences.getString("user_name", "NA"));
                        intent.putExtra("BATCH_ID", "NA");
                        intent.putExtra("ATTEMPT", "false");
                        startActivity(intent);
                        break;
                    case 3:
                        Intent result = new Intent(OnlineExamsList.this, ExamResults.class);
                        result.putExtra("EXAM_ID", examId);
                        result.putExtra("EXAM_NAME", examName);
                        startActivity(result);
                        break;
                }
            }
        });
        AlertDialog alert = builder.show();
    }

    /**
     * Modal notice shown when a successful load returns no exams; its OK button only closes it.
     */
    public void listEmptyAlert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.empty_list_alert))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder1.create().show();
    }

    /**
     * Reloads the list from the server when AddOnlineExams or EditOnlineExams finishes with
     * RESULT_OK. A cancelled screen leaves the current list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            LoadData loadData = new LoadData();
            loadData.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_exams_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Topics");

        // Extras are optional; without them categoryId stays null, and that null is what the query
        // and the add screen receive.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryId = bundle.getString("CATEGORY_ID");
            categoryName = bundle.getString("CATEGORY_NAME");
        }

        FloatingActionButton addBtn = (FloatingActionButton) findViewById(R.id.fab);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(OnlineExamsList.this, AddOnlineExams.class);
                intent.putExtra("CATEGORY_ID", categoryId);
                intent.putExtra("CATEGORY_NAME", categoryName);
                startActivityForResult(intent, requestCode);
            }
        });

        // This preferences file supplies user_name, user_id and user_code, which the option dialog
        // and LoadData read later.
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // The dialog cannot be cancelled, so it blocks the screen from LoadData's constructor
        // until the task dismisses it.
        mProgress = new ProgressDialog(this);
        String s = getResources().getString(R.string.loading_info);
        mProgress.setTitle(s);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // The adapter is first bound to the still empty examList; LoadData later installs a new
        // adapter over the loaded data.
        examsListView = (ListView) findViewById(R.id.examsListview);
        examsAdapter = new OnlineExamsListViewAdapter(this, examList);
        examsListView.setAdapter(examsAdapter);
        examsListView.setOnItemClickListener(this);

        // LoadData's constructor shows mProgress, so the task must be created after the dialog is
        // set up above.
        LoadData loadData = new LoadData();
        loadData.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);

        final MenuItem item_id = menu.findItem(R.id.search_patient);
        final SearchView searchView = (SearchView) item_id.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change of the query text refilters whichever adapter is installed at that
                // moment.
                examsAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the five exam values back from the TextViews of the tapped row, rather than indexing
     * examList by position, and hands them to OptionSelection.
     */
    @Override
    public void onItemClick(AdapterView<?> Adapter, View view, int position, long l) {

        TextView categoryId = (TextView) view.findViewById(R.id.categoryIdTextView);
        TextView categoryName = (TextView) view.findViewById(R.id.categoryNameTextView);
        TextView categoryTime = (TextView) view.findViewById(R.id.categoryTimeTextView);
        TextView categoryStatus = (TextView) view.findViewById(R.id.categoryStatusTextView);
        TextView categoryAttempt = (TextView) view.findViewById(R.id.categoryAttemptTextView);

        OptionSelection(categoryId.getText().toString(), categoryName.getText().toString(), categoryTime.getText().toString(), categoryStatus.getText().toString(), categoryAttempt.getText().toString());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen without returning a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the exam list for categoryId. The constructor runs on the calling main thread and
     * shows the dialog, doInBackground fills the private loadedList, and onPostExecute copies that
     * list into examList. An AsyncTask can run only once, so each load needs a new instance.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        private final ArrayList<OnlineExamListModel> loadedList = new ArrayList<>();

        public LoadData() {
            getProgressDialog(OnlineExamsList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... urls) {

            loadedList.clear();

            JSONObject jsonObject = null;
            try {

                // Posts a multipart form whose action field is "get_data_new".
                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");

                CreateServerJson createServerJson = new CreateServerJson(OnlineExamsList.this);
                QueryFile queryFile = new QueryFile(getApplicationContext());

                // CreateServerJson.GetOnlineExams builds the query JSON for the category, and
                // QueryFile writes it to a file that is sent as the "query" part.
                multipart.addFilePart("query", queryFile.getFile(createServerJson.GetOnlineExams(categoryId)));
                // If the preferences are missing, both the user_id and user_code fields fall back
                // to "0".
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                // Adds a field whose name and value both come from MyFunctions.getDateTime.
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                String responseString = "";

                // Only the last line of the reply is kept: for a two-line reply responseString
                // ends as the second line. For an empty reply it stays "", and the JSONObject
                // constructor below throws and takes the failure branch.
                for (String line : response) {
                    responseString = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                jsonObject = new JSONObject(responseString);
            } catch (Exception exception) {
                // On a network or parse failure, the dialog is dismissed and a toast shown on the
                // main thread right away. False is then returned with loadedList empty, so
                // onPostExecute clears the list without showing the empty-list alert.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(OnlineExamsList.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                jsonObject = null;
                return false;
            }


            if ((jsonObject != null)) {

                try {
                    // Both "response" and "message" must be present, or getBoolean or getString
                    // throws and the load fails.
                    boolean response = jsonObject.getBoolean("response");
                    String message = jsonObject.getString("message");

                    // A false response is not treated as a failure: loadedList stays empty and the
                    // task still returns true, so onPostExecute shows the empty-list alert.
                    if (response) {
                        // optJSONArray returns null when "data" is missing. In that case length()
                        // throws, and the catch below reports a connection error.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each exam object becomes one model, and optString turns absent keys
                            // into empty strings. The model's attempt slot is filled from
                            // negative_marking.
                            String categoryId = object.optString("exam_id").toString();
                            String categoryName = object.optString("exam_name").toString();
                            String categoryTime = object.optString("total_time").toString();
                            String categoryStatus = object.optString("exam_status").toString();
                            String categoryAttempt = object.optString("negative_marking").toString();

                            loadedList.add(new OnlineExamListModel(categoryId, categoryName, categoryTime, categoryStatus, categoryAttempt));
                        }
                    }

                } catch (Exception exception) {
                    Log.e(TAG, "Failed to read exam list", exception);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // Runs on the main thread. The list the adapter sees is replaced here even after a
            // failure, in which case loadedList is empty and the screen shows no exams.
            examList.clear();
            examList.addAll(loadedList);

            // The alert is skipped on failure, because doInBackground has already shown the
            // connection toast.
            if (result && examList.size() == 0) {
                listEmptyAlert();
            }

            examsAdapter = new OnlineExamsListViewAdapter(OnlineExamsList.this, examList);
            examsListView.setAdapter(examsAdapter);
            examsListView.invalidateViews();
            examsListView.refreshDrawableState();
            // On the failure path the dialog was already dismissed in doInBackground; dismissing a
            // dialog that is no longer showing has no effect.
            getProgressDialog(OnlineExamsList.this).dismiss();
        }
    }


}
