/*
 * Shows the active students of one batch as tappable rows. Tapping a row builds an attendance PDF
 * for that student over a chosen date range and opens it in an external viewer. onCreate reads the
 * batch from the launching intent and seeds the range to one month back through today. It then
 * wires date pickers that rewrite fromDate and toDate, and starts LoadData. LoadData fills the
 * shared students list and its onPostExecute rebuilds the rows through addDynamicStudents. Each
 * row's click reads fromDate and toDate at tap time, so a range picked after the list loads still
 * applies.
 */
package com.mivitra.GiantReports;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mivitra.PDF_Reports.AttendanceReportPDF;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StudentAttendanceData extends BaseActivity
{
    public EditText dateFromInput;
    public EditText dateToInput;

    /**
     * These calendars only hold where each date picker opens; every pick writes the chosen day
     * back so reopening starts on it.
     */
    public Calendar fromCalendar;
    public Calendar toCalendar;

    public ArrayList<BroadcastMessageListModel> students;
    public WhatsAppMessage whatsAppMessage;

    /**
     * Range bounds as zero-padded year-month-day strings; these strings, not the calendars, are
     * what the report receives.
     */
    public String fromDate = "";
    public String toDate = "";
    public String batchId;
    public String batchName;
    public LinearLayout listLayout;
    public boolean sendingToAll = false;
    public int currentIndex = 0;

    public StudentAttendanceData()
    {
        super();
        students = new ArrayList<BroadcastMessageListModel>();
    }

    /**
     * Inflates one row, fills it with the id, name and mobile number, and appends it to the
     * broadcastSmsLayout container, so the order of calls sets the row order on screen.
     */
    public void addDynamicStudents(final String id, final String name, final String mobileNumber, String subject)
    {


        final LinearLayout subLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
        LinearLayout student_custom_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_performance_student_list, null);

        final TextView idView = (TextView) student_custom_layout.findViewById(R.id.idTV);
        idView.setText(id);

        final TextView nameView = (TextView) student_custom_layout.findViewById(R.id.studentNameTV);
        nameView.setText(name);

        TextView subjectView = (TextView) student_custom_layout.findViewById(R.id.mobileNumberTV);
        subjectView.setText(mobileNumber);


        student_custom_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    File f = null;

                    // The report is built on the main thread inside the click, from the id and
                    // name held in this row's own text views; a FileNotFoundException or
                    // DocumentException ends in the toast below and nothing is opened.
                    f = new AttendanceReportPDF(StudentAttendanceData.this).createReport(nameView.getText().toString(), idView.getText().toString(),fromDate,toDate);

                    Uri uri;
                    // If the returned file does not exist, the tap ends here with no message.
                    if (f.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(StudentAttendanceData.this,
                                    "com.mivitra.tuitionclassmanagementsystem.provider",
                                    f);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(f);
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The PDF MIME type lets the system pick a viewer; with none installed
                        // startActivity throws ActivityNotFoundException, which becomes the long
                        // toast.
                        intent.setDataAndType(uri, "application/pdf");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(StudentAttendanceData.this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(StudentAttendanceData.this, "Unable to generate PDF", Toast.LENGTH_SHORT).show();
                } catch (DocumentException e) {
                    e.printStackTrace();
                    Toast.makeText(StudentAttendanceData.this, "Unable to generate PDF", Toast.LENGTH_SHORT).show();
                }

            }
        });



        subLayout.addView(student_custom_layout);
    }

    /**
     * Loads every active student of batchId into students. The query runs in doInBackground and
     * the views are touched only in onPostExecute, which runs on the main thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        public Boolean doInBackground(Void... arg0)
        {
            // Clearing first makes a repeated load replace the list instead of appending
            // duplicates.
            students.clear();
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(StudentAttendanceData.this);
            studentDetailsDbAdapter.open();
            Cursor cursor = studentDetailsDbAdapter.fetchAllActiveStudentBatchId(batchId);
            while(cursor.moveToNext())
            {
                // Prefixing "" turns a null column value into the text "null" rather than a null
                // reference, so the model never receives null here.
                String id 			= ""+cursor.getString(cursor.getColumnIndex("student_id"));
                String name 		= ""+cursor.getString(cursor.getColumnIndex("student_name"));
                String className 	= ""+cursor.getString(cursor.getColumnIndex("student_class_subject"));
                String number		= ""+cursor.getString(cursor.getColumnIndex("student_mobile"));
                String batch		= ""+cursor.getString(cursor.getColumnIndex("student_batch_name"));
                students.add(new BroadcastMessageListModel(id, name, number, className, batch));
            }
            cursor.close();
            studentDetailsDbAdapter.close();

            return true;
        }

        /**
         * After completing background task this method will be called
         */
        @Override
        public void onPostExecute(Boolean unused)
        {
            LinearLayout subLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
            // Removing the old rows before re-adding keeps the screen matching students exactly;
            // with no students the container is simply left empty.
            subLayout.removeAllViews();

            if(students.size() != 0)
            {
                for(int i = 0; i < students.size(); i++)
                {
                    BroadcastMessageListModel student = students.get(i);
                    addDynamicStudents(student.getStudentID(), student.getStudentName(), student.getStudentNumber(), student.getClassName());
                }
            }
        }
    };

    /**
     * Here we initialize all view
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_student_list);

        Bundle extras = getIntent().getExtras();
        // Without extras, batchId stays null and that null is what LoadData passes to the query.
        if(extras != null)
        {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }

        setTitle("Attendance Report");
        whatsAppMessage = new WhatsAppMessage(this);
        listLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        try
        {
            // getSupportActionBar returns null when the theme has no action bar; catching the
            // resulting exception lets onCreate continue without the Up arrow.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException exception)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");

        }

        dateFromInput = (EditText) findViewById(R.id.dateFromEditText);
        dateToInput = (EditText) findViewById(R.id.dateToEditText);

        fromCalendar = Calendar.getInstance();
        // One month back from now; Calendar pins the day, so from the 31st it lands on the last
        // day of a shorter previous month.
        fromCalendar.add(Calendar.MONTH, -1);
        // MONTH is zero-based, hence the +1; %02d pads, so month index 2 and day 5 give "-03-05",
        // and Locale.US keeps ASCII digits on any device locale.
        fromDate = fromCalendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", (fromCalendar.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US, "%02d", fromCalendar.get(Calendar.DAY_OF_MONTH));
        // The field shows formatDateApp's display form while fromDate keeps the raw string used
        // for the report.
        dateFromInput.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));

        dateFromInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(StudentAttendanceData.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker also reports a zero-based month, padded and shifted the same
                        // way as the initial value.
                        fromDate = year + "-" + String.format(Locale.US, "%02d", (month + 1)) + "-" + String.format(Locale.US, "%02d", dayOfMonth);
                        dateFromInput.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
                        // Writing the pick back makes the next dialog open on it rather than on
                        // the original default.
                        fromCalendar.set(year, month, dayOfMonth);
                    }
                }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toCalendar = Calendar.getInstance();
        // The end of the range defaults to today, built with the same padding rules as fromDate.
        toDate = toCalendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", (toCalendar.get(Calendar.MONTH) + 1)) + "-" + String.format(Locale.US, "%02d", toCalendar.get(Calendar.DAY_OF_MONTH));
        dateToInput.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));

        dateToInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(StudentAttendanceData.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        toDate = year + "-" + String.format(Locale.US, "%02d", (month + 1)) + "-" + String.format(Locale.US, "%02d", dayOfMonth);
                        dateToInput.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
                        toCalendar.set(year, month, dayOfMonth);
                    }
                }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Started last, after batchId has been read, because doInBackground queries with it.
        new LoadData().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes this screen and returns to the one that launched it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
