/*
 * Shows one day's staff attendance register as a list of rows, each with a status selector, and
 * writes every status change straight to the attendance database. The Calendar field and the
 * selectedDate string together hold the day being viewed, and they are updated in step by the date
 * picker and the previous and next buttons. Every date change, and each return to the screen,
 * starts a LoadData task. That task reads the rows for selectedDate off the UI thread and then
 * rebuilds the row views through addDynamicStudents.
 */
package com.mivitra.staff_manager;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
import com.mivitra.list_View_Adapter.AttendanceListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The date being viewed lives in two forms that must stay in agreement: calendar for arithmetic
 * and picker defaults, and selectedDate as a zero-padded "yyyy-MM-dd" string used as the database
 * key.
 */
public class StaffAttendance extends BaseActivity {

    public Button selectDateButton;
    public ImageButton previousDateButton, nextDateButton;
    /**
     * selectedDate starts with a fixed value, but onCreate replaces it with the calendar's date
     * before the first load runs; currentStatus is shared by every row's listener.
     */
    public String currentStatus, selectedDate = "2018-04-24";
    public static final String DATEPICKER_TAG = "datepicker";
    public Calendar calendar;
    public int selectedYear = 0, selectedMonth = 0, selectedDay = 0;


    public ArrayList<AttendanceListModel> attendanceList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_attendance);

        // If the activity has no support action bar, the NullPointerException is logged and the
        // screen still opens without an up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        setTitle("Staff Attendance");
        selectDateButton = findViewById(R.id.selectDateBT);
        previousDateButton = findViewById(R.id.previousDateBT);
        nextDateButton = findViewById(R.id.nextDateBT);
        calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();


        selectDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on the calendar's current day, so it reflects earlier previous
                // and next steps.
                DatePickerDialog datePickerDialog = new DatePickerDialog(StaffAttendance.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        selectedYear = year;
                        // DatePicker months are zero-based, so one is added for the string, while
                        // the raw monthOfYear goes back into calendar; monthOfYear 2 and day 7
                        // give the suffix "-03-07".
                        selectedMonth = monthOfYear + 1;
                        selectedDay = dayOfMonth;
                        selectedDate = year + "-" + String.format(Locale.US, "%02d", selectedMonth) + "-" + String.format(Locale.US, "%02d", dayOfMonth);
                        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                        // Keeps calendar in line with the picked day so the next and previous
                        // buttons step from it.
                        calendar.set(selectedYear, monthOfYear, selectedDay);
                        LoadData loadData = new LoadData();
                        loadData.execute();

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Future days cannot be picked; together with the check in the next-day button,
                // the viewed date never passes today.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

                datePickerDialog.show();

            }

        });

        // Builds the first key from today's date, using the same padding as the picker so lookups
        // match stored dates.
        selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

        nextDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving forward is refused once the viewed day is today, so calendar never moves
                // past the current day.
                if (isSameDay(calendar,Calendar.getInstance()))
                    Toast.makeText(getApplicationContext(), "Not Allowed", Toast.LENGTH_SHORT).show();
                else {
                    calendar.add(Calendar.DATE, 1);
                    // Rebuilds the key from calendar after the add, so month and year rollovers
                    // come out right; stepping forward from the last day of a month gives day "01"
                    // of the next month.
                    selectedDate = calendar.get(calendar.YEAR) + "-" + String.format(Locale.US, "%02d", calendar.get(calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                    selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                    LoadData loadData = new LoadData();
                    loadData.execute();
                }


            }
        });


        previousDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back has no lower limit.
                calendar.add(Calendar.DATE, -1);
                selectedDate = calendar.get(calendar.YEAR) + "-" + String.format(Locale.US, "%02d", calendar.get(calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                LoadData loadData = new LoadData();
                loadData.execute();
            }
        });

        LoadData loadData = new LoadData();
        loadData.execute();

    }

    /**
     * Compares era, year and day of year, so the time of day is ignored; a null on either side
     * counts as not the same day.
     */
    public boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.take_staff_attendance_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.sendSms:

                // The SMS screen receives the viewed day as the same "yyyy-MM-dd" string used for
                // database lookups.
                Intent intent = new Intent(StaffAttendance.this, StaffAttendanceSmsSend.class);
                intent.putExtra("SELECTED_DATE", selectedDate);
                startActivity(intent);

                return true;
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
        // Reloads on every resume so changes made on other screens show up. On first start this
        // runs a second load after the one in onCreate; each load clears the list before filling
        // it, so rows are not duplicated.
        LoadData loadData = new LoadData();
        loadData.execute();
    }

    /**
     * Inflates one row, fills its labels, and adds it to the list layout. The row's id and name
     * TextViews are read later by the info dialog and by the status listener, so they also hold
     * the data that gets saved.
     */
    public void addDynamicStudents(String staffID, String staffName, String batchName, String className, String status) {

        LinearLayout ll = findViewById(R.id.studentsAttendanceLayout);
        LinearLayout l1 = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_student_attendance, null);
        final TextView idTextView = l1.findViewById(R.id.studentIdTV);
        idTextView.setText(staffID);
        final TextView nameTextView = l1.findViewById(R.id.studentNameTV);
        nameTextView.setText(staffName);
        TextView batchNameTextView = l1.findViewById(R.id.batchNameTV);
        batchNameTextView.setText(batchName);
        TextView classNameTextView = l1.findViewById(R.id.classNameTV);
        classNameTextView.setText(className);

        ImageView studentInfoDialog = l1.findViewById(R.id.studentInfoImageView);

        studentInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaffInfoDialog dialog = new StaffInfoDialog();
                dialog.showDialog(StaffAttendance.this, idTextView.getText().toString());
            }
        });
        final SegmentedGroup radioGroup = l1.findViewById(R.id.segmented2);
        // Any status other than the four named ones, including "Holiday", selects the holiday
        // button.
        if (status.equals("Not Set")) {
            radioGroup.check(R.id.notSetRB);
            radioGroup.setTintColor(getResources().getColor(com.devlomi.record_view.R.color.colorPrimary));
        } else if (status.equals("Present")) {
            radioGroup.check(R.id.presentRB);
            radioGroup.setTintColor(getResources().getColor(R.color.main_green));
        } else if (status.equals("Absent")) {
            radioGroup.check(R.id.absentRB);
            radioGroup.setTintColor(getResources().getColor(R.color.main_red));
        } else if (status.equals("Leave")) {
            radioGroup.check(R.id.leaveRB);
            radioGroup.setTintColor(getResources().getColor(R.color.main_orange));
        } else {
            radioGroup.check(R.id.holidayRB);
            radioGroup.setTintColor(getResources().getColor(R.color.main_purple));
        }
        // The change listener is attached only after the initial check, so showing a stored status
        // does not write it back to the database.
        currentStatus = "Not Set";
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.notSetRB) {
                    currentStatus = "Not Set";
                    radioGroup.setTintColor(getResources().getColor(com.devlomi.record_view.R.color.colorPrimary));
                } else if (checkedId == R.id.presentRB) {
                    currentStatus = "Present";
                    radioGroup.setTintColor(getResources().getColor(R.color.main_green));
                } else if (checkedId == R.id.absentRB) {
                    currentStatus = "Absent";
                    radioGroup.setTintColor(getResources().getColor(R.color.main_red));
                } else if (checkedId == R.id.leaveRB) {
                    currentStatus = "Leave";
                    radioGroup.setTintColor(getResources().getColor(R.color.main_orange));
                } else if (checkedId == R.id.holidayRB) {
                    currentStatus = "Holiday";
                    radioGroup.setTintColor(getResources().getColor(R.color.main_purple));
                }
                // Each selection opens the adapter, saves one row keyed by the staff id and
                // selectedDate with the current time, then closes it. The date used is the one
                // being viewed when the user taps, not when the row was drawn.
                StaffAttendanceRegisterDbAdapter staffAttendanceRegisterDbAdapter = new StaffAttendanceRegisterDbAdapter(StaffAttendance.this);
                staffAttendanceRegisterDbAdapter.open();
                ContentValues contentValues = new ContentValues();
                contentValues.put("staff_id", idTextView.getText().toString());
                contentValues.put("staff_name", nameTextView.getText().toString());

                contentValues.put("status", currentStatus);
                contentValues.put("date", selectedDate);
                contentValues.put("time", MyFunctions.getTime());
                staffAttendanceRegisterDbAdapter.insertAttendanceData(contentValues, idTextView.getText().toString(), selectedDate);
                staffAttendanceRegisterDbAdapter.close();
            }
        });
        ll.addView(l1);
    }

    /**
     * Builds the day's rows into a private list in the background and hands them to the UI thread
     * only in onPostExecute, so the shared attendanceList and the views are changed only on the UI
     * thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        private final ArrayList<AttendanceListModel> loadedList = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {


            StaffAttendanceRegisterDbAdapter staffAttendanceRegisterDbAdapter = new StaffAttendanceRegisterDbAdapter(StaffAttendance.this);
            staffAttendanceRegisterDbAdapter.open();
            // Columns are read by position: id, name, batch, class, subject, status.
            Cursor cursor = staffAttendanceRegisterDbAdapter.showAttendanceDetails(selectedDate);
            String batchName = "";
            while (cursor.moveToNext()) {
                // Prefixing "" turns a null column into the text "null" instead of a null
                // reference.
                String staffID = "" + cursor.getString(0);
                String staffName = "" + cursor.getString(1);
                batchName = "" + cursor.getString(2);
                String className = "" + cursor.getString(3);
                String subject = "" + cursor.getString(4);
                String status = "" + cursor.getString(5);
                // A staff member with no stored status for the day comes back as null, which
                // becomes "null" above and is shown here as "Not Set".
                status = status.replace("null", "Not Set");
                loadedList.add(new AttendanceListModel(staffID, staffName, className, batchName, subject, selectedDate, status));
            }
            cursor.close();
            staffAttendanceRegisterDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            LinearLayout ll = findViewById(R.id.studentsAttendanceLayout);

            // Clears the old rows first, because more than one load can finish in turn, for
            // example the ones from onCreate and onResume.
            ll.removeAllViews();
            attendanceList.clear();
            attendanceList.addAll(loadedList);
            if (attendanceList.size() != 0) {

                for (int i = 0; i < attendanceList.size(); i++) {
                    AttendanceListModel attendanceListModel = attendanceList.get(i);
                    addDynamicStudents(attendanceListModel.getStudentID(), attendanceListModel.getStudentName(), attendanceListModel.getBatchName(), attendanceListModel.getClassName(), attendanceListModel.getStatus());
                }
            }


        }

    }

}
