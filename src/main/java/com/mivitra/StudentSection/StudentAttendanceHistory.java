/*
 * Shows a student's attendance on a month calendar with per-month and all-time counts for Present,
 * Absent, Leave and Holiday. onCreate sets up the views and preferences, points the calendar at
 * today and starts LoadData. LoadData sends a multipart request in the background and turns each
 * returned record into a calendar event plus a month-year key in the list for its status. When
 * loading finishes and whenever the user pages the calendar, CurrentTotal counts the keys for the
 * shown month, so paging needs no new request. The all-time totals are just the sizes of those
 * lists.
 */
package com.mivitra.StudentSection;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAttendanceHistory extends AppCompatActivity {

    public String studentId, studentName;
    public SharedPreferences sharedPreferences;

    public TextView currentPresent, currentAbsent, currentLeave, currentHoliday;
    public TextView totalPresent, totalAbsent, totalLeave, totalHoliday;
    public ProgressDialog mProgress;

    public CalendarView calendarView;
    /**
     * Each status list holds one key per record with that status, so its size is the all-time
     * count. The number of copies of one key is that month's count. Keys are the zero-based month,
     * a hyphen, then the year.
     */
    public List<EventDay> events = new ArrayList<>();
    public List<String> presentMonths = new ArrayList<>();
    public List<String> absentMonths = new ArrayList<>();
    public List<String> leaveMonths = new ArrayList<>();
    public List<String> holidayMonths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendance_history);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        setTitle("Attendance History");


        //Initialize Progress Dialog properties
        mProgress = new ProgressDialog(this);
        String loading_info = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_info);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        //Initialize Shared Preferences
        sharedPreferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        studentId = sharedPreferences.getString("student_account_student_id", "");
        studentName = sharedPreferences.getString("student_account_student_name", "");

        //Initialize components
        currentPresent = (TextView) findViewById(R.id.currentPresentTV);
        currentAbsent = (TextView) findViewById(R.id.currentAbsentTV);
        currentLeave = (TextView) findViewById(R.id.currentLeaveTV);
        currentHoliday = (TextView) findViewById(R.id.currentHolidayTV);

        totalPresent = (TextView) findViewById(R.id.totalPresentTV);
        totalAbsent = (TextView) findViewById(R.id.totalAbsentTV);
        totalLeave = (TextView) findViewById(R.id.totalLeaveTV);
        totalHoliday = (TextView) findViewById(R.id.totalHolidayTV);

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        Calendar calendar = Calendar.getInstance();

        // setDate throws OutOfDateRangeException when the date lies outside the view's allowed
        // range. The stack trace is printed and the calendar is left as it was.
        try {
            calendarView.setDate(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Paging forward or back only recounts the monthly figures from the lists already loaded;
        // no request is sent. getCurrentPageDate gives the date of the page now shown.
        calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                Calendar clickDate = calendarView.getCurrentPageDate();
                CurrentTotal(clickDate);
            }
        });
        calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                Calendar clickDate = calendarView.getCurrentPageDate();
                CurrentTotal(clickDate);
            }
        });

        // Started last, so that mProgress, sharedPreferences and every view are already assigned
        // when the task's constructor and callbacks use them.
        new LoadData().execute();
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

    /**
     * Fetches the attendance records off the main thread and rebuilds the lists and events. It
     * then fills the calendar and counters on the main thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {


        /**
         * Runs on the thread that creates the task, so the dialog shows before any background work
         * starts. The task must therefore be created on the main thread.
         */
        public LoadData() {
            mProgress.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            JSONObject jsonObject = null;
            // Clearing first means a repeated run replaces the earlier results instead of adding
            // to them.
            synchronized (StudentAttendanceHistory.this) {
                events.clear();
                presentMonths.clear();
                absentMonths.clear();
                leaveMonths.clear();
                holidayMonths.clear();
            }
            // Record dates are parsed as a four-digit year, a two-digit month and a two-digit day
            // joined by hyphens.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // The request carries an action field and a query file. That file is built by
                // CreateServerJson.GetAttendanceHistory and written out by QueryFile. The stored
                // user id and academy code go as the "salt" and "academy" fields, each "0" when
                // missing.
                MultipartUtility multipart = new MultipartUtility("https://school-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
                multipart.addFormField("action", "get_data_new");

                File androidData = new QueryFile(getApplicationContext()).getFile(new CreateServerJson(StudentAttendanceHistory.this).GetAttendanceHistory());
                multipart.addFilePart("query", androidData);

                multipart.addFormField("salt", sharedPreferences.getString("user_id", "0"));
                multipart.addFormField("academy", sharedPreferences.getString("user_code", "0"));
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");

                // Only the last line of the reply is kept for parsing; earlier lines are just
                // logged. A reply with no lines makes the JSONObject constructor throw into the
                // catch below.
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
                    @Override
                    public void run() {
                        // Reached on any failure while building, sending or parsing the request.
                        // The dialog is closed on the main thread and jsonObject stays null, so no
                        // records are read. onPostExecute still runs afterward and shows zeros.
                        mProgress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }


            if (jsonObject != null) synchronized (StudentAttendanceHistory.this) {
                try {
                    // getBoolean and getString throw when "response" or "message" is absent, and
                    // the empty catch then skips all parsing. A false response also leaves the
                    // lists empty.
                    boolean response = jsonObject.getBoolean("response");
                    jsonObject.getString("message");
                    if (response) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // optJSONArray gives null when "data" is missing or not an array. The
                        // length call then throws, and records read before any failure are kept.
                        int total = jsonArray.length();
                        for (int i = 0; i < total; i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            // A new Calendar per record gives each event its own instance. If the
                            // date fails to parse, the instance keeps the current time, so the
                            // record is counted in the current month.
                            Calendar calendar = Calendar.getInstance();
                            try {
                                calendar.setTime(dateFormat.parse(object.optString("date").toString()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Status text must match exactly, including case; any other value adds
                            // no event and no count. For example, a Present record dated in March
                            // adds the key "2-" plus its year, because Calendar.MONTH counts from
                            // zero.
                            if (object.optString("status").toString().equals("Present")) {
                                presentMonths.add(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR));
                                events.add(new EventDay(calendar, R.drawable.present_calender));
                            } else if (object.optString("status").toString().equals("Absent")) {
                                absentMonths.add(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR));
                                events.add(new EventDay(calendar, R.drawable.absent_calender));
                            } else if (object.optString("status").toString().equals("Leave")) {
                                leaveMonths.add(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR));
                                events.add(new EventDay(calendar, R.drawable.leave_calender));
                            } else if (object.optString("status").toString().equals("Holiday")) {
                                holidayMonths.add(calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR));
                                events.add(new EventDay(calendar, R.drawable.holiday_calender));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Always true; onPostExecute ignores the value and shows whatever the lists hold,
            // empty or not.
            return true;
        }

        /**
         * Runs on the main thread. It hands all events to the calendar and shows each list's size
         * as the all-time total. The monthly counters are filled for the page now shown.
         */
        @Override
        public void onPostExecute(Boolean aBoolean) {
            events.size();
            Calendar clickDate = calendarView.getCurrentPageDate();
            calendarView.setEvents(events);
            totalPresent.setText("" + presentMonths.size());
            totalAbsent.setText("" + absentMonths.size());
            totalLeave.setText("" + leaveMonths.size());
            totalHoliday.setText("" + holidayMonths.size());
            CurrentTotal(clickDate);
            mProgress.dismiss();
        }
    }

    /**
     * Counts, in each status list, the keys equal to clickDate's month and year; its day and time
     * play no part. For example, a March page whose month-year key appears twice in the Present
     * list shows 2.
     */
    public synchronized void CurrentTotal(Calendar clickDate){
        currentPresent.setText("" + Collections.frequency(presentMonths, clickDate.get(Calendar.MONTH) + "-" + clickDate.get(Calendar.YEAR)));
        currentAbsent.setText("" + Collections.frequency(absentMonths, clickDate.get(Calendar.MONTH) + "-" + clickDate.get(Calendar.YEAR)));
        currentLeave.setText("" + Collections.frequency(leaveMonths, clickDate.get(Calendar.MONTH) + "-" + clickDate.get(Calendar.YEAR)));
        currentHoliday.setText("" + Collections.frequency(holidayMonths, clickDate.get(Calendar.MONTH) + "-" + clickDate.get(Calendar.YEAR)));
    }
}
