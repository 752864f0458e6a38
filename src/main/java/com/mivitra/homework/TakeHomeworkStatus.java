/*
 * Shows every student returned for one batch and day with a three-way homework status (Not Set,
 * DONE, NOT DONE), and writes each change to the homework register database. The batch id and name
 * come from intent extras. The chosen day is kept twice: in calendar and as a zero-padded
 * year-month-day string in date. The date picker and the previous/next buttons update both, then
 * start LoadData, which reads rows off the UI thread and rebuilds the row views on it. A top
 * segmented group applies one status to all loaded students after confirmation, and the menu opens
 * a PDF report for the batch and day.
 */
package com.mivitra.homework;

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

import com.mivitra.PDF_Reports.DayHomeworkReportPDF;
import com.mivitra.db.HomeworkRegisterDbAdapter;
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

public class TakeHomeworkStatus extends BaseActivity {
    /**
     * Shown by each LoadData when it is constructed and dismissed in its onPostExecute, so the
     * screen stays blocked while rows are reloaded.
     */
    public ProgressDialog mProgress;
    /**
     * Shared scratch value written by every row listener and by the bulk status group; each writer
     * sets it just before using it.
     */
    public String status;
    public Button selectDateButton;
    public ImageButton nextDateButton, previousDateButton;
    public static final String DATEPICKER_TAG = "datepicker";
    public SegmentedGroup statusGroup;
    public String batchId, batchName;
    /**
     * Replaced in onCreate with the current day before any load runs, so this initial literal is
     * never queried.
     */
    public String date = "2018-04-24";
    /**
     * Set only by the date picker; month here is 1-based, unlike the zero-based month that
     * Calendar uses.
     */
    public int year = 0;
    public int month = 0;
    public int day = 0;

    /**
     * Source of truth for previous/next stepping; date is always rebuilt from it after each
     * change.
     */
    public Calendar calendar;//Currently selected date

    /**
     * Lets the inner LoadData task reach the activity's progress dialog.
     */
    public static ProgressDialog getProgressDialog(TakeHomeworkStatus activity) {
        return activity.mProgress;
    }

    // all feed student name arraylist.
    public ArrayList<AttendanceListModel> students = new ArrayList<AttendanceListModel>();

    //Adds view for all the students in the given batch
    public void addDynamicStudents(String studentID, final String studentName, String batchName,
                                   String className, String indx) {
        // Builds one row from custom_student_homework_status and appends it to
        // studentsAttendanceLayout; onPostExecute clears that layout first, so each reload starts
        // with no rows.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.studentsAttendanceLayout);

        final LinearLayout child = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_student_homework_status, null);

        final TextView studentIdTV = (TextView) child.findViewById(R.id.studentIdTV);
        studentIdTV.setText(studentID);

        final TextView studentNameTV = (TextView) child.findViewById(R.id.studentNameTV);
        studentNameTV.setText(studentName);

        TextView batchNameTV = (TextView) child.findViewById(R.id.batchNameTV);
        batchNameTV.setText(batchName);

        TextView classNameTV = (TextView) child.findViewById(R.id.classNameTV);
        classNameTV.setText(className);

        // The info icon opens StudentInfoDialog for the id shown in this row.
        ImageView studentInfoIV= (ImageView) child.findViewById(R.id.studentInfoImageView);
        studentInfoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudentInfoDialog info = new StudentInfoDialog();
                info.showDialog(TakeHomeworkStatus.this, studentIdTV.getText().toString());
            }
        });

        final SegmentedGroup group = (SegmentedGroup) child.findViewById(R.id.segmented2);
        // The radio button is checked and the tint set before the listener is attached, so drawing
        // the saved state does not fire a database write. A status other than the three known
        // strings leaves no button checked and keeps the default tint.
        if(indx.equals("Not Set")){
            group.check(R.id.notSetRB);
            group.setTintColor(getResources().getColor(com.devlomi.record_view.R.color.colorPrimary));
        }else if(indx.equals("DONE")){
            group.check(R.id.doneRB);
            group.setTintColor(getResources().getColor(R.color.main_green));
        }else if(indx.equals("NOT DONE")){
            group.check(R.id.notdoneRB);
            group.setTintColor(getResources().getColor(R.color.main_red));
        }

        // Reset on every row added, so after a reload the shared field reads Not Set until a
        // control is changed.
        status = "Not Set";
        // Each user change is saved at once for this one student, using the day currently in date.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
                if (radioButtonID == R.id.notSetRB) {
                    status = "Not Set";
                    group.setTintColor(getResources().getColor(com.devlomi.record_view.R.color.colorPrimary));
                } else if (radioButtonID == R.id.doneRB) {
                    status = "DONE";
                    group.setTintColor(getResources().getColor(R.color.main_green));
                } else if (radioButtonID == R.id.notdoneRB) {
                    status = "NOT DONE";
                    group.setTintColor(getResources().getColor(R.color.main_red));

                }
                    // The batch name stored is the activity's field from the intent, not the row's
                    // batchName parameter, which shadows it inside this method. insertHomeworkData
                    // also receives the student id, batch id and date alongside the values.
                    HomeworkRegisterDbAdapter db = new HomeworkRegisterDbAdapter(TakeHomeworkStatus.this);
                    db.open();
                    ContentValues values = new ContentValues();
                    values.put("student_id", studentIdTV.getText().toString());
                    values.put("student_name", studentNameTV.getText().toString());
                    values.put("batch_id", batchId);
                    values.put("batch_name", TakeHomeworkStatus.this.batchName);
                    values.put("status", status);
                    values.put("date", date);
                    values.put("time", MyFunctions.getTime());

                    db.insertHomeworkData(values, studentIdTV.getText().toString(), batchId, date);
                    db.close();
            }
        });


        mainLayout.addView(child);
    }

    /**
     * Compares era, year and day of year, so the time of day is ignored. For example, 08:00 and
     * 23:59 on the same calendar day match. A null argument gives false.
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
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_homework);

        // Without these extras batchId and batchName stay null and are passed as such to the
        // query, the writes and the report.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }
        try {
            // getSupportActionBar() may return null when the theme has no action bar; the
            // exception is logged and the screen still opens.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        setTitle("Homework Status");

        // Not cancelable, so the user cannot dismiss it while a load runs.
        mProgress = new ProgressDialog(this);
        String loading_info = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_info);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        selectDateButton = (Button) findViewById(R.id.selectDateBT);
        previousDateButton = (ImageButton) findViewById(R.id.previousDateBT);
        nextDateButton = (ImageButton) findViewById(R.id.nextDateBT);

        // Starts at the current date and time; only the day parts are used for date, and isSameDay
        // compares the day only.
        calendar = Calendar.getInstance();//Get current date from Calendar and TimeZone class
        Calendar.getInstance();

        selectDateButton.setOnClickListener(new View.OnClickListener() {//Select Date
            @Override
            public void onClick(View view) {
                // The picker opens on the day currently held in calendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(TakeHomeworkStatus.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                TakeHomeworkStatus.this.year = year;
                                // DatePicker months are zero-based. monthOfYear 2 becomes month 3
                                // and is padded to "03", so day 5 yields a string ending in
                                // "-03-05".
                                TakeHomeworkStatus.this.month = monthOfYear + 1;
                                TakeHomeworkStatus.this.day = dayOfMonth;

                                TakeHomeworkStatus.this.date = year + "-"
                                        + String.format(Locale.US, "%02d", TakeHomeworkStatus.this.month)
                                        + "-" + String.format(Locale.US, "%02d", dayOfMonth);
                                selectDateButton.setText(MyFunctions.formatDateApp(TakeHomeworkStatus.this.date, getApplicationContext()));

                                // calendar takes the zero-based monthOfYear again, so the
                                // previous/next buttons continue from the picked day.
                                TakeHomeworkStatus.this.calendar.set(TakeHomeworkStatus.this.year,
                                        monthOfYear, TakeHomeworkStatus.this.day);

                                new LoadData().execute();

                            }
                        }, TakeHomeworkStatus.this.calendar.get(Calendar.YEAR),
                        TakeHomeworkStatus.this.calendar.get(Calendar.MONTH),
                        TakeHomeworkStatus.this.calendar.get(Calendar.DAY_OF_MONTH));
                // Block future dates
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                // setMaxDate on the line above stops the picker from choosing a day later than
                // now.
                datePickerDialog.show();
            }
        });

        // Builds the initial date string from today. The US locale keeps the padded digits ASCII
        // whatever the device language.
        this.date = calendar.get(Calendar.YEAR) + "-"
                + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
                + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        selectDateButton.setText(MyFunctions.formatDateApp(TakeHomeworkStatus.this.date, getApplicationContext()));
        nextDateButton.setOnClickListener(new
                                                  View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          // Refuses to step past today. Together with the
                                                          // picker's max date, this keeps calendar from moving
                                                          // into the future through the UI.
                                                          if (isSameDay(calendar, Calendar.getInstance())) {
                                                              Toast.makeText(getApplicationContext(), "Not Allowed", Toast.LENGTH_SHORT).show();
                                                          } else {
                                                              // Calendar.add rolls across month and year ends, so
                                                              // the last day of a month moves to the first of the
                                                              // next.
                                                              calendar.add(Calendar.DATE, 1);
                                                              date = calendar.get(Calendar.YEAR) + "-"
                                                                      + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
                                                                      + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                                                              selectDateButton.setText(MyFunctions.formatDateApp(date, getApplicationContext()));
                                                              new LoadData().execute();
                                                          }
                                                      }
                                                  }
        );
        previousDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No lower bound: the user can step back indefinitely, one day per tap.
                calendar.add(Calendar.DATE, -1);

                date = calendar.get(Calendar.YEAR) + "-"
                        + String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
                        + "-" + String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                selectDateButton.setText(MyFunctions.formatDateApp(date, getApplicationContext()));

                new LoadData().execute();

            }
        });

        // This group reuses the same radio ids as the per-row groups; a selection sets status and
        // then asks for confirmation before writing anything.
        statusGroup = (SegmentedGroup) findViewById(R.id.segmented_all);
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
                if (radioButtonID == R.id.notSetRB) {
                    status = "Not Set";
                } else if (radioButtonID == R.id.doneRB) {
                    status = "DONE";
                } else if (radioButtonID == R.id.notdoneRB) {
                    status = "NOT DONE";
                }
                // Choosing No in the dialog writes nothing, but this group stays on the selected
                // button.
                setStatusToALL(status);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.take_homework_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow, enabled in onCreate, simply closes the screen.
                finish();
                return true;
            case R.id.report:
                try {
                    DayHomeworkReportPDF daypdf = new DayHomeworkReportPDF(TakeHomeworkStatus.this);
                    // Builds the report for the current batch and the day held in date; if the
                    // returned file does not exist, the item does nothing visible.
                    File createFile = daypdf.createReport(this.batchName, this.batchId, this.date);
                    if (createFile.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        Uri fileUri = null;
                        if (Build.VERSION.SDK_INT >= 24) {
                            fileUri = FileProvider.getUriForFile(this, "com.mivitra.tuitionclassmanagementsystem.provider", createFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            fileUri = Uri.fromFile(createFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(fileUri, "application/pdf");
                        // If no app can view PDFs, a toast is shown instead of the screen
                        // crashing.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(TakeHomeworkStatus.this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the rows for batchId and date, then redraws them. It must be constructed on the UI
     * thread because its constructor shows the progress dialog.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        public LoadData() {
            getProgressDialog(TakeHomeworkStatus.this).show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Clearing happens on the worker thread while the UI may still read students, for
            // example in setStatusToALL. The list is refilled from scratch on every run.
            students.clear();
            HomeworkRegisterDbAdapter db = new HomeworkRegisterDbAdapter(TakeHomeworkStatus.this);
            String studentID, studentName, batchName, className, batchID, status;
            db.open();
            // Columns are read by position as student id, name, batch name, class name, batch id
            // and status, so the query's column order must match.
            Cursor cursor = db.showHomeworkDetails(batchId, date);
            while (cursor.moveToNext()) {
                // Concatenating with an empty string turns a null column into the text "null"
                // instead of null.
                studentID = "" + cursor.getString(0);
                studentName = "" + cursor.getString(1);
                batchName = "" + cursor.getString(2);
                className = "" + cursor.getString(3);
                batchID = "" + cursor.getString(4);
                status = "" + cursor.getString(5);
                status = status.replace("null", "Not Set");
                students.add(new AttendanceListModel(studentID, studentName, className, batchName,
                        batchID, date, status));
            }
            cursor.close();
            db.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.studentsAttendanceLayout);
            mainLayout.removeAllViews();
            // With an empty result the layout is left empty and only the progress dialog is
            // dismissed.
            if (students.size() != 0) {
                for (int i = 0; i < students.size(); i++) {
                    AttendanceListModel singleStudent = students.get(i);
                    addDynamicStudents(singleStudent.getStudentID(), singleStudent.getStudentName(), singleStudent.getBatchName(),
                            singleStudent.getClassName(), singleStudent.getStatus());

                }
            }
            // Dismissed only here; if doInBackground throws, onPostExecute is not called and the
            // dialog remains.
            getProgressDialog(TakeHomeworkStatus.this).dismiss();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load happens here rather than in onCreate, and it runs again each time the
        // screen returns to the foreground, picking up changes made elsewhere.
        new LoadData().execute();

    }

    /**
     * After confirmation, writes status st for every student in the most recently loaded list, for
     * the current batchId and date. It opens and closes the adapter once per student, then reloads
     * so each row redraws with the new value.
     */
    public void setStatusToALL(final String st) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TakeHomeworkStatus.this);
        builder.setCancelable(false);
        builder.setTitle("Set to all");
        builder.setMessage("Do you really want to set status " + st + " to all students of selected batch");
        builder.setPositiveButton(getResources().getString(R.string.yes_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < students.size(); i++) {
                            AttendanceListModel singleStudent = students.get(i);
                            HomeworkRegisterDbAdapter db = new HomeworkRegisterDbAdapter(TakeHomeworkStatus.this);
                            db.open();
                            ContentValues values = new ContentValues();
                            values.put("student_id", singleStudent.getStudentID());
                            values.put("student_name", singleStudent.getStudentName());
                            values.put("batch_id", batchId);
                            values.put("batch_name", batchName);
                            values.put("status", st);
                            values.put("date", date);
                            values.put("time", MyFunctions.getTime());

                            db.insertHomeworkData(values, singleStudent.getStudentID(), batchId, date);
                            db.close();
                        }
                        new LoadData().execute();

                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.no_button),
                new DialogInterface.OnClickListener() {
                    // No only closes the dialog; nothing is written.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
