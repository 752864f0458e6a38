/*
 * Records one exam result for a single student, passed in through the launching intent, and
 * optionally sends that result as a text message. onCreate reads the student and batch from the
 * extras, then StudentInfo looks up the mobile number and batch name in the student table.
 * saveButton validates the form and copies it into fields, AskOption asks whether to message, and
 * InsertData saves the record, then either sends through the SENDSMS background task or opens the
 * device's messaging app, and finally closes the screen with a success result.
 */
package com.mivitra.Exams;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AddTestData extends BaseActivity {

    public EditText topicEditText, dateEditText, maxMarksEditText, marksEditText, remarksEditText;

    /**
     * Filled from three places: the intent extras, StudentInfo, and saveButton just before the
     * dialog; InsertData and SENDSMS read only these fields.
     */
    public String topic, examDate, maxMarks, marks, remarks, studentId, mobileNumber, studentName, batchId, batchName;

    public Calendar calendar;
    public int selectedYear = 0, selectedMonth = 0, selectedDay = 0;

    /**
     * Holds the message template, the route flag, the academy name and the message balance.
     */
    public SharedPreferences preferences;

    /**
     * Either answer saves the record; only the sms flag passed to InsertData differs.
     */
    private AlertDialog AskOption() {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(AddTestData.this)
                .setTitle("Alert")
                .setMessage("Do you want to send marks message")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                InsertData(true);
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        InsertData(false);
                        dialog.dismiss();
                    }
                }).create();
        return myQuittingDialogBox;
    }

    /**
     * The record is written before any message is attempted, so a failed send never prevents the
     * save.
     */
    public void InsertData(boolean sms) {

        ExamRegisterDbAdapter studExamDb = new ExamRegisterDbAdapter(this);
        studExamDb.open();

        ContentValues studExamData = new ContentValues();
        studExamData.put("student_id", studentId);
        studExamData.put("student_name", studentName);
        studExamData.put("batch_id", batchId);
        studExamData.put("batch_name", batchName);
        studExamData.put("exam_topic", topic);
        studExamData.put("exam_date", examDate);
        studExamData.put("exam_max_marks", maxMarks);
        studExamData.put("exam_marks", marks);
        studExamData.put("exam_remarks", remarks);
        studExamData.put("added_datetime", MyFunctions.getDateTime());
        studExamDb.insertExamData(studExamData);

        studExamDb.close();
        if (sms) {
            boolean smsDisable = preferences.getBoolean("exam_data_sms_enable", false);
            // True sends through SENDSMS, which builds its own message; false opens a messaging
            // app prefilled with the text for the user to send.
            if (smsDisable) {
                SENDSMS sendsms = new SENDSMS();
                sendsms.execute();
            } else {
                // The template is filled with the same placeholders SENDSMS uses, including
                // [REMARKS] if the template has it.
                String message = preferences.getString("exam_data_sms", "[ACADEMY_NAME]\nStudent Name : [STUDENT_NAME]([BATCH_NAME])\nTopic : [EXAM_TOPIC]\nResult : [MARKS]/[MAX_MARKS] on [DATE]")
                        .replace("[STUDENT_NAME]", studentName)
                        .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))
                        .replace("[DATE]", dateEditText.getText().toString())
                        .replace("[BATCH_NAME]", batchName)
                        .replace("[EXAM_TOPIC]", topic)
                        .replace("[MARKS]", marks)
                        .replace("[MAX_MARKS]", maxMarks)
                        .replace("[REMARKS]", remarks);

                // ACTION_SENDTO with an "smsto:" URI limits handlers to messaging apps; "sms_body"
                // carries the prefilled text.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + mobileNumber));
                intent.putExtra("sms_body", message);
                // When no app can handle the intent, a toast says so and saving still completes.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No SMS app found to send the message", Toast.LENGTH_LONG).show();
                }
            }
        }
        Toast.makeText(this, "Exam Data Added Successfully", Toast.LENGTH_LONG).show();
        // -1 is Activity.RESULT_OK, telling the caller that the exam was added.
        setResult(-1, getIntent());
        finish();
    }

    /**
     * Replaces batchName and mobileNumber with the stored values; if several rows come back the
     * last one wins, and with none both keep their prior values.
     */
    public void StudentInfo(String idNumber) {
        StudentDetailsDbAdapter studentDb = new StudentDetailsDbAdapter(getApplication());
        studentDb.open();
        Cursor cursor = studentDb.showStudentDetails(idNumber);

        while (cursor.moveToNext()) {
            batchName = cursor.getString(cursor.getColumnIndex("student_batch_name"));
            mobileNumber = cursor.getString(cursor.getColumnIndex("student_mobile"));
        }
        cursor.close();
        studentDb.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_test_data);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            studentId = bundle.getString("STUDENT_ID");
            studentName = bundle.getString("STUDENT_NAME");
            batchId = bundle.getString("BATCH_ID");
            batchName = bundle.getString("BATCH_NAME");
        }

        // Runs right after the extras are read, so the batch name from the database replaces the
        // one passed in.
        StudentInfo(studentId);

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        topicEditText = (EditText) findViewById(R.id.testTopicET);
        dateEditText = (EditText) findViewById(R.id.testDateET);
        maxMarksEditText = (EditText) findViewById(R.id.testMaxMarksET);
        marksEditText = (EditText) findViewById(R.id.testMarksET);
        remarksEditText = (EditText) findViewById(R.id.testRemarksET);

        // Starts at today's date and is moved on each pick so the dialog reopens on the chosen
        // date.
        calendar = Calendar.getInstance();
        dateEditText.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        new DatePickerDialog(AddTestData.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Example: day 5 with monthOfYear 2 stores selectedMonth 3 and an
                                // examDate ending "-03-05"; the calendar keeps the zero-based 2.
                                selectedYear = year;
                                selectedMonth = monthOfYear + 1;
                                selectedDay = dayOfMonth;

                                //Joining pieces and parts to display desired date string
                                examDate = selectedYear + "-" + String.format(Locale.US, "%02d", selectedMonth) + "-" + String.format(Locale.US, "%02d", selectedDay);

                                dateEditText.setText(MyFunctions.formatDateApp(examDate, getApplicationContext()));

                                //Setting current date to date picker for next time
                                calendar.set(selectedYear, monthOfYear, selectedDay);
                            }

                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                }
        );
    }

    /**
     * Adds no menu items of its own and returns the base class result.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks topic, date, maximum marks and marks in that order; remarks may be empty.
     */
    public void saveButton(View view) {
        if (topicEditText.getText().toString().equals("")) {
            topicEditText.setError(getResources().getString(R.string.test_topic_name_error));
            topicEditText.requestFocus();
        } else if (dateEditText.getText().toString().equals("")) {
            dateEditText.setError(getResources().getString(R.string.test_date_error));
            dateEditText.requestFocus();
        } else if (maxMarksEditText.getText().toString().equals("")) {
            maxMarksEditText.setError(getResources().getString(R.string.test_max_marks_error));
            maxMarksEditText.requestFocus();
        } else if (marksEditText.getText().toString().equals("")) {
            marksEditText.setError(getResources().getString(R.string.test_marks_error));
            marksEditText.requestFocus();
        } else {
            // These copies must be taken before the dialog, since InsertData and SENDSMS read the
            // fields and not the text boxes.
            topic = topicEditText.getText().toString();
            maxMarks = maxMarksEditText.getText().toString();
            marks = marksEditText.getText().toString();
            remarks = remarksEditText.getText().toString();

            AskOption().show();
        }
    }

    /**
     * Called with no parameters; it builds the message from the activity's fields, sends it to
     * mobileNumber and returns a status text for the toast.
     */
    private class SENDSMS extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {

            int a, b;
            String res;
            String msg = "";

            // At zero or below the request is skipped and "SMS Balance Low" is reported.
            int sms_balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));

            if (sms_balance > 0)
            {
                try
                {
                    // Built here in the background task, reading dateEditText off the main thread,
                    // rather than passed in from InsertData.
                    String message = preferences.getString("exam_data_sms", "[ACADEMY_NAME]\nStudent Name : [STUDENT_NAME]([BATCH_NAME])\nTopic : [EXAM_TOPIC]\nResult : [MARKS]/[MAX_MARKS] on [DATE]")
                            .replace("[STUDENT_NAME]", studentName)
                            .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))
                            .replace("[DATE]", dateEditText.getText().toString())
                            .replace("[BATCH_NAME]", batchName)
                            .replace("[EXAM_TOPIC]", topic)
                            .replace("[MARKS]", marks)
                            .replace("[MAX_MARKS]", maxMarks)
                            .replace("[REMARKS]", remarks);
                    SendSMS sms = new SendSMS(getApplicationContext());
                    res = sms.sendCampaign(mobileNumber, message);
                    JSONObject json = new JSONObject(res.toString());
                    msg = json.getString("message");
                    // On success the sent count is subtracted, for example a balance of 10 minus 1
                    // sent stores 9.
                    if (json.getString("status").equals("success")) {
                        a = Integer.parseInt(json.getString("total-messages-sent"));
                        b = sms_balance - a;

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user_sms_balance", "" + b);
                        editor.commit();
                    }
                    msg = json.getString("message");

                }
                catch(Exception e)
                {
                    // Any failure in sending or parsing the response reports "Error".
                    msg ="Error";
                }
            }
            else
            {
                msg = "SMS Balance Low";
            }
            return msg;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onPostExecute(String result) {
            // Duration 1 equals Toast.LENGTH_LONG; the application context lets the toast show
            // after the activity has finished.
            Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();

        }

    }
}
