/*
 * Shows every student's result for one exam, identified by batch id, topic and date passed as
 * intent extras, and lets the user search, edit, delete and send those results. Each onResume runs
 * LoadData in the background, which refills the shared studentExamsList from ExamRegisterDbAdapter
 * and puts a fresh adapter on the list. Tapping a row opens a per-student menu through
 * OptionSelection. The action bar menu offers bulk WhatsApp or SMS sends over the loaded list,
 * deletion of the whole exam, and PDF export or sharing. The extras must be present before the
 * first resume, because every query and report uses them.
 */
package com.mivitra.Exams;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.AllStudentsExamsReportPDF;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.StudentExamsListModel;
import com.mivitra.list_View_Adapter.StudentExamsListViewAdapter;
import com.mivitra.student_management.AddStudentDetail;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;
import com.mivitra.util.WhatsAppMessage;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is its own row-click listener, so every tap on the list goes through onItemClick.
 */
public class StudentExamsAllList extends BaseActivity implements AdapterView.OnItemClickListener {
    public final static String                      TAG              = "StudentExamsAllList";
    /**
     * Shared backing list: LoadData clears and refills it, the adapter displays it, and SmsSend
     * and WhatsAppSend walk it, so bulk sends cover whatever the last load returned.
     */
    public ArrayList<StudentExamsListModel> studentExamsList = new ArrayList<>();
    /**
     * Replaced by a new instance after each load; the search listener reads this field on every
     * keystroke, so it always filters the adapter currently attached.
     */
    public StudentExamsListViewAdapter examsAdapter;
    public SharedPreferences prefs;
    public WhatsAppMessage whatsAppMessage;
    public SmsUtils smsUtils;
    public ProgressDialog          mProgress;

    public String examTopic;
    public String batchName;
    public String batchId;
    public String examDate;
    /**
     * Never read from the extras: LoadData overwrites it with each row's exam_max_marks, so after
     * a load it holds the last row's value, and it is null until the first load ends. The PDF
     * export passes it on.
     */
    public String maxMarks;
    public ListView studentsListView;
    /**
     * Used by both the add-student button and the Edit Exam option; onActivityResult ignores
     * results, and the list is refreshed by onResume instead.
     */
    public final int requestCode = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_students_exams_list);
        // Without extras, batchId, examTopic and examDate stay null and LoadData queries with
        // nulls.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
            examTopic = extras.getString("EXAM_TOPIC");
            examDate = extras.getString("EXAM_DATE");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        whatsAppMessage = new WhatsAppMessage(this);
        setTitle(examTopic);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudentExamsAllList.this, AddStudentDetail.class);
                startActivityForResult(intent, requestCode);
            }
        });
        // The listener is set and then the button is hidden, so AddStudentDetail can only be
        // launched from here if visibility is changed again.
        fab.setVisibility(View.GONE);

        // Same preferences file that SmsSend and SENDSMS read templates, the gateway switch and
        // the SMS balance from.
        prefs = getSharedPreferences("TuitionClassManagementSystem",
                MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        String loadingTitle = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadingTitle);
        String loadingMessage = getResources().getString(R.string.please_wait);
        mProgress.setMessage(loadingMessage);
        mProgress.setCancelable(false);

        // getSupportActionBar can return null when no action bar is set; the catch logs instead of
        // crashing.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        studentsListView = (ListView) findViewById(R.id.studentsListview);

        // Starts with an empty list so the view and the search filter exist before the first
        // background load ends.
        examsAdapter = new StudentExamsListViewAdapter(this, studentExamsList);
        studentsListView.setAdapter(examsAdapter);
        studentsListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.student_exams_list_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; returning false leaves the SearchView's default
                // handling in place.
                examsAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send_sms:
                sendSmsButton();
                return true;
            case R.id.delete_exam:
                // Asks for confirmation before removing the whole exam for this batch, topic and
                // date.
                DeleteAll().show();
                return true;
            case R.id.export_pdf:
                try {
                    AllStudentsExamsReportPDF examsReportPDF;
                    examsReportPDF = new AllStudentsExamsReportPDF(this);
                    // The report receives maxMarks from the last load, so it is null if no load
                    // has finished.
                    File file = examsReportPDF.createReport(batchName, batchId,
                            examTopic, examDate, maxMarks);
                    // The viewer opens only when the file exists; otherwise nothing is shown to
                    // the user.
                    if (file.exists()) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(this, "com.mivitra.tuitionclassmanagementsystem.provider", file);
                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent2.setDataAndType(uri, "application/pdf");
                        try {
                            startActivity(intent2);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(StudentExamsAllList.this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.share_pdf:
                try {
                    File file;
                    AllStudentsExamsReportPDF examsReportPDF;
                    examsReportPDF = new AllStudentsExamsReportPDF(this);
                    file = examsReportPDF.createReport(batchName, batchId,
                            examTopic, examDate, maxMarks);
                    // The URI is built before the existence check, but the chooser opens only if
                    // the file exists.
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(this, "com.mivitra.tuitionclassmanagementsystem.provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    if (file.exists()) {
                        intentShareFile.setType("application/pdf");
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                        intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                                "Exams Report");
                        intentShareFile.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                        startActivity(Intent.createChooser(intentShareFile, "Share File"));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first start and on every return, including after EditTestData, which keeps the
        // list current after edits.
        new LoadData().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ids come from the tapped row's views, not from studentExamsList by position, so they
        // stay correct when the search filter has reordered or hidden rows.
        TextView StudentId = (TextView) view.findViewById(R.id.studentIdTV);
        TextView StudentName = (TextView) view.findViewById(R.id.studentNameTV);
        TextView ExamId = (TextView) view.findViewById(R.id.examIDTV);
        OptionSelection(StudentId.getText().toString(),
                StudentName.getText().toString(),
                ExamId.getText().toString());

    }

    public void OptionSelection(final String StudentId, final String StudentName,
                                final String ExamId) {
        // Each label's index is the which value the switch below relies on; reorder both together.
        final String options[] = {"Edit Exam", "Delete Exam", "WhatsApp Results", "SMS Results", "Cancel"};

        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
        alertBuilder.setTitle("Select an option");
        alertBuilder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(StudentExamsAllList.this, EditTestData.class);
                                intent.putExtra("EXAM_ID", ExamId);
                                startActivityForResult(intent, requestCode);
                                break;
                            case 1:
                                // Removes only this one exam record, and only after confirmation.
                                AskOption(ExamId).show();
                                break;
                            case 2:
                                whatsAppMessage.SingleExamsData(StudentId, StudentName,
                                        ExamId);
                                break;
                            case 3:
                                whatsAppMessage.SingleExamsDataSMS(StudentId, StudentName,
                                        ExamId);
                                break;
                            case 4:
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        alertBuilder.show();

    }

    private AlertDialog AskOption(final String ExamId) {

        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(
                StudentExamsAllList.this)

                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExamRegisterDbAdapter examsDB = new ExamRegisterDbAdapter(StudentExamsAllList.this);
                        examsDB.open();
                        examsDB.deleteData(ExamId);
                        examsDB.close();
                        // Reloads so the deleted row disappears from the list.
                        new LoadData().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<StudentExamsListModel> rows = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... arg0) {
            // Rows are gathered apart and copied into the shared list on the main thread.
            ExamRegisterDbAdapter examsDB = new ExamRegisterDbAdapter(StudentExamsAllList.this);
            examsDB.open();
            String studentId, studentName, examResult, examTopic, remarks, examID, dateExam;
            // The outer examTopic must be qualified because the local examTopic declared above
            // shadows it; the local holds each row's topic.
            Cursor cursor = examsDB.fetchAllExamsDetails(batchId, StudentExamsAllList.this.examTopic, examDate);
            while (cursor.moveToNext()) {
                examID = cursor.getString(cursor.getColumnIndex("exam_id"));
                studentId = cursor.getString(cursor.getColumnIndex("student_id"));
                studentName = cursor.getString(cursor.getColumnIndex("student_name"));
                examTopic = cursor.getString(cursor.getColumnIndex("exam_topic"));
                examResult = cursor.getString(cursor.getColumnIndex("exam_marks"));
                // Writes the activity field, not a local, so the last row's maximum is kept for
                // the PDF export.
                maxMarks = cursor.getString(cursor.getColumnIndex("exam_max_marks"));
                remarks = cursor.getString(cursor.getColumnIndex("exam_remarks"));
                dateExam = cursor.getString(cursor.getColumnIndex("exam_date"));
                // Constructor order is remarks, maxMarks, marks, date, topic, id, which differs
                // from the order the columns are read in.
                rows.add(new StudentExamsListModel(studentId, studentName,
                        remarks, maxMarks, examResult, dateExam, examTopic, examID));
            }
            cursor.close();
            examsDB.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Cleared first, so repeated resumes or deletes don't duplicate rows.
            studentExamsList.clear();
            studentExamsList.addAll(rows);
            studentExamsList.size();
            studentsListView.requestLayout();
            // Builds a new adapter over the same list and reattaches it instead of notifying the
            // old one, then invalidates the views so they redraw.
            examsAdapter = new StudentExamsListViewAdapter(StudentExamsAllList.this, studentExamsList);
            studentsListView.setAdapter(examsAdapter);
            studentsListView.invalidateViews();
        }
    }

    private AlertDialog DeleteAll() {

        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(
                StudentExamsAllList.this)
                .setTitle("Do you want to Delete")
                .setMessage("This will delete whole exam")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExamRegisterDbAdapter examsDB = new ExamRegisterDbAdapter(StudentExamsAllList.this);
                        examsDB.open();
                        // The three-key delete removes every student's record for this exam;
                        // RESULT_OK lets the caller refresh, and the screen closes because nothing
                        // is left to show.
                        examsDB.deleteData(batchId, examTopic, examDate);
                        examsDB.close();
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }
        )
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    private class SENDSMS extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... arg0) {
            // The balance is stored as a string, defaulting to "0"; at zero or below the task
            // returns without contacting the gateway.
            int SMS_Balance = Integer.parseInt(prefs.getString("user_sms_balance", "0"));
            if (SMS_Balance <= 0) {
                return "SMS Balance Low";
            }
            try {
                SendSMS smsObj = new SendSMS(getApplicationContext());
                String response = smsObj.sendCampaign(arg0[0], arg0[1]);
                JSONObject obj = new JSONObject(response.toString());
                String resp = obj.getString("message");
                String status = obj.getString("status");
                // On success the sent count is subtracted: a balance of "20" with
                // total-messages-sent "3" is saved as "17". commit writes synchronously, which is
                // acceptable on this background thread.
                if (status.equals("success")) {
                    SMS_Balance = SMS_Balance - Integer.parseInt(obj.getString("total-messages-sent"));

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("user_sms_balance", SMS_Balance + "");
                    editor.commit();
                }

                // The gateway's message is returned, while any failure, such as a missing key or
                // unparsable JSON, becomes "Error"; onPostExecute shows the result either way.
                return obj.getString("message");
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        public void onPostExecute(String result) {
            Toast.makeText(StudentExamsAllList.this, result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the mobile from the last matching row, or "" when the student has no record.
     */
    public String StudentInfo(String Student_id) {
        String StudentMob = "";
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(getApplicationContext());
        studentDetailsDbAdapter.open();
        Cursor cursor = studentDetailsDbAdapter.showStudentDetails(Student_id);
        while (cursor.moveToNext()) {
            StudentMob = cursor.getString(cursor.getColumnIndex("student_mobile"));
        }
        cursor.close();
        studentDetailsDbAdapter.close();
        return StudentMob;
    }

    public void SmsSend() {
        // With the gateway switch off, messages go out as device SMS, which needs permission;
        // without it the method returns before sending anything. With the switch on, smsUtils is
        // never created here because only the gateway path runs.
        if(!prefs.getBoolean("exam_data_sms_enable",false)) {
            smsUtils = new SmsUtils(this);
            if (!smsUtils.checkPermission()) {
                return;
            }
        }
        for (int i = 0; i < studentExamsList.size(); i++) {
            StudentExamsListModel exam = studentExamsList.get(i);
            // The template is read for every student; the default places each placeholder on its
            // own line.
            String template = prefs.getString("exam_data_sms","[ACADEMY_NAME]\nStudent " +
                    "Name : [STUDENT_NAME]([BATCH_NAME])\nTopic : [EXAM_TOPIC]\nResult : " +
                    "[MARKS]/[MAX_MARKS] on [DATE]");

            // Worked example: marks "45" and max "50" turn "[MARKS]/[MAX_MARKS]" into "45/50".
            // "[MARKS]" cannot match inside "[MAX_MARKS]", so the replace order is harmless.
            // "[REMARKS]" only has an effect in a custom template.
            String res = template.replace("[STUDENT_NAME]", exam.getStudentName())
                    .replace("[ACADEMY_NAME]", prefs.getString("user_academy_name", ""))
                    .replace("[DATE]", MyFunctions.formatDateApp(exam.getDate(),getApplicationContext()))
                    .replace("[BATCH_NAME]", batchName)
                    .replace("[EXAM_TOPIC]", exam.getExamTopic())
                    .replace("[MARKS]", exam.getObtainedMarks())
                    .replace("[MAX_MARKS]", exam.getMaxMarks())
                    .replace("[REMARKS]", exam.getStudentRemarks());
            // The gateway path starts one SENDSMS task per student. execute() runs them in turn on
            // AsyncTask's serial executor, so each task reads the balance the previous one saved.
            if(prefs.getBoolean("exam_data_sms_enable",false))
                new SENDSMS().execute(StudentInfo(exam.getStudentID()).toString(), res);
            else
                smsUtils.sendDirectSMS(StudentInfo(exam.getStudentID()),res);
        }
    }

    public void WhatsAppSend() {
        // Sends one message per loaded row, whatever the search filter currently shows.
        for (int i = 0; i < studentExamsList.size(); i++) {
            StudentExamsListModel exam = studentExamsList.get(i);
            whatsAppMessage.SingleExamsData(exam.getStudentID(), exam.getStudentName(),
                    exam.getExamID());
        }
    }

    public void sendSmsButton() {
        // Icon 0 means no drawable is drawn. The array order gives the item index that the switch
        // below uses.
        AddFees.Item[] options = {
                new AddFees.Item("WhatsApp",0),
                new AddFees.Item("Message", 0),
                new AddFees.Item("Cancel", 0),
        };

        ArrayAdapter<AddFees.Item> adapter = new ArrayAdapter<AddFees.Item>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setCompoundDrawablesWithIntrinsicBounds(options[position].icon, 0, 0, 0);
                // Converts 5dp to pixels, rounding to nearest: density 2.0 gives 10.5, truncated
                // to 10; density 1.5 gives 8.0, which is 8.
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                textView.setCompoundDrawablePadding(dp5);
                return view;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 2 (Cancel) matches no case, so tapping it only closes the dialog.
                switch (item) {
                    case 0:
                        WhatsAppSend();
                        break;
                    case 1:
                        SmsSend();
                        break;
                }
            }
        }).show();
    }
}
