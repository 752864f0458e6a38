/*
 * Edits the question set of one exam as a local JSON array and sends the whole set back to the
 * server in a single update. LoadData fetches the exam detail and parses its "questions" string
 * into the questions field, and LoadList rebuilds the numbered rows from that array. Adding or
 * tapping a question opens AddQuestions for a result. The returned NUMBER and QUESTION then either
 * append a new object or replace an existing one, and the list is rebuilt. Changes stay local
 * until the update menu item builds pendingUpdateJson and runs UpdateData, which closes the screen
 * on success.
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
import com.mivitra.list_View_Adapter.ExamQuestionsListModel;
import com.mivitra.list_View_Adapter.ExamQuestionsListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.MySqlEscape;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionsList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public SharedPreferences preferences;
    /**
     * Exam id and name come from the launching intent; examId selects both the detail query and
     * the update target.
     */
    public String examId;
    public String examName;
    public ArrayList<ExamQuestionsListModel> questionList = new ArrayList<>();
    public ExamQuestionsListViewAdapter questionsAdapter;
    public ProgressDialog mProgress;
    public ListView questionsListView;
    /**
     * One request code serves both adding and editing questions; onActivityResult tells the two
     * apart only by whether NUMBER is empty.
     */
    public final int requestCode = 10;
    /**
     * Built on the main thread in onOptionsItemSelected and read by UpdateData's background
     * thread, so it must be set before that task is executed.
     */
    public String pendingUpdateJson;
    public static final String TAG = "QuestionsList";
    /**
     * Working copy of the exam's questions, one JSON object per question. The list rows, the title
     * count and the update payload all come from it, and local edits change only this array until
     * UpdateData sends it.
     */
    public JSONArray questions;
    public static ProgressDialog getProgressDialog(QuestionsList onlineExamsList) {
        return onlineExamsList.mProgress;
    }

    /**
     * Rebuilds questionList from questions, numbering rows from 1 in array order, so the object at
     * index 0 becomes question "1". Each row keeps the object's "Q" text and its full JSON string,
     * with an empty fourth field. It is called after a load and after each add or edit.
     */
    public void LoadList() {

        questionList.clear();

        try {
            int length = questions.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = questions.getJSONObject(i);
                String QuestionNumber = "" + (i + 1);
                String Question = object.optString("Q").toString();
                String QuestionJSON = object.toString();
                String quadID = "";

                questionList.add(new ExamQuestionsListModel(QuestionNumber, Question, QuestionJSON, quadID));
            }
        } catch (Exception e) {

        }

        // The title counts the entries in questions; for example, five objects give "Questions :
        // 5".
        setTitle("Questions : " + questions.length());

        // An empty array raises the empty-list alert, including the case where the server answered
        // with a false response.
        if (questionList.size() == 0) {
            listEmptyAlert();
        }

        questionsAdapter = new ExamQuestionsListViewAdapter(QuestionsList.this, questionList);
        questionsListView.setAdapter(questionsAdapter);
        questionsListView.invalidateViews();
        questionsListView.refreshDrawableState();
    }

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
     * Applies the question returned by AddQuestions to the local array. QUESTION is parsed as a
     * JSON object. An empty NUMBER appends it; otherwise NUMBER is a 1-based position whose entry
     * is overwritten, so NUMBER "3" replaces index 2. A NUMBER that is not an integer, or QUESTION
     * text that is not valid JSON, is logged and leaves the array unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            String NUMBER = data.getStringExtra("NUMBER");
            String QUESTION = data.getStringExtra("QUESTION");

            try {
                JSONObject object = new JSONObject(QUESTION);

                if (NUMBER.equals("")) {
                    questions.put(object); // Inserting at last position.
                } else {
                    int i = Integer.parseInt(NUMBER);
                    questions.put((i - 1), object);
                }
                LoadList();

            } catch (Exception e) {
                e.getStackTrace();
                Log.i("Question", e.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_exams_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            examId = bundle.getString("EXAM_ID");
            examName = bundle.getString("EXAM_NAME");
        }
        // questions starts as an empty array so that LoadList and onActivityResult have an array
        // to work on before the load completes.
        questions = new JSONArray();

        FloatingActionButton addBtn = (FloatingActionButton) findViewById(R.id.fab);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new question is requested from AddQuestions with no extras.
                Intent intent = new Intent(QuestionsList.this, AddQuestions.class);
                startActivityForResult(intent, requestCode);
            }
        });

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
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

        questionsListView = (ListView) findViewById(R.id.examsListview);
        questionsAdapter = new ExamQuestionsListViewAdapter(this, questionList);
        questionsListView.setAdapter(questionsAdapter);
        questionsListView.setOnItemClickListener(this);
        // LoadData's constructor shows mProgress, which is created above, so the task is started
        // only after that setup.
        LoadData loadData = new LoadData();
        loadData.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.questions_list_menu, menu);

        final MenuItem item_id = menu.findItem(R.id.search_patient);
        final SearchView searchView = (SearchView) item_id.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change of the query text refilters whichever adapter LoadList last
                // installed.
                questionsAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> Adapter, View view, int position, long l) {

        TextView questionId = (TextView) view.findViewById(R.id.categoryIdTextView);
        TextView questionName = (TextView) view.findViewById(R.id.categoryNameTextView);
        TextView question = (TextView) view.findViewById(R.id.categoryTimeTextView);

        // Opens AddQuestions for the tapped row, passing the text of its id view as QUESTION_ID
        // and the text of its time view as QUESTION.
        Intent intent = new Intent(QuestionsList.this, AddQuestions.class);
        intent.putExtra("QUESTION_ID", questionId.getText().toString());
        intent.putExtra("QUESTION", question.getText().toString());
        startActivityForResult(intent, requestCode);
    }

    /**
     * The up arrow does not close the screen directly; it asks first through updateAlert. The
     * update item escapes the serialized array with MySqlEscape and wraps it with
     * CreateServerJson.UpdateExamQuestions for examId. It stores the result in pendingUpdateJson
     * and only then starts UpdateData, which reads that field.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                updateAlert();
                return true;
            case R.id.update_data:
                pendingUpdateJson = new CreateServerJson(QuestionsList.this).UpdateExamQuestions(examId, new MySqlEscape().escapeStringForMySQL(questions.toString()));
                UpdateData updateData = new UpdateData();
                updateData.execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * OK keeps the user on this screen so they can save first; Back finishes the activity and
     * drops any local edits that were not sent.
     */
    public void updateAlert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Please update if you change anything in questions")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        QuestionsList.this.finish();
                    }
                });
        builder1.create().show();
    }

    /**
     * The system back key is ignored, so the screen closes only through updateAlert's Back, a
     * successful update or a failed load.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Loads the exam detail for examId. The constructor shows the dialog on the main thread, and
     * doInBackground replaces questions. onPostExecute then either rebuilds the list or, on
     * failure, closes the screen.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        public LoadData() {
            getProgressDialog(QuestionsList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... urls) {

            JSONObject jsonObject = null;
            try {

                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");

                CreateServerJson createServerJson = new CreateServerJson(QuestionsList.this);
                QueryFile queryFile = new QueryFile(getApplicationContext());

                // CreateServerJson.GetOnlineExamsDetail builds the query for this exam, and it is
                // sent as a file part with action "get_data_new".
                multipart.addFilePart("query", queryFile.getFile(createServerJson.GetOnlineExamsDetail(examId)));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                String responseString = "";

                // Only the last line of the reply is kept. An empty reply leaves "", which the
                // JSONObject constructor rejects, and that leads to the failure branch.
                for (String line : response) {
                    responseString = line;
                    Log.v("UPLOAD", "Line : " + line);
                }

                jsonObject = new JSONObject(responseString);
            } catch (Exception exception) {
                // If the request fails or its reply cannot be parsed, the dialog is dismissed here
                // and false is returned. onPostExecute then shows the error toast and finishes the
                // activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(QuestionsList.this).dismiss();
                    }
                });
                return false;
            }


            if ((jsonObject != null)) {

                try {
                    boolean response = jsonObject.getBoolean("response");
                    String message = jsonObject.getString("message");

                    // With a false response, questions stays empty and the task still succeeds, so
                    // an empty list is shown.
                    if (response) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        int size = jsonArray.length();
                        // Each element's "questions" field is a JSON string parsed into a new
                        // array; when there are several elements, the last one parsed is kept.
                        for (int i = 0; i < size; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            questions = new JSONArray(object.optString("questions").toString());
                        }
                    }

                } catch (Exception exception) {
                    // A missing "response" or "message" key, or a malformed "questions" string,
                    // ends up here and returns false.
                    Log.e(TAG, "Failed to parse exam questions", exception);
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Any failure shows the connection toast and closes the screen, so no editing starts
            // without the server's question set.
            if (!result) {
                getProgressDialog(QuestionsList.this).dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                QuestionsList.this.finish();
                return;
            }
            LoadList();
            getProgressDialog(QuestionsList.this).dismiss();
        }
    }

    /**
     * Sends pendingUpdateJson with action "set_query_new". It returns true only when the reply
     * parses and its "response" is true. A network error, a missing key or a false response all
     * return false.
     */
    public class UpdateData extends AsyncTask<Void, Void, Boolean> {

        public UpdateData() {
            getProgressDialog(QuestionsList.this).show();
        }

        @Override
        public Boolean doInBackground(Void... urls) {

            JSONObject jsonObject = null;
            try {

                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "set_query_new");

                QueryFile queryFile = new QueryFile(getApplicationContext());

                multipart.addFilePart("query", queryFile.getFile(pendingUpdateJson));
                multipart.addFormField("salt", preferences.getString("user_id", "0"));
                multipart.addFormField("academy", preferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                String responseString = "";

                for (String line : response) {
                    responseString = line;
                }

                jsonObject = new JSONObject(responseString);
            } catch (Exception exception) {
                // On a request failure the toast and dismissal happen here, and onPostExecute then
                // also shows its "Something went wrong" toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(QuestionsList.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                jsonObject = null;
            }


            if ((jsonObject != null)) {

                try {
                    boolean response = jsonObject.getBoolean("response");
                    String message = jsonObject.getString("message");

                    if (response) {
                        return true;
                    }

                } catch (Exception exception) {
                }
            }
            return false;
        }

        /**
         * Success closes the screen and ends the edit session. Failure leaves it open with the
         * local edits kept, so the update can be tried again from the menu.
         */
        @Override
        public void onPostExecute(Boolean result) {
            getProgressDialog(QuestionsList.this).dismiss();
            if (result) {
                Toast.makeText(getApplicationContext(), "Updated Successfully", Toast.LENGTH_LONG).show();
                QuestionsList.this.finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }


}
