/*
 * Shows the signed-in student's homework for one day, starting with today, and lets the user step
 * a day back or forward or pick a date. Forward steps and the picker both stop at today. Every
 * date change rewrites selectedDate as year-month-day with a zero-padded month and day, updates
 * the button label, and starts a new LoadData task. LoadData shows the shared progress dialog when
 * it is constructed and posts a multipart request built from stored preferences and selectedDate
 * on a background thread. It collects parsed rows in its own list and swaps them into homeworkList
 * and rebinds the adapter only on the UI thread.
 */
package com.mivitra.StudentSection;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.list_View_Adapter.HomeworkListModel;
import com.mivitra.list_View_Adapter.HomeworkListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself in onCreate as the list's item click listener.
 */
public class StudentHomeworkList extends AppCompatActivity implements ListView.OnItemClickListener {

    public static final String TAG = "StudentHomeworkList";
    /**
     * Backing list handed to the adapter; only onPostExecute changes it, on the UI thread, so the
     * background thread never touches the list the view reads.
     */
    public ArrayList<HomeworkListModel> homeworkList = new ArrayList<HomeworkListModel>();
    public HomeworkListViewAdapter adapter;
    public ListView listView;
    public SharedPreferences prefs;
    public ProgressDialog mProgress;
    public WhatsAppMessage whatsAppMessage;
    /**
     * Holds the day currently shown. The arrow buttons move it with add and the picker sets it,
     * and each change is copied into selectedDate before loading.
     */
    public Calendar calendar;
    public Button selectDateButton;
    public ImageButton previousDateButton;
    public ImageButton nextDateButton;
    /**
     * Checked in onActivityResult; a RESULT_OK answer carrying this code reloads the list.
     */
    public final int requestCode = 10;
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Only the date picker sets these three, with selectedMonth 1-based; the arrow buttons update
     * calendar and selectedDate but leave these values as they were.
     */
    public int selectedYear = 0;
    public int selectedMonth = 0;
    public int selectedDay = 0;
    /**
     * Date string sent to the server as the homework filter; onCreate overwrites this starting
     * value with today before the first load.
     */
    public String selectedDate = "2018-04-24";


    /**
     * Builds a confirmation dialog without showing it. On Delete it removes the row with the given
     * id through ExamRegisterDbAdapter, opening and closing the adapter around that single call,
     * then reloads the list from the server.
     */
    private AlertDialog AskOption(final String id){
        return new AlertDialog.Builder(this)
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(StudentHomeworkList.this);
                        examRegisterDbAdapter.open();
                        examRegisterDbAdapter.deleteData(id);
                        examRegisterDbAdapter.close();
                        new LoadData().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }


    /**
     * Offers a two-item menu; only index 0 leads on, to the delete confirmation from AskOption,
     * while Cancel or dismissing just closes the menu.
     */
    public void OptionSelection(final String id){
        final String[] items = {"Delete Exam","Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StudentHomeworkList.this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    AskOption(id).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Compares era, year and day-of-year, so the time of day is ignored; a null on either side
     * gives false rather than throwing.
     */
    public boolean isSameDay(Calendar calendar1, Calendar calendar2){
        return calendar1!=null && calendar2!=null && calendar1.get(Calendar.ERA)==calendar2.get(Calendar.ERA) &&
                calendar1.get(Calendar.YEAR)==calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR)==calendar2.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * Called by onPostExecute when a successful load returns no rows. The OK handler is empty
     * because the button press closes the dialog, and setCancelable(false) makes that button the
     * only way out.
     */
    public void listEmptyAlert(){
        /* Making alert for Empty List
        ---------------------------------------------------------------------*/
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StudentHomeworkList.this);
        builder.setMessage("No Record found")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled result leaves the list as it is.
        if (requestCode == this.requestCode) {

            if (resultCode == RESULT_OK) {
                new LoadData().execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_list);
        setTitle("Homework List");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        FloatingActionButton fab = findViewById(R.id.fab);
        // INVISIBLE hides the floating button from the layout but keeps its space.
        fab.setVisibility(View.INVISIBLE);
        // Same preference file StudentLogin fills; LoadData reads the batch id, user id and user
        // code from it.
        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        whatsAppMessage = new WhatsAppMessage(StudentHomeworkList.this);

        // One dialog shared by every LoadData: each new task shows it in its constructor, and the
        // task's end or error path dismisses it.
        mProgress = new ProgressDialog(StudentHomeworkList.this);
        String loading_title = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_title);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        // Action Bar Back Button Add
        try{
            // getSupportActionBar returns null when no action bar is set; the catch absorbs the
            // resulting exception, and then no back arrow appears.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }


        selectDateButton = (Button) findViewById(R.id.selectDateBT);
        listView = (ListView) findViewById(R.id.homeworkListview);
        adapter = new HomeworkListViewAdapter(StudentHomeworkList.this, homeworkList);

        previousDateButton = (ImageButton) findViewById(R.id.previousDateBT);
        nextDateButton = (ImageButton) findViewById(R.id.nextDateBT);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Starts at the current moment, so the first load and the first picker both use today.
        calendar = Calendar.getInstance();
        final Calendar calendar_disabled = Calendar.getInstance();

        selectDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(StudentHomeworkList.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        selectedYear = i;
                        // DatePicker months are 0-based, so 1 is added for the string while i1
                        // stays 0-based for calendar.set below; a picked index of 2 becomes 03 in
                        // selectedDate.
                        selectedMonth = i1+1;
                        selectedDay = i2;
                        selectedDate = i + "-" + String.format(Locale.US, "%02d", selectedMonth) + "-" + String.format(Locale.US, "%02d", i2);
                        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));
                        // Keeps calendar on the picked day, so the arrows step from it and the
                        // next picker opens on it.
                        calendar.set(selectedYear, i1, selectedDay);
                        new LoadData().execute();
                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                // Dates after the current moment cannot be picked, matching the next button's
                // refusal to go past today.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();

            }
        });
        // Today's date in the same padded form the picker and arrows produce, so the first load
        // asks for today's homework.
        selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

        nextDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping forward is blocked only when the shown day is today; because the picker
                // also stops at today, calendar cannot move past it.
                if(isSameDay(calendar, Calendar.getInstance())){
                    Toast.makeText(getApplicationContext(), "Not Allowed", Toast.LENGTH_SHORT).show();
                }else {
                    // add rolls over month and year, so stepping forward from the last day of a
                    // month gives day 01 of the next month.
                    calendar.add(Calendar.DAY_OF_MONTH, +1);
                    selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                    selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));
                    new LoadData().execute();
                }
            }
        });
        previousDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // There is no lower bound here; each tap moves one day earlier and reloads.
                    calendar.add(Calendar.DAY_OF_MONTH,-1);
                    selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                    selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));
                    new LoadData().execute();
            }
        });

        // First load, for today; the task's constructor shows the progress dialog right away.
        new LoadData().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TextView examIdTextView = (TextView) view.findViewById(R.id.examIdTV);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate ends this activity and returns to whatever started
            // it.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each load creates a new instance, because an AsyncTask can be executed only once.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled on the background thread and read in onPostExecute, so a failed or partial parse
         * never reaches homeworkList.
         */
        private final ArrayList<HomeworkListModel> loadedList = new ArrayList<HomeworkListModel>();

        public LoadData() {
            // Runs on the thread that creates the task; every call site here is a UI callback, so
            // showing the dialog is allowed.
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            JSONObject jsonObject = null;
            String finalResult="";
            String SERVER_URL = "https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php";
            loadedList.clear();
            try {
                MultipartUtility multipart = new MultipartUtility(SERVER_URL, "UTF-8");
                multipart.addFormField("action", "get_data_new");
                // Converting JSONObject into File and attaching with multi part for POST Request
                QueryFile all_query = new QueryFile(getApplicationContext());
                // The query JSON for the stored batch id and selectedDate is written to a file by
                // QueryFile and attached as the query part; a missing batch id falls back to the
                // default given here.
                multipart.addFilePart("query",all_query.getFile(new CreateServerJson(StudentHomeworkList.this).GetHomework(prefs.getString("student_account_student_batch_id",""), selectedDate)));
                // user_id and user_code were stored by StudentLogin from the academy record; a
                // missing key sends 0.
                multipart.addFormField("salt",prefs.getString("user_id", "0"));
                multipart.addFormField("academy",prefs.getString("user_code", "0"));
                // Adds a field whose name and value are both the current date-time from
                // MyFunctions.
                multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                multipart.addFormField("close","close");
                // finish sends the request and returns the response lines. The loop logs every
                // line but keeps only the last, and only that line is parsed as JSON.
                List<String> response = multipart.finish();
                for (String line : response) {
                    finalResult = line;
                    Log.v("UPLOAD", "Line : " + line);
                }
                jsonObject = new JSONObject(finalResult);

            }catch (Exception e){

                // Any network or parse failure reaches this point: the dialog is dismissed on the
                // UI thread, and false tells onPostExecute to empty the list without the no-record
                // alert.
                StudentHomeworkList.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }

            try {
                if (jsonObject != null) {
                    // getBoolean and getString throw when the key is absent, which sends control
                    // to the catch below.
                    boolean response_big = jsonObject.getBoolean("response");
                    String message_big = jsonObject.getString("message");
                    // When response is false, no rows are added and the task still returns true,
                    // so the screen shows the No Record alert.
                    if (response_big) {

                        // optJSONArray gives null when data is missing or is not an array;
                        // array.length() then throws, and the catch shows the connection error.
                        JSONArray array = jsonObject.optJSONArray("data");

                        int array_length = array.length();
                        for (int i = 0; i < array_length; i++) {
                            JSONObject object = array.getJSONObject(i);
                            String homework_id     = object.optString("homework_id").toString();
                            String homework_subject= object.optString("homework_subject").toString();
                            String homework_topic  = object.optString("homework_topic").toString();
                            String homework_note   = object.optString("homework_note").toString();
                            String homework_type   = object.optString("homework_type").toString();
                            // Both dates are reformatted for display here, on the background
                            // thread, so the model holds display strings rather than the server's
                            // form.
                            String homework_date   = MyFunctions.formatDateApp(object.optString("homework_date").toString(), getApplicationContext());
                            String submission_date = MyFunctions.formatDateApp(object.optString("submission_date").toString(), getApplicationContext());


                            loadedList.add(new HomeworkListModel(
                                    homework_id,
                                    homework_subject,
                                    homework_topic,
                                    homework_note,
                                    homework_type,
                                    homework_date,
                                    submission_date
                                    ));
                        }

                    }
                }
            } catch (Exception e) {
                // Unlike the first catch, this one leaves the progress dialog for onPostExecute to
                // dismiss.
                Log.e(TAG, "Failed to read homework list", e);
                StudentHomeworkList.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Clears before adding, so a failed load shows an empty list rather than the previous
            // day's rows.
            mProgress.dismiss();
            homeworkList.clear();
            if (result) {
                homeworkList.addAll(loadedList);
            }
            // The alert appears only for a successful empty answer; failures have already shown a
            // toast.
            if (result && homeworkList.size()==0){
                listEmptyAlert();
            }
            // A new adapter over homeworkList is made and set on every load, which rebuilds the
            // list view from the current rows.
            adapter = new HomeworkListViewAdapter(StudentHomeworkList.this, homeworkList);
            listView.setAdapter(adapter);
            listView.invalidateViews();
        }
    }

}
