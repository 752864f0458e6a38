/*
 * Lists the students fetched for a teacher and opens per-student history screens. onCreate builds
 * the dialog, the list and its adapter, then runs LoadData, which posts a query off the UI thread
 * and parses the JSON reply into a buffer that onPostExecute copies into students. Tapping a row
 * stores that row's student id in the shared preferences and opens a menu whose Attendance, Fees
 * and Exams choices are each allowed or refused by a teacher permission flag. GetUserData, a
 * separate task, posts a student login with studentId and studentDob. On success it writes the
 * returned academy and student records into the same preferences and then starts StudentMainMenu.
 */
package com.mivitra.TeacherSection;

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

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.StudentSection.StudentAttendanceHistory;
import com.mivitra.StudentSection.StudentExamHistory;
import com.mivitra.StudentSection.StudentFeesHistory;
import com.mivitra.StudentSection.StudentMainMenu;
import com.mivitra.list_View_Adapter.FamilyStudentListViewAdapter;
import com.mivitra.list_View_Adapter.StudentListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyStudentsList extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "MyStudentsList";
    public ListView studentsListView;
    /**
     * Backing list for the adapter; the constructor creates it so onCreate can wrap it before data
     * arrives, and only onPostExecute changes its contents.
     */
    public ArrayList<StudentListModel> students;
    public FamilyStudentListViewAdapter studentAdapter;
    public ProgressDialog mProgress;
    public SharedPreferences preferences;
    /**
     * Set by GetUserData.onPostExecute from the reply's "response" flag.
     */
    public boolean success;
    public final int requestCode = 10;
    /**
     * Sent as the login fields by GetUserData; both start as empty strings.
     */
    public String studentId = "";
    public String studentDob = "";
    /**
     * Holds the last message to show: the server message or connection error text from LoadData,
     * or the server message from GetUserData.
     */
    public String responseMessage = "";

    public MyStudentsList() {
        students = new ArrayList<>();
    }
    /**
     * Static accessor LoadData uses to show and dismiss the dialog built in onCreate.
     */
    public static ProgressDialog getProgressDialog(MyStudentsList layout){
        return layout.mProgress;
    }

    /**
     * Each choice checks its own permission key in preferences; a missing key reads as "0", which
     * refuses access with a toast, and any other value opens the matching history screen. For
     * example teacher_account_teacher_fees set to "1" opens StudentFeesHistory, while "0" only
     * shows the toast.
     */
    public void OptionSelection(){
        String options[] = {"Attendance","Fees","Exams"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MyStudentsList.this);
        builder.setTitle("Select an option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on options
                switch (which){
                    // which is the index into options, so 0 is Attendance, 1 Fees and 2 Exams;
                    // reordering the array changes which permission gate applies to which label.
                    case 0:
                        if(preferences.getString("teacher_account_teacher_attendance","0").equals("0")){
                            Toast.makeText(getApplicationContext(),"You don't have access", Toast.LENGTH_LONG).show();
                        }
                        else{
                            Intent intent = new Intent(MyStudentsList.this,StudentAttendanceHistory.class);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        if(preferences.getString("teacher_account_teacher_fees","0").equals("0")){
                            Toast.makeText(getApplicationContext(),"You don't have access", Toast.LENGTH_LONG).show();
                        }
                        else{
                            Intent intent1 = new Intent(MyStudentsList.this,StudentFeesHistory.class);
                            startActivity(intent1);
                        }
                        break;
                    case 2:
                        if(preferences.getString("teacher_account_teacher_exam","0").equals("0")){
                            Toast.makeText(getApplicationContext(),"You don't have access", Toast.LENGTH_LONG).show();
                        }
                        else{
                            Intent intent2 = new Intent(MyStudentsList.this,StudentExamHistory.class);
                            startActivity(intent2);
                        }
                        break;
                }
            }
        });
        builder.show();
    }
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
        // The button is hidden and its listener does nothing.
        fab.setVisibility(View.GONE);
        preferences = MyStudentsList.this.getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        // Created before LoadData is started at the end of onCreate, because the task's
        // constructor shows this dialog.
        mProgress = new ProgressDialog(this);
        String loadInfo = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadInfo);
        String pleaseWait = getResources().getString(R.string.please_wait);
        mProgress.setMessage(pleaseWait);
        mProgress.setCancelable(false);

        // getSupportActionBar() may return null; the exception is caught and logged so onCreate
        // carries on.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        studentsListView = (ListView) findViewById(R.id.studentsListview);
        studentAdapter = new FamilyStudentListViewAdapter(MyStudentsList.this, students);
        studentsListView.setAdapter(studentAdapter);
        studentsListView.setOnItemClickListener(this);
        new MyStudentsList.LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Each change of search text filters through the adapter; returning false keeps
                // the default handling.
                studentAdapter.getFilter().filter(s);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Parses into its own buffer so students, which the adapter reads on the UI thread, changes
     * only in onPostExecute.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<StudentListModel> loaded = new ArrayList<>();
        /**
         * Created only from onCreate, so this show() call runs on the UI thread.
         */
        public LoadData() {
            getProgressDialog(MyStudentsList.this).show();
        }
        @Override
        public Boolean doInBackground(Void... args0) {
            JSONObject jsonObj = null;
            try
            {
                loaded.clear();
                MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action","get_data_new");
                // The query comes from CreateServerJson.GetMyStudents and is sent as a file via
                // QueryFile; the stored batch id falls back to "NA".
                multipart.addFilePart("query", new QueryFile(getApplicationContext()).getFile(new CreateServerJson(MyStudentsList.this).GetMyStudents(preferences.getString("student_account_student_batch_id", "NA"))));
                multipart.addFormField("salt",preferences.getString("user_id","0"));
                multipart.addFormField("academy",preferences.getString("user_code","0"));
                // Name and value are both the current date-time string.
                multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                multipart.addFormField("close","close");

                String uploadResponse = "";
                String response = "";
                // Only the final line of the reply is kept and parsed; earlier lines are only
                // logged.
                List<String> Data = multipart.finish();
                for (String line : Data) {
                    uploadResponse = line;
                    Log.v("UPLOAD", "Line : " + uploadResponse);
                }
                response = uploadResponse;
                jsonObj = new JSONObject(response);
            }
            catch(Exception ex)
            {
                // The dialog and toast must run on the UI thread. Nothing is returned here, so
                // jsonObj stays null, the parse block is skipped and the method returns true;
                // onPostExecute then shows no toast and empties the list.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        getProgressDialog(MyStudentsList.this).dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            if (jsonObj != null) {
                try {
                    boolean status=jsonObj.getBoolean("response");
                    String statusMessage=jsonObj.getString("message");
                    if (status)
                    {
                        // With no "data" key optJSONArray gives null and length() throws into the
                        // catch below.
                        JSONArray academyArray = jsonObj.optJSONArray("data");
                        int len = academyArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject element = academyArray.getJSONObject(i);
                            String student_id = element.optString("student_id").toString();
                            String student_name = element.optString("student_name").toString();
                            String student_batch_name = element.optString("student_batch_name").toString();
                            String student_class_subject = element.optString("student_class_subject").toString();
                            String student_mobile = element.optString("student_mobile").toString();
                            String student_date_of_birth = element.optString("student_dob").toString();
                            loaded.add(new StudentListModel(student_id, student_name, student_mobile, student_class_subject,student_batch_name,student_date_of_birth));
                        }
                    }
                    else {
                        // Returning false makes onPostExecute show this message; the buffer is
                        // still empty, so the list is cleared.
                        responseMessage = statusMessage;
                        return false;
                    }
                } catch (Exception e) {
                    // A malformed reply keeps whatever was read so far
                    Log.e(TAG, "Failed to read student list", e);
                    responseMessage = getResources().getString(R.string.connection_error_message);
                    return false;
                }
            }

            // Reached after a full parse and also after a failed request, when jsonObj is null.
            return true;
        }

        @Override
        public void onPostExecute(Boolean isSuccess) {
            // Dismissed first so the toast and the refreshed list appear without the dialog over
            // them.
            getProgressDialog(MyStudentsList.this).dismiss();
            if (!isSuccess) {
                Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_LONG).show();
            }
            // The list is always replaced by the buffer, success or not, so a failure leaves it
            // empty or, after a partial parse, holding the rows read before the error; for example
            // a reply whose third element is not an object keeps the first two students.
            students.clear();
            students.addAll(loaded);
            int len = students.size();
            studentsListView.requestLayout();
            // A new adapter is made over the same list each time; the field is reassigned so the
            // search listener, which reads it on each change, filters this new adapter.
            studentAdapter = new FamilyStudentListViewAdapter(MyStudentsList.this, students);
            studentsListView.setAdapter(studentAdapter);
            studentsListView.invalidateViews();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is read from the tapped row's text view, so it matches what the row shows;
        // position is not used.
        TextView studentIdTextView = (TextView) view.findViewById(R.id.studentIdTV);
        TextView batchIdTextView = (TextView) view.findViewById(R.id.dateTV);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("student_account_student_id", studentIdTextView.getText().toString());
        // commit() writes synchronously, so the id is saved before the option menu opens and
        // before any screen it starts.
        editor.commit();
        OptionSelection();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Posts a student login to the URL given as the first argument and, on success, switches the
     * stored session to that student.
     */
    private class GetUserData extends AsyncTask<String, String, JSONObject> {
        public ProgressDialog pDialog;

        public GetUserData() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, which runs on the UI thread before doInBackground.
            pDialog = new ProgressDialog(MyStudentsList.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        public JSONObject doInBackground(String... args) {
            try
            {
                // args[0] is required; with no arguments the index throws and the catch below
                // shows the connection error.
                MultipartUtility multipart = new MultipartUtility(args[0], "UTF-8");
                multipart.addFormField("action","login_student");
                // Unlike LoadData, a missing academy code is sent as an empty string rather than
                // "0".
                multipart.addFormField("academy",preferences.getString("user_code", ""));
                multipart.addFormField("student_id",studentId);
                multipart.addFormField("student_dob",studentDob);
                multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                multipart.addFormField("close","close");

                String uploadResponse = "";
                String response = "";
                // As in LoadData, only the last reply line is parsed.
                List<String> Data = multipart.finish();
                for (String line : Data) {
                    uploadResponse = line;
                }

                response = uploadResponse;
                JSONObject jsonObj = new JSONObject(response);
                return jsonObj;
            }
            catch(Exception ex)
            {
                // After the dialog is closed and the toast shown here, null is returned and
                // onPostExecute then does nothing.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });

            }
            return null;
        }
        @Override
        public void onPostExecute(JSONObject jsonObj) {
            if (jsonObj != null)
            {
                // The dialog is cancelled only when a reply was parsed; on null it was already
                // dismissed in doInBackground.
                pDialog.cancel();
                try {
                    success = jsonObj.getBoolean("response");
                    responseMessage = jsonObj.getString("message");
                    if (success)
                    {
                        // Each academy entry is committed with its own editor, so with several
                        // entries the last one's values remain; each entry also sets
                        // my_account_session to false.
                        JSONArray academyObj = jsonObj.optJSONArray("academy");
                        int academyLen = academyObj.length();
                        for (int i = 0; i < academyLen; i++) {

                            JSONObject userAcademy = academyObj.getJSONObject(i);

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("my_account_session", false);

                            String user_id = userAcademy.optString("user_id").toString();
                            editor.putString("user_id", user_id);

                            String user_name = userAcademy.optString("user_name").toString();
                            editor.putString("user_name", user_name);

                            String user_code = userAcademy.optString("user_code").toString();
                            editor.putString("user_code", user_code);

                            // The reply's user_login_counter is stored under two keys,
                            // user_login_counter_check and user_login_counter, with the same
                            // value.
                            String user_login_counter_check = userAcademy.optString("user_login_counter").toString();
                            editor.putString("user_login_counter_check",user_login_counter_check);

                            String user_login_counter = userAcademy.optString("user_login_counter").toString();
                            editor.putString("user_login_counter",user_login_counter);

                            String user_academy_name = userAcademy.optString("user_academy_name").toString();
                            editor.putString("user_academy_name", user_academy_name);

                            // Stored key names differ from the reply keys here: user_email goes to
                            // use_mail and user_location to user_academy_address.
                            String use_mail = userAcademy.optString("user_email").toString();
                            editor.putString("use_mail", use_mail);

                            String user_location = userAcademy.optString("user_location").toString();
                            editor.putString("user_academy_address", user_location);

                            String user_mobile_number = userAcademy.optString("user_mobile").toString();
                            editor.putString("user_mobile", user_mobile_number);

                            editor.commit();
                        }
                        // Same pattern for the student array: each entry gets its own editor and
                        // commit, marks the student session active and overwrites every
                        // student_account_ key, so the last entry wins. A missing "student" array
                        // makes length() throw into the catch below, and the academy values
                        // already committed stay changed.
                        JSONArray studentObj = jsonObj.optJSONArray("student");
                        int studentLen = studentObj.length();
                        for (int i = 0; i < studentLen; i++) {

                            JSONObject userStudent = studentObj.getJSONObject(i);
                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putBoolean("student_account_student_account_session", true);

                            String student_id = userStudent.optString("student_id").toString();
                            editor.putString("student_account_student_id", student_id);

                            String student_roll_number = userStudent.optString("student_roll_number").toString();
                            editor.putString("student_account_student_roll_number", student_roll_number);

                            String student_name = userStudent.optString("student_name").toString();
                            editor.putString("student_account_student_name", student_name);

                            String student_guardian_name = userStudent.optString("student_guardian_name").toString();
                            editor.putString("student_account_student_guardian_name", student_guardian_name);

                            String student_mobile = userStudent.optString("student_mobile").toString();
                            editor.putString("student_account_student_mobile", student_mobile);

                            String student_mobile_2 = userStudent.optString("student_mobile_2").toString();
                            editor.putString("student_account_student_mobile_2", student_mobile_2);

                            String student_address = userStudent.optString("student_address").toString();
                            editor.putString("student_account_student_address", student_address);

                            String student_gender = userStudent.optString("student_gender").toString();
                            editor.putString("student_account_student_gender", student_gender);

                            String student_batch_id = userStudent.optString("student_batch_id").toString();
                            editor.putString("student_account_student_batch_id", student_batch_id);

                            String student_batch_name = userStudent.optString("student_batch_name").toString();
                            editor.putString("student_account_student_batch_name", student_batch_name);

                            String student_fees_type = userStudent.optString("student_fees_type").toString();
                            editor.putString("student_account_student_fees_type", student_fees_type);

                            String student_fees = userStudent.optString("student_fees").toString();
                            editor.putString("student_account_student_fees", student_fees);

                            String student_fees_installments = userStudent.optString("student_fees_installments").toString();
                            editor.putString("student_account_student_fees_installments", student_fees_installments);

                            String student_start_date = userStudent.optString("student_start_date").toString();
                            editor.putString("student_account_student_start_date", student_start_date);

                            String student_end_date = userStudent.optString("student_end_date").toString();
                            editor.putString("student_account_student_end_date", student_end_date);

                            String student_dateofbirth = userStudent.optString("student_dob").toString();
                            editor.putString("student_account_student_dob", student_dateofbirth);

                            String student_class_subject = userStudent.optString("student_class_subject").toString();
                            editor.putString("student_account_student_class_subject", student_class_subject);

                            String student_school_college = userStudent.optString("student_school_college").toString();
                            editor.putString("student_account_student_school_college", student_school_college);

                            String student_status = userStudent.optString("student_status").toString();
                            editor.putString("student_account_student_status", student_status);

                            String student_field1 = userStudent.optString("student_field1").toString();
                            editor.putString("student_account_student_field1", student_field1);

                            String student_field2 = userStudent.optString("student_field2").toString();
                            editor.putString("student_account_student_field2", student_field2);

                            String student_field3 = userStudent.optString("student_field3").toString();
                            editor.putString("student_account_student_field3", student_field3);

                            String student_added_datetime = userStudent.optString("student_added_datetime").toString();
                            editor.putString("student_account_student_added_datetime", student_added_datetime);

                            editor.commit();
                        }
                        // Started only when response is true; finish() then removes this screen so
                        // Back does not return to it.
                        Intent loginIntent = new Intent(MyStudentsList.this, StudentMainMenu.class);
                        // Closing all the Activities
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Add new Flag to start new Activity
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(loginIntent);
                        finish();
                    }
                    else {
                        // On response false only the server message is shown and the preferences
                        // are left unchanged.
                        Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
