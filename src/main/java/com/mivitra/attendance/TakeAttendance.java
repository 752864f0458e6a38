/*
 * Records each student's attendance status for one batch on a chosen day, one database write per
 * change. The batch comes from intent extras. The day is held in calendar and mirrored as the
 * selectedDate text, and the date button, the previous/next arrows and the picker all move both,
 * then rerun LoadData. LoadData reads the batch's students with their saved status for that date
 * and rebuilds one row per student through addDynamicStudents. Each row's segmented control writes
 * its student's new status at once. The top segmented group can also apply one status to every
 * loaded student after a confirmation. Menu items hand the batch and date to the barcode, SMS and
 * PDF report features.
 */
package com.mivitra.attendance;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mivitra.PDF_Reports.DayAttendanceReportPDF;
import com.mivitra.attendance.barcode.BarcodeScanner;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.list_View_Adapter.AttendanceListModel;
import com.mivitra.student_management.StudentInfoDialog;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.DocumentException;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TakeAttendance extends BaseActivity {

    public String batchId;
    public String batchName;
    public Button selectDateButton;
    public ImageButton nextDateButton;
    public ImageButton previousDateButton;
    public SegmentedGroup allStatusGroup;

    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Day being edited, as zero-padded year-month-day text. onCreate overwrites the initial value
     * with today before any load, and every query and write uses it.
     */
    public String selectedDate = "2018-04-24";
    /**
     * These year, month and day fields are set only by the date picker, and month here is 1-based,
     * unlike Calendar.MONTH.
     */
    public int year = 0;
    public int month = 0;
    public int day = 0;

    public ArrayList<AttendanceListModel> students = new ArrayList<AttendanceListModel>();
    /**
     * Single source for day arithmetic. The arrows add or subtract days on it and then rebuild
     * selectedDate from it.
     */
    public Calendar calendar;
    public ProgressDialog mProgress;
    /**
     * Last chosen status, shared by every row listener and the all-students group. Each listener
     * assigns it just before using it.
     */
    public String status;

    /**
     * Inflates one student row, shows its saved status, and wires its control so each change is
     * written straight to the register for the current batch and date.
     */
    public void addDynamicStudents(String studentID, String name, String bName, String cName, String statusSet) {

        final LinearLayout lnr = (LinearLayout) findViewById(R.id.studentsAttendanceLayout);

        // Inflated with no parent, so the row's own layout parameters are not applied until
        // addView below attaches it.
        LinearLayout ll = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.custom_student_attendance,
                        null);

        final TextView studentIdView = (TextView) ll.findViewById(R.id.studentIdTV);
        studentIdView.setText(studentID);
        final TextView studentNameView = (TextView) ll.findViewById(R.id.studentNameTV);
        studentNameView.setText(name);



        TextView batchNameView = (TextView) ll.findViewById(R.id.batchNameTV);
        batchNameView.setText(bName);

        TextView className = (TextView) ll.findViewById(R.id.classNameTV);
        className.setText(cName);

        ImageView imgView = (ImageView) ll.findViewById(R.id.studentInfoImageView);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the row's text view at click time, which holds the studentID
                // passed in.
                new StudentInfoDialog().showDialog(TakeAttendance.this,studentIdView.getText().toString());
            }
        });

        final SegmentedGroup segmentedGroup = (SegmentedGroup) ll.findViewById(R.id.segmented2);

        // The saved status is checked before the listener is attached, so drawing a row never
        // triggers a database write.
        if(statusSet.equals("Not Set")){
            segmentedGroup.check(R.id.notSetRB);
            segmentedGroup.setTintColor(getResources().getColor(com.devlomi.record_view.R.color.colorPrimary));
        }else if(statusSet.equals("Present")){
            segmentedGroup.check(R.id.presentRB);
            segmentedGroup.setTintColor(getResources().getColor(R.color.main_green));
        }else if(statusSet.equals("Absent")){
            segmentedGroup.check(R.id.absentRB);
            segmentedGroup.setTintColor(getResources().getColor(R.color.main_red));
        }else if(statusSet.equals("Leave")){
            segmentedGroup.check(R.id.leaveRB);
            segmentedGroup.setTintColor(getResources().getColor(R.color.main_orange));
        }else {
            segmentedGroup.check(R.id.holidayRB);
            segmentedGroup.setTintColor(getResources().getColor(R.color.main_purple));
        }

        status="Not Set";

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Example: tapping Absent gives checkedId absentRB, which sets status to "Absent",
                // tints the group red, and writes that row for this student and date.
                if (checkedId == R.id.notSetRB) {
                    status = "Not Set";
                    segmentedGroup.setTintColor(getResources().getColor(com.devlomi.record_view.R.color.colorPrimary));
                } else if (checkedId == R.id.presentRB) {
                    status = "Present";
                    segmentedGroup.setTintColor(getResources().getColor(R.color.main_green));
                } else if (checkedId == R.id.absentRB) {
                    status = "Absent";
                    segmentedGroup.setTintColor(getResources().getColor(R.color.main_red));
                }else if (checkedId == R.id.leaveRB) {
                    status = "Leave";
                    segmentedGroup.setTintColor(getResources().getColor(R.color.main_orange));
                }else if (checkedId == R.id.holidayRB) {
                    status = "Holiday";
                    segmentedGroup.setTintColor(getResources().getColor(R.color.main_purple));
                }


                // A database connection is opened and closed for each tap, so every change is
                // saved as soon as it is made.
                AttendanceRegisterDbAdapter db = new AttendanceRegisterDbAdapter(TakeAttendance.this);
                db.open();
                ContentValues values = new ContentValues();
                values.put("student_id", studentIdView.getText().toString());
                values.put("student_name", studentNameView.getText().toString());
                values.put("batch_id", batchId);
                values.put("batch_name", batchName);
                values.put("status", status);
                values.put("date", selectedDate);
                values.put("time",MyFunctions.getTime());
                // Student id, batch id and date are passed separately from the values, as the key
                // for this student's record on this day.
                db.insertAttendanceData(values,studentIdView.getText().toString(),batchId,selectedDate);
                db.close();
            }
        });

        lnr.addView(ll);
    }

    /**
     * True when both calendars fall on the same calendar day; a null on either side counts as a
     * different day.
     */
    public boolean isSameDay(Calendar date1, Calendar date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // Era, year and day-of-year together pin one day regardless of time of day. Year alone
        // would match a whole year, and day-of-year alone would match the same day in other years.
        return (date1.get(Calendar.ERA) == date2.get(Calendar.ERA) &&
                date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_attendance);


        // Without extras, batchId and batchName stay null and are passed that way to the query and
        // writes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }

        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        setTitle("Take Attendance");
        mProgress = new ProgressDialog(this);
        String myMessage = getResources().getString(R.string.loading_info);
        mProgress.setTitle(myMessage);
        myMessage = getResources().getString(R.string.please_wait);
        mProgress.setMessage(myMessage);
        // Not cancelable, so the loading dialog stays up until LoadData's onPostExecute dismisses
        // it.
        mProgress.setCancelable(false);

        selectDateButton = (Button) findViewById(R.id.selectDateBT);
        previousDateButton = (ImageButton) findViewById(R.id.previousDateBT);
        nextDateButton = (ImageButton) findViewById(R.id.nextDateBT);

        // Starts at the current moment, which makes today the first day loaded.
        calendar = Calendar.getInstance();
        Calendar.getInstance();
        selectDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(TakeAttendance.this, new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        TakeAttendance.this.year = year;
                        // DatePicker months are 0-based; the field stores the 1-based month for
                        // display text.
                        TakeAttendance.this.month = month+1;
                        TakeAttendance.this.day = day;

                        // Example: day 5 of month index 2 gives month 3 and text ending "-03-05",
                        // thanks to the %02d padding.
                        selectedDate = year+"-"+ String.format(Locale.US, "%02d", TakeAttendance.this.month)  +"-"+String.format(Locale.US, "%02d", day);
                        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate,getApplicationContext()));

                        // Uses the picker's raw 0-based month, because Calendar.set expects it;
                        // passing the 1-based field would land a month late.
                        calendar.set(TakeAttendance.this.year,month, TakeAttendance.this.day);

                        new LoadData().execute();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The picker offers no day after today.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

        // Builds today's text from calendar, adding 1 to the 0-based month so it matches the
        // format the picker produces.
        selectedDate = calendar.get(Calendar.YEAR)+"-"+String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH)+1)+"-"+String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate,getApplicationContext()));

        nextDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                {
                    // Next is refused once calendar is already today, so the arrows never move
                    // past the current day.
                    if (isSameDay(calendar, Calendar.getInstance())) {
                        Toast.makeText(getApplicationContext(),
                                "Not Allowed", Toast.LENGTH_SHORT).show();
                    } else {

                        // Calendar.add carries into month and year, so the last day of a month
                        // steps to day 1 of the next.
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        selectedDate = calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                        selectDateButton.setText(MyFunctions.formatDateApp(selectedDate, getApplicationContext()));
                        new LoadData().execute();
                    }
                }
            }
        });

        previousDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back has no lower limit. Each step reloads the rows for that earlier day.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                selectedDate = calendar.get(Calendar.YEAR)+"-"+String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH)+1)+"-"+String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                selectDateButton.setText(MyFunctions.formatDateApp(selectedDate,getApplicationContext()));
                new LoadData().execute();
            }
        });

        allStatusGroup = (SegmentedGroup) findViewById(R.id.segmented_all);
        // Maps the chosen button to a status name and asks before applying it to every loaded
        // student.
        allStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.notSetRB) {
                    status = "Not Set";
                } else if (checkedId == R.id.presentRB) {
                    status = "Present";
                } else if (checkedId == R.id.absentRB) {
                    status = "Absent";
                }else if (checkedId == R.id.leaveRB) {
                    status = "Leave";
                }else if (checkedId == R.id.holidayRB) {
                    status = "Holiday";
                }

                // Nothing is written until the user confirms in the dialog.
                setStatusToALL(status);
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.take_attendance_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // The scanner receives the batch and the current selectedDate, so scans apply to the
            // day shown here.
            case R.id.barcode:
                Intent barcodeIntent = new Intent(this, BarcodeScanner.class);
                barcodeIntent.putExtra("BATCH_ID", batchId);
                barcodeIntent.putExtra("BATCH_NAME", batchName);
                barcodeIntent.putExtra("SELECTED_DATE", selectedDate);
                startActivity(barcodeIntent);
                return true;
            case R.id.sendSms:

                                    // Passes the same batch and day, so the messages concern the
                                    // attendance currently on screen.
                                    Intent msmIntent = new Intent(this, AttendanceSmsSend.class);
                                    msmIntent.putExtra("BATCH_ID",batchId);
                                    msmIntent.putExtra("BATCH_NAME", batchName);
                                    msmIntent.putExtra("SELECTED_DATE", selectedDate);
                                    startActivity(msmIntent);

                                    return true;

            // Builds a PDF report for this batch and day and opens it in a PDF viewer.
            case R.id.report:

                try {
                    DayAttendanceReportPDF attendanceReport = new DayAttendanceReportPDF(this);
                    String bid = selectedDate;
                    String subject = batchName;
                    // Arguments are the batch name, the batch id and the selected date, in that
                    // order.
                    File pdfFile = attendanceReport.createReport(subject, batchId, bid);
                    if(pdfFile.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String authority = "com.mivitra.tuitionclassmanagementsystem.provider";
                            uri = FileProvider.getUriForFile(this, authority, pdfFile);


                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {

                            uri = Uri.fromFile(pdfFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/pdf");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(TakeAttendance.this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Report could not be created", Toast.LENGTH_SHORT).show();
                } catch (DocumentException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Report could not be created", Toast.LENGTH_SHORT).show();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        new LoadData().execute();
    }

    /**
     * Reloads the rows for the current batch and selectedDate. The query runs on a worker thread,
     * and the rows are rebuilt on the UI thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        /**
         * The constructor runs where the task is created, which is always the UI thread here, so
         * the progress dialog appears before the query starts.
         */
        public LoadData(){
            mProgress.show();
        }
        @Override
        public Boolean doInBackground(Void... uri) {
            // Cleared first so each load replaces the list instead of appending to it.
            students.clear();

            AttendanceRegisterDbAdapter db = new AttendanceRegisterDbAdapter(TakeAttendance.this);
            db.open();
            Cursor cursor = db.showAttendanceDetails(batchId, selectedDate);
            while(cursor.moveToNext()){
                // Prefixing "" turns a null column into the text "null" rather than a null
                // reference.
                String studentId = ""+cursor.getString(0);
                String studentName =  ""+cursor.getString(1);
                String className =  ""+cursor.getString(2);
                String batchName =  ""+cursor.getString(3);
                String time =  ""+cursor.getString(4);
                // A student with no record for the date has a null status column. That becomes
                // "null" and then "Not Set".
                String statusSet =  (""+cursor.getString(5)).replace("null", "Not Set");
                // Columns are read as id, name, class, batch, time and status, and the model takes
                // batch before class, so the two are swapped to match.
                students.add(new AttendanceListModel(studentId,studentName,batchName,className,time,selectedDate,statusSet));
            }
            cursor.close();
            db.close();
            return true;
        }

        @Override


        public void onPostExecute(Boolean aBoolean) {

            final LinearLayout lnr = (LinearLayout) findViewById(R.id.studentsAttendanceLayout);
            // Old rows are removed before the new ones are added, so changing the day never stacks
            // two days' rows.
            lnr.removeAllViews();

            if(students.size()!=0){

                for(int i=0;i<students.size();i++){
                    AttendanceListModel attendanceListModel =students.get(i);

                    addDynamicStudents(attendanceListModel.getStudentID(), attendanceListModel.getStudentName(), attendanceListModel.getBatchName(), attendanceListModel.getClassName(), attendanceListModel.getStatus());

                }
            }
            // Dismissed only here, after the rows are built; an empty batch still dismisses it.
            mProgress.dismiss();
        }
    }


    /**
     * Asks for confirmation, then writes the given status for every student currently loaded and
     * reloads.
     */
    public void setStatusToALL(final String status) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Set to all");
        builder.setMessage("Do you really want to set status "+status+" to all students of selected batch");

        builder.setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Works over the students list from the last load, so only rows already shown are
                // changed.
                for(int i = 0 ; i < students.size() ; i++ ){

                    AttendanceListModel attendanceListModel = students.get(i);
                    AttendanceRegisterDbAdapter db = new AttendanceRegisterDbAdapter(TakeAttendance.this);
                    db.open();
                    ContentValues values = new ContentValues();
                    values.put("student_id", attendanceListModel.getStudentID());
                    values.put("student_name", attendanceListModel.getStudentName());
                    values.put("batch_id", batchId);
                    values.put("batch_name", batchName);
                    values.put("status", status);
                    values.put("date", selectedDate);
                    values.put("time", MyFunctions.getTime());
                    db.insertAttendanceData(values, attendanceListModel.getStudentID(), batchId, selectedDate);
                    db.close();
                }
                // Reloads so every row's control shows the newly saved status.
                new LoadData().execute();
            }
        });

        // Declining writes nothing, and the top group keeps the button that was tapped.
        builder.setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //does nothing
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
