/*
 * Lets the user enter one exam's topic, date and maximum marks, then record marks and remarks for
 * every active student of a batch in one screen, optionally texting each student the result.
 * onCreate reads the batch from the launching intent and starts LoadData, which queries the
 * students off the main thread and then builds one input row per student through
 * addDynamicStudents. sendSmsButton validates the header fields and copies them into fields before
 * AskOption asks whether to send messages. InsertData then walks the rows, writes one exam record
 * per filled row, sends messages when asked, and closes the screen with a success result.
 */
package com.mivitra.Exams;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AddExamsAll extends BaseActivity {

    public EditText topicEditText, dateEditText, maxMarksEditText;

    public LinearLayout studentsLayout;

    /**
     * Stored as zero-padded year-month-day for the database; set only by the date picker, while
     * dateEditText holds the display form.
     */
    public String examDate;

    public String topic, maxMarks, batchId, batchName;

    /**
     * Filled by LoadData on a background thread and read by its onPostExecute on the main thread
     * to build the rows.
     */
    public ArrayList<BroadcastMessageListModel> studentList = new ArrayList<BroadcastMessageListModel>();

    public Calendar calendar;
    /**
     * selectedMonth is one-based for the stored string, unlike the zero-based month Calendar and
     * DatePicker use.
     */
    public int selectedYear = 0, selectedMonth = 0, selectedDay = 0;

    /**
     * Created inside InsertData only when the "exam_data_sms_enable" preference is false and
     * messages were requested.
     */
    public SmsUtils smsUtils;

    public SharedPreferences preferences;

    /**
     * Both answers save the data; the choice only decides whether InsertData also sends messages.
     */
    private AlertDialog AskOption() {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(AddExamsAll.this)
                .setTitle("Alert")
                .setMessage("Do you want to send marks message")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InsertData(true);
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InsertData(false);
                        dialog.dismiss();
                    }
                }).create();
        return myQuittingDialogBox;
    }

    /**
     * Reads each student row back from studentsLayout by view ID, so every child must be a row
     * inflated by addDynamicStudents.
     */
    public void InsertData(boolean sms) {
        boolean smsDisable = preferences.getBoolean("exam_data_sms_enable", false);
        // With the preference off and messages requested, the missing permission aborts the whole
        // save, so nothing is written and the screen stays open.
        if (!smsDisable && sms) {
            smsUtils = new SmsUtils(this);
            if (!smsUtils.checkPermission()) {
                return;
            }
        }

        ExamRegisterDbAdapter studExamDb = new ExamRegisterDbAdapter(this);
        studExamDb.open();

        // Rows are visited in layout order, which matches studentList order from LoadData.
        for (int i = 0; i < studentsLayout.getChildCount(); i++) {
            LinearLayout customView = (LinearLayout) studentsLayout.getChildAt(i);

            TextView idTV = customView.findViewById(R.id.idTV);
            TextView studentNameTV = customView.findViewById(R.id.studentNameTV);
            EditText obtainedMarksET = customView.findViewById(R.id.obtainedMarksET);
            EditText remarksET = customView.findViewById(R.id.remarksET);
            TextView mobileNumberTV = customView.findViewById(R.id.mobileNumberTV);
            // A row with empty marks is skipped entirely, with no record and no message; rows
            // marked absent hold the text "Absent" and are therefore saved and messaged.
            if (!obtainedMarksET.getText().toString().equals("")) {
                if (sms) {
                    // Placeholders are substituted in a saved template, or the default one; a
                    // placeholder missing from the template is simply left out, and [REMARKS] only
                    // appears if the user's template contains it.
                    String message = preferences.getString("exam_data_sms", "[ACADEMY_NAME]\nStudent Name : [STUDENT_NAME]([BATCH_NAME])\nTopic : [EXAM_TOPIC]\nResult : [MARKS]/[MAX_MARKS] on [DATE]")
                            .replace("[STUDENT_NAME]", studentNameTV.getText().toString())
                            .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))
                            .replace("[DATE]", dateEditText.getText().toString())
                            .replace("[BATCH_NAME]", batchName)
                            .replace("[EXAM_TOPIC]", topic)
                            .replace("[MARKS]", obtainedMarksET.getText().toString())
                            .replace("[MAX_MARKS]", maxMarks)
                            .replace("[REMARKS]", remarksET.getText().toString());
                    // The preference selects the route: true sends through the SENDSMS background
                    // task, false sends directly through the SmsUtils instance created above.
                    if (preferences.getBoolean("exam_data_sms_enable", false)) {
                        SENDSMS sendsms = new SENDSMS();
                        sendsms.execute(mobileNumberTV.getText().toString(), message);
                    } else {
                        smsUtils.sendDirectSMS(mobileNumberTV.getText().toString(), message);
                    }
                }
                // Every row shares the header values captured in sendSmsButton and examDate; only
                // the ID, name, marks and remarks come from the row.
                ContentValues studExamData = new ContentValues();
                studExamData.put("student_id", idTV.getText().toString());
                studExamData.put("student_name", studentNameTV.getText().toString());
                studExamData.put("batch_id", batchId);
                studExamData.put("batch_name", batchName);
                studExamData.put("exam_topic", topic);
                studExamData.put("exam_date", examDate);
                studExamData.put("exam_max_marks", maxMarks);
                studExamData.put("exam_marks", obtainedMarksET.getText().toString());
                studExamData.put("exam_remarks", remarksET.getText().toString());
                studExamData.put("added_datetime", MyFunctions.getDateTime());
                studExamDb.insertExamData(studExamData);
            }
        }

        studExamDb.close();

        Toast.makeText(this, "Exam Data Added Successfully", Toast.LENGTH_LONG).show();
        // -1 is Activity.RESULT_OK, telling the caller that data was added.
        setResult(-1, getIntent());
        finish();
    }

    /**
     * The batch argument is not applied to the row; only the ID, name and mobile are written into
     * its views.
     */
    public void addDynamicStudents(String id, String name, String mobile, String batch){
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.allExamsLayout);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent so the row is attached explicitly by addView at the end.
        final LinearLayout customView = (LinearLayout) layoutInflater.inflate(R.layout.custom_all_test, null);

        TextView idTV = (TextView) customView.findViewById(R.id.idTV);
        idTV.setText(id);
        TextView studentNameTV = (TextView) customView.findViewById(R.id.studentNameTV);
        studentNameTV.setText(name);
        TextView mobileNumberTV = (TextView) customView.findViewById(R.id.mobileNumberTV);
        mobileNumberTV.setText(mobile);

        final EditText obtainedMarksET = customView.findViewById(R.id.obtainedMarksET);
        final EditText remarksET = customView.findViewById(R.id.remarksET);

        final SegmentedGroup segmentedGroup = customView.findViewById(R.id.segmented2);
        // Present clears and enables the inputs; Absent fills both with "Absent" and locks them,
        // so InsertData stores that text as the marks.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.presentRB) {
                    obtainedMarksET.setText("");
                    remarksET.setText("");
                    obtainedMarksET.setEnabled(true);
                    remarksET.setEnabled(true);
                    segmentedGroup.setTintColor(getResources().getColor(R.color.main_green));
                } else if (checkedId == R.id.absentRB) {
                    obtainedMarksET.setText("Absent");
                    remarksET.setText("Absent");
                    obtainedMarksET.setEnabled(false);
                    remarksET.setEnabled(false);
                    segmentedGroup.setTintColor(getResources().getColor(R.color.main_red));
                }
            }
        });
        // Rows are appended, so LoadData clears the container first to avoid duplicates when it
        // runs again.
        linearLayout.addView(customView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exams_all);

        // Missing extras leave batchId and batchName null, which then flow into the student query
        // and the saved records.
        Bundle bundle = getIntent().getExtras();
        if(null!=bundle){
            batchId = bundle.getString("BATCH_ID");
            batchName = bundle.getString("BATCH_NAME");
        }

        // The same preferences file holds the message template, the send route flag, the academy
        // name and the remaining message balance.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        setTitle("Add Exams Data");

        studentsLayout = (LinearLayout) findViewById(R.id.allExamsLayout);

        try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }
        catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        topicEditText = (EditText) findViewById(R.id.testTopicET);
        dateEditText = (EditText) findViewById(R.id.testDateET);
        maxMarksEditText = (EditText) findViewById(R.id.testMaxMarksET);

        // Starts at today's date; each pick moves it, so the next dialog opens on the last chosen
        // date.
        calendar = Calendar.getInstance();
        dateEditText.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        new DatePickerDialog(AddExamsAll.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Example: picking day 5 with monthOfYear 2 gives selectedMonth 3
                                // and examDate ending "-03-05", while the calendar keeps the
                                // zero-based 2.
                                selectedYear = year;
                                selectedMonth = monthOfYear + 1;
                                selectedDay = dayOfMonth;

                                //Joining pieces and parts to display desired date string
                                examDate = selectedYear + "-" + String.format(Locale.US, "%02d", selectedMonth) + "-" + String.format(Locale.US, "%02d", selectedDay);

                                // The field shows the app's formatted date, which is also what the
                                // [DATE] placeholder in messages receives.
                                dateEditText.setText(MyFunctions.formatDateApp(examDate, getApplicationContext()));

                                //Setting current date to date picker for next time
                                calendar.set(selectedYear, monthOfYear, selectedDay);
                            }

                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                }
        );

        // The rows appear only after this task completes; until then the list area stays empty.
        LoadData loadData = new LoadData();
        loadData.execute();

    }

    /**
     * Database work runs in doInBackground and view building in onPostExecute, which runs on the
     * main thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // Cleared first so a repeated run does not append the same students twice.
            studentList.clear();
            StudentDetailsDbAdapter studentDb = new StudentDetailsDbAdapter(AddExamsAll.this);
            studentDb.open();

            Cursor cursor = studentDb.fetchAllActiveStudentBatchId(batchId);
            while (cursor.moveToNext()) {
                // Prefixing with "" turns each column into a String; a null column becomes the
                // text "null".
                String studentId = "" + cursor.getString(cursor.getColumnIndex("student_id"));
                String studentName = "" + cursor.getString(cursor.getColumnIndex("student_name"));
                String studentClasssSubject = "" + cursor.getString(cursor.getColumnIndex("student_class_subject"));
                String studentNumber = "" + cursor.getString(cursor.getColumnIndex("student_mobile"));
                String studentBatchName = "" + cursor.getString(cursor.getColumnIndex("student_batch_name"));

                studentList.add(new BroadcastMessageListModel(studentId, studentName, studentNumber, studentClasssSubject, studentBatchName));
            }

            cursor.close();
            studentDb.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            LinearLayout allExamsLayout = (LinearLayout) findViewById(R.id.allExamsLayout);
            // Removes any existing rows before adding one per loaded student; an empty result
            // leaves the area empty.
            allExamsLayout.removeAllViews();
            if (studentList.size() != 0) {
                for (int i = 0; i < studentList.size(); i++) {
                    BroadcastMessageListModel bmListModel = studentList.get(i);

                    // getClassName is passed as the batch argument.
                    addDynamicStudents(bmListModel.getStudentID(), bmListModel.getStudentName(), bmListModel.getStudentNumber(), bmListModel.getClassName());
                }

            }
        }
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
     * Checks topic, date and maximum marks in that order and flags only the first empty one,
     * giving it focus.
     */
    public void sendSmsButton(View view){

        if(topicEditText.getText().toString().equals("")){
            topicEditText.setError(getResources().getString(R.string.test_topic_name_error));
            topicEditText.requestFocus();
        }else if(dateEditText.getText().toString().equals("")){
            dateEditText.setError(getResources().getString(R.string.test_date_error));
            dateEditText.requestFocus();
        }else if(maxMarksEditText.getText().toString().equals("")){
            maxMarksEditText.setError(getResources().getString(R.string.test_max_marks_error));
            maxMarksEditText.requestFocus();
        }else{
            // Copied here because InsertData reads these fields rather than the text boxes; the
            // date is already held in examDate.
            topic = topicEditText.getText().toString();
            maxMarks = maxMarksEditText.getText().toString();
            AskOption().show();
        }
    }


    /**
     * Sends one message through SendSMS.sendCampaign and deducts the sent count from the locally
     * stored balance; params are the mobile number and the message text.
     */
    private class SENDSMS extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {

            int a, b;
            String res;
            String msg = "";

            // The balance is stored as a string; at zero or below no request is made.
            int sms_balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));

            if (sms_balance > 0)
            {

                try{

                    SendSMS sms2 = new SendSMS(getApplicationContext());
                    res = sms2.sendCampaign(params[0], params[1]);
                    JSONObject json = new JSONObject(res.toString());
                    msg = json.getString("message");
                    // Example: a balance of 100 and "total-messages-sent" of 1 stores 99; a
                    // non-success status leaves the balance unchanged.
                    if(json.getString("status").equals("success"))
                    {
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
                    // Any failure in the request or JSON parsing yields "Error" instead of a
                    // message from the response.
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

        /**
         * Shows the result message; the application context lets the toast show after the screen
         * has finished.
         */
        @Override
        public void onPostExecute(String result) {
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }

    }

}
