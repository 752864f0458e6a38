/*
 * Lists a student's past exams with topic, marks, maximum marks, remarks and date. onCreate
 * attaches an adapter over an empty shared list and starts LoadData. LoadData sends a multipart
 * query in the background and fills that list from the JSON reply. On the main thread it then
 * attaches a fresh adapter over the same list and closes the progress dialog. A failed request or
 * bad reply leaves the list empty rather than stopping the screen.
 */
package com.mivitra.StudentSection;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.list_View_Adapter.ExamListModel;
import com.mivitra.list_View_Adapter.ExamListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentExamHistory extends AppCompatActivity {

    public ProgressDialog mProgress;
    public SharedPreferences sharedPreferences;


    //Exam List View variables
    public ListView examsListView;
    public ExamListViewAdapter examsAdapter;
    /**
     * This list is shared by the adapter, which reads it, and by LoadData, which refills it.
     */
    public ArrayList<ExamListModel> exams = new ArrayList<ExamListModel>();
    private LoadData loadData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_exam_history);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        setTitle("Exam History");

        sharedPreferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        //Initialize Progress Dialog properties
        mProgress = new ProgressDialog(this);
        String loading_info = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_info);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        examsListView = (ListView) findViewById(R.id.examsListview);
        // The list is empty here, so no rows show until the task finishes.
        examsAdapter = new ExamListViewAdapter(this, exams);
        examsListView.setAdapter(examsAdapter);

        // Started after mProgress and sharedPreferences are set, because the task's constructor
        // and background work use both.
        loadData = new LoadData();
        loadData.execute();
    }

    @Override
    protected void onDestroy() {
        if (loadData != null) loadData.cancel(false);
        mProgress.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        private final ArrayList<ExamListModel> loaded = new ArrayList<ExamListModel>();


        /**
         * Runs on the creating thread, so the dialog shows before the background work begins.
         */
        public LoadData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            JSONObject jsonObject = null;

            // Cleared before the request, so a repeated run replaces the entries instead of
            // appending to them.
            loaded.clear();

            try {
                // The query file comes from CreateServerJson.GetExamHistory via QueryFile. The
                // user id and academy code are sent alongside, each "0" when missing.
                MultipartUtility multipart = new MultipartUtility("https://school-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");

                File androidData = new QueryFile(getApplicationContext()).getFile(new CreateServerJson(StudentExamHistory.this).GetExamHistory());
                multipart.addFilePart("query", androidData);

                multipart.addFormField("salt", sharedPreferences.getString("user_id", "0"));
                multipart.addFormField("academy", sharedPreferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                // Only the final reply line is parsed as JSON; the others are only logged.
                List<String> response = multipart.finish();
                String responseLine = "";
                for (String line : response) {
                    responseLine = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                jsonObject = new JSONObject(responseLine); // parse answer

            } catch (Exception e) {
                //Error during server connection
                runOnUiThread(new Runnable() {
                    // On any request or parse failure the dialog closes and jsonObject stays null.
                    // onPostExecute still runs afterward and shows an empty list.
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }


            if (jsonObject != null) {
                try {
                    // A missing "response" or "message" throws into the catch below and ends
                    // parsing. Entries added before that point are dropped.
                    boolean response = jsonObject.getBoolean("response");
                    jsonObject.getString("message");

                    if (response) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        int total = jsonArray.length();
                        for (int i = 0; i < total; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String exam_id = object.optString("exam_id").toString();
                            String exam_topic = object.optString("exam_topic").toString();
                            String exam_marks = object.optString("exam_marks").toString();
                            String max_exam_marks = object.optString("exam_max_marks").toString();
                            String exam_remarks = object.optString("exam_remarks").toString();
                            // The date is reformatted by MyFunctions.formatDateApp with the app
                            // context. The other fields stay as the server sent them, and absent
                            // keys give empty text.
                            String exam_date = MyFunctions.formatDateApp(object.optString("exam_date").toString() , getApplicationContext());


                            // Arguments follow the order this constructor call uses: id, topic,
                            // maximum marks, obtained marks, remarks, then the formatted date.
                            loaded.add(new ExamListModel(exam_id, exam_topic, max_exam_marks,exam_marks, exam_remarks, exam_date));
                        }
                    }
                } catch (Exception e) {
                    loaded.clear();
                    return false;
                }
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // A new adapter over the same list is set and the rows are redrawn, so the ListView
            // shows the entries added in the background. The dialog closes last.
            exams.clear();
            exams.addAll(loaded);
            if (!aBoolean) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
            }
            examsAdapter = new ExamListViewAdapter(StudentExamHistory.this, exams);
            examsListView.setAdapter(examsAdapter);
            examsListView.invalidateViews();
            mProgress.dismiss();
        }
    }

}
