/*
 * Lists the students of one batch whose attendance for a chosen date matches a filter, and sends
 * each ticked student a message built from a stored template. The message goes by WhatsApp, by SMS
 * straight from the device, or through a paid gateway whose balance is tracked in shared
 * preferences. onCreate reads the batch and date from the intent and starts LoadData. LoadData
 * queries the database in the background, then rebuilds attendanceList and one inflated row per
 * entry on the main thread. Each row's idTV holds that entry's index in attendanceList, which is
 * how every sender maps a ticked checkbox back to its student. The "attendance_sms_enable"
 * preference chooses between the gateway tasks and SmsUtils.
 */
package com.mivitra.attendance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.AttendanceListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds screen state in public fields that the inner tasks and listeners read directly, so all of
 * them must run after onCreate has set preferences and studentsLayout.
 */
public class AttendanceSmsSend extends BaseActivity {
    /**
     * Replaced only in LoadData.onPostExecute, where row i is built from entry i; the list and the
     * rows must always be rebuilt together or the row indices would point at the wrong students.
     */
    public ArrayList<AttendanceListModel> attendanceList = new ArrayList<>();
    public LinearLayout studentsLayout;
    public String batchId,batchName;
    /**
     * Used until onCreate replaces it from the SELECTED_DATE extra; if extras exist but lack that
     * key, Bundle.getString gives null.
     */
    public String selectedDate = "2018-04-24";
    public CheckBox selectionCheckBox;
    public RadioGroup radioAttendanceGroup;
    /**
     * Starts on the "all" filter; LoadData reads it on its background thread to choose which
     * statuses to keep.
     */
    public int selectedRadioId = R.id.radioButtonAll;
    public ProgressDialog progressDialog;
    public SharedPreferences preferences;

    /**
     * For each ticked row, fills the template and fires a separate WhatsApp view intent, so
     * several ticked students open the chat app several times in a row.
     */
    public void WhatsAppSend() {
        for (int i = 0; i < studentsLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) studentsLayout.getChildAt(i);
            CheckBox sendSmsCB = (CheckBox) layout.findViewById(R.id.sendSmsCB);
            if (sendSmsCB.isChecked()) {
                try {
                    // Waits 100 ms before each ticked row, on whatever thread called this method.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TextView idValue = (TextView) layout.findViewById(R.id.idTV);
                String idTV = idValue.getText().toString();
                // The row's idTV text is an index into attendanceList set by onPostExecute, not a
                // database id.
                int id = Integer.parseInt(idTV);
                final AttendanceListModel a = attendanceList.get(id);
                // String.replace changes every occurrence and leaves the text unchanged when a
                // placeholder is absent; for example, name A, batch B and status Absent turn the
                // default into "Student : A(B) is Absent on <academy> Date : <formatted date>".
                String smsTemplate = preferences.getString("attendance_sms", "Student : [STUDENT_NAME]([BATCH_NAME]) is [STATUS] on [ACADEMY_NAME] Date : [DATE]");
                smsTemplate = smsTemplate.replace("[STUDENT_NAME]", a.getStudentName());
                smsTemplate = smsTemplate.replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""));
                smsTemplate = smsTemplate.replace("[STATUS]", a.getStatus());
                // batchName must be non-null here, since String.replace throws on a null
                // replacement.
                smsTemplate = smsTemplate.replace("[BATCH_NAME]", batchName);
                smsTemplate = smsTemplate.replace("[DATE]", MyFunctions.formatDateApp(selectedDate, getApplicationContext()));
                try {
                    PackageManager packageManager = getPackageManager();
                    Intent i2 = new Intent(Intent.ACTION_VIEW);

                    // The number is inserted exactly as stored, while only the message text is
                    // URL-encoded as UTF-8, so spaces become '+'.
                    String url = "https://api.whatsapp.com/send?phone=" + a.getStudentNumber() + "&text=" + URLEncoder.encode(smsTemplate, "UTF-8");
                    // The "whatsapp" preference lets a different package receive the intent; the
                    // default is the standard package.
                    i2.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                    i2.setData(Uri.parse(url));
                    // resolveActivity returns null when no activity in that package handles the
                    // view intent; the catch below shows the same toast for encoding or launch
                    // failures.
                    if (i2.resolveActivity(packageManager) != null) {
                        startActivity(i2);
                    } else {
                        Toast.makeText(getApplicationContext(), "WhatsApp not installed or you check app settings", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp not installed or you check app settings", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Inflates one row and appends it; id must be the entry's position in attendanceList as a
     * decimal string, because the long-press handler parses it back.
     */
    public void addDynamicStudents(String id, final String studentName, final String studentNumber, String className, String status) {
        LinearLayout absentSmsLayout = (LinearLayout) findViewById(R.id.absentSmsLayout);
        LayoutInflater studentsInflator = getLayoutInflater();
        LinearLayout studentsLinearLayout = (LinearLayout) studentsInflator.inflate(R.layout.custom_abest_sms, null);
        final TextView idValue = (TextView) studentsLinearLayout.findViewById(R.id.idTV);
        idValue.setText(id);
        TextView studentNameValue = (TextView) studentsLinearLayout.findViewById(R.id.studentNameTV);
        studentNameValue.setText(studentName);
        TextView studentNumberValue = (TextView) studentsLinearLayout.findViewById(R.id.mobileNumberTV);
        studentNumberValue.setText(studentNumber);
        TextView classNameValue = (TextView) studentsLinearLayout.findViewById(R.id.classNameTV);
        classNameValue.setText(className);
        final CheckBox sendSmsCB = (CheckBox) studentsLinearLayout.findViewById(R.id.sendSmsCB);
        final ImageButton sendSms = (ImageButton) studentsLinearLayout.findViewById(R.id.sendSmsIMB);
        // A plain tap only shows a hint; the message is sent on long press.
        sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Long Press To Send SMS", Toast.LENGTH_SHORT).show();
            }
        });

        sendSms.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the index from this row's own idTV, captured as final, so each listener
                // always resolves the student of its own row.
                String idTV = idValue.getText().toString();
                int id = Integer.parseInt(idTV);
                final AttendanceListModel a = attendanceList.get(id);
                String smsTemplate = preferences.getString("attendance_sms", "Student : [STUDENT_NAME]([BATCH_NAME]) is [STATUS] on [ACADEMY_NAME] Date : [DATE]");
                smsTemplate = smsTemplate.replace("[STUDENT_NAME]", a.getStudentName());
                smsTemplate = smsTemplate.replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""));
                smsTemplate = smsTemplate.replace("[STATUS]", a.getStatus());
                smsTemplate = smsTemplate.replace("[BATCH_NAME]", batchName);
                smsTemplate = smsTemplate.replace("[DATE]", MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                // With the gateway enabled, SENDSMSSINGLE sends in the background and the tick is
                // cleared at once, before any result; its onPostExecute shows nothing. Otherwise
                // the device sends directly, but only when SmsUtils reports the permission
                // granted.
                if (preferences.getBoolean("attendance_sms_enable", false)) {
                    new SENDSMSSINGLE().execute(a.getStudentNumber(),smsTemplate);
                    sendSmsCB.setChecked(false);
                } else {
                    SmsUtils smsUtils = new SmsUtils(AttendanceSmsSend.this);
                    if (smsUtils.checkPermission()) {
                        smsUtils.sendDirectSMS(a.getStudentNumber(), smsTemplate);
                        sendSmsCB.setChecked(false);
                        Toast.makeText(getApplicationContext(), "SMS Sent To "+a.getStudentName(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning true consumes the long press, so the tap listener's hint toast does
                // not also appear.
                return true;
            }
        });
        // absentSmsLayout is the same container as studentsLayout, so child order matches list
        // order.
        absentSmsLayout.addView(studentsLinearLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abest_sms_send);
        // Without extras, batchId and batchName stay null and selectedDate keeps its field
        // default.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
            selectedDate = extras.getString("SELECTED_DATE");
        }

        setTitle("Attendance SMS");
        // Every template, academy name, balance and switch read on this screen comes from this
        // preferences file.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        studentsLayout = (LinearLayout) findViewById(R.id.absentSmsLayout);
        // getSupportActionBar returns null when the theme has no action bar; the up button is then
        // skipped and only logged.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        selectionCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);
        radioAttendanceGroup = (RadioGroup) findViewById(R.id.radioAttendanceGroup);
        // The header checkbox forces every row's tick to its own new state; it does not track
        // later changes to single rows.
        selectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox c = (CheckBox) view;
                if (c.isChecked()) {
                    for (int i = 0; i < studentsLayout.getChildCount(); i++) {
                        LinearLayout layout = (LinearLayout) studentsLayout.getChildAt(i);
                        CheckBox sendSmsCB = (CheckBox) layout.findViewById(R.id.sendSmsCB);
                        sendSmsCB.setChecked(true);
                    }
                } else {
                    for (int i = 0; i < studentsLayout.getChildCount(); i++) {
                        LinearLayout layout = (LinearLayout) studentsLayout.getChildAt(i);
                        CheckBox sendSmsCB = (CheckBox) layout.findViewById(R.id.sendSmsCB);
                        sendSmsCB.setChecked(false);
                    }
                }
            }
        });
        radioAttendanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the filter reloads the list, which rebuilds every row and so drops all
                // current ticks.
                selectedRadioId = checkedId;
                new LoadData().execute();
            }
        });
        new LoadData().execute();
    }

    /**
     * Select and deselect walk the same rows that the senders read; sendSMSAll goes straight to
     * device or gateway SMS, without the WhatsApp choice.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.deSelectAll:
                for (int i = 0; i < studentsLayout.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) studentsLayout.getChildAt(i);
                    CheckBox sendSmsCB = (CheckBox) layout.findViewById(R.id.sendSmsCB);
                    sendSmsCB.setChecked(false);
                }
                return true;
            case R.id.selectAll:
                for (int i = 0; i < studentsLayout.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) studentsLayout.getChildAt(i);
                    CheckBox sendSmsCB = (CheckBox) layout.findViewById(R.id.sendSmsCB);
                    sendSmsCB.setChecked(true);
                }
                return true;
            case R.id.sendSMSAll:
                sendSMS();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the filtered list on a background thread into its own loadedList, then swaps it into
     * attendanceList on the main thread, so the list the rows index into is changed only on the UI
     * thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean>
    {
        private final ArrayList<AttendanceListModel> loadedList = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... params)
        {
            loadedList.clear();
            AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(AttendanceSmsSend.this);
            attendanceRegisterDbAdapter.open();
            // The cursor columns are taken by position: 0 id, 1 name, 2 class, 3 number, 4
            // admission date, 5 status.
            Cursor c = attendanceRegisterDbAdapter.showAttendanceDetails(batchId, selectedDate);
            while (c.moveToNext()) {
                // Concatenating with "" turns a null column into the text "null" instead of a null
                // reference.
                String studentId = "" + c.getString(0);
                String studentName = "" + c.getString(1);
                String className = "" + c.getString(2);
                String studentNumber = "" + c.getString(3);
                String admissionDate = "" + c.getString(4);
                // A student with no status reads as "null", which becomes "Not Set"; no filter
                // below accepts that, so such students are never listed.
                String status = ("" + c.getString(5)).replace("null", "Not Set");
                // "All" means marked Present or Absent; matching is exact and case-sensitive, so
                // any other status text is dropped under every filter.
                if (selectedRadioId == R.id.radioButtonAll && (status.equals("Present") || status.equals("Absent"))) {
                    loadedList.add(new AttendanceListModel(studentId, studentName, studentNumber, className, admissionDate, selectedDate, status));
                }
                if (selectedRadioId == R.id.radioButtonPresent && status.equals("Present")) {
                    loadedList.add(new AttendanceListModel(studentId, studentName, studentNumber, className, admissionDate, selectedDate, status));
                }
                if (selectedRadioId == R.id.radioButtonAbsent && status.equals("Absent")) {
                    loadedList.add(new AttendanceListModel(studentId, studentName, studentNumber, className, admissionDate, selectedDate, status));
                }

            }
            // The cursor and adapter are closed only after the loop; an exception inside it would
            // skip both.
            c.close();
            attendanceRegisterDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result)
        {
            // Clearing first and adding in order keeps row i and attendanceList entry i pointing
            // at the same student.
            attendanceList.clear();
            attendanceList.addAll(loadedList);
            LinearLayout absentSmsLayout = findViewById(R.id.absentSmsLayout);
            absentSmsLayout.removeAllViews();
            // With no matching students the container is simply left empty.
            if (attendanceList.size() != 0) {
                for (int i = 0; i < attendanceList.size(); i++) {
                    AttendanceListModel a = attendanceList.get(i);
                    addDynamicStudents("" + i, a.getStudentName(), a.getStudentNumber(), a.getClassName(), a.getStatus());
                }
            }
        }
    }

    /**
     * Gateway mode hands everything to SENDSMS; device mode sends synchronously to each ticked row
     * on the calling thread, and sends nothing when SmsUtils reports no permission.
     */
    public void sendSMS() {
        if (preferences.getBoolean("attendance_sms_enable", false)) {
            new SENDSMS().execute();
        } else {
            SmsUtils smsUtils = new SmsUtils(this);
            if (smsUtils.checkPermission()) {
                for (int i = 0; i < studentsLayout.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) studentsLayout.getChildAt(i);
                    CheckBox sendSmsCB = (CheckBox) layout.findViewById(R.id.sendSmsCB);
                    if (sendSmsCB.isChecked()) {
                        try {
                            // Pauses 100 ms before each ticked student's message.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        TextView idValue = (TextView) layout.findViewById(R.id.idTV);
                        String idTV = idValue.getText().toString();
                        int id = Integer.parseInt(idTV);
                        final AttendanceListModel a = attendanceList.get(id);
                        String smsTemplate = preferences.getString("attendance_sms", "Student : [STUDENT_NAME]([BATCH_NAME]) is [STATUS] on [ACADEMY_NAME] Date : [DATE]");
                        smsTemplate = smsTemplate.replace("[STUDENT_NAME]", a.getStudentName());
                        smsTemplate = smsTemplate.replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""));
                        smsTemplate = smsTemplate.replace("[STATUS]", a.getStatus());
                        smsTemplate = smsTemplate.replace("[BATCH_NAME]", batchName);
                        smsTemplate = smsTemplate.replace("[DATE]", MyFunctions.formatDateApp(selectedDate,getApplicationContext()));
                        smsUtils.sendDirectSMS(a.getStudentNumber(), smsTemplate);
                    }
                }
                // Shown after the loop whether or not any row was ticked.
                Toast.makeText(getApplicationContext(), "SMS Sent Successfully To Selected", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void sendSmsButton(View v) {
        // Three dialog entries whose positions 0, 1 and 2 are the values the click handler below
        // switches on; icon 0 means no drawable.
        AddFees.Item[] items = {
                new AddFees.Item("WhatsApp", 0),
                new AddFees.Item("Message", 0),
                new AddFees.Item("Cancel", 0)
        };

        ListAdapter adapter = new ArrayAdapter<AddFees.Item>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels with rounding; for example, density 2.0 gives 5 * 2.0 +
                // 0.5 = 10.5, cast to 10 px.
                tv.setCompoundDrawablePadding(
                        (int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                return v;
            }
        };

        new AlertDialog.Builder(this)
                .setTitle("Select an option")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Position 2, Cancel, falls to default and only closes the dialog.
                        switch (item) {
                            case 0:
                                WhatsAppSend();
                                break;
                            case 1:
                                sendSMS();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Gateway bulk sender: onPreExecute copies the ticked students on the main thread, because
     * views cannot be read from doInBackground; doInBackground sends one campaign request per
     * student and deducts the reported message count from the stored balance.
     */
    private class SENDSMS extends AsyncTask<String, String, String> {

        private final ArrayList<AttendanceListModel> checkedStudents = new ArrayList<>();

        @Override
        public String doInBackground(String... strings) {
            // The balance is stored as a string; the default "0" means a user with no saved
            // balance gets "SMS Balance Low" without any request.
            int balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
            if (balance <=0) {
                return "SMS Balance Low";
            }
            String msg = "";
            try {
                for (int i = 0; i < checkedStudents.size(); i++) {
                        try {
                            // Waits 100 ms between gateway requests.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final AttendanceListModel a = checkedStudents.get(i);
                        String smsTemplate = preferences.getString("attendance_sms", "Student : [STUDENT_NAME]([BATCH_NAME]) is [STATUS] on [ACADEMY_NAME] Date : [DATE]");
                        smsTemplate = smsTemplate.replace("[STUDENT_NAME]", a.getStudentName());
                        smsTemplate = smsTemplate.replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""));
                        smsTemplate = smsTemplate.replace("[STATUS]", a.getStatus());
                        smsTemplate = smsTemplate.replace("[BATCH_NAME]", batchName);
                        smsTemplate = smsTemplate.replace("[DATE]", MyFunctions.formatDateApp(selectedDate,getApplicationContext()));

                                SendSMS sendSMS = new SendSMS(getApplicationContext());
                                String smsline = sendSMS.sendCampaign(a.getStudentNumber(), smsTemplate);
                                // The gateway reply must be JSON with "message" and "status", plus
                                // "total-messages-sent" on success; a missing key throws and ends
                                // the whole batch as "Error".
                                JSONObject smsJson = new JSONObject(smsline.toString());
                                // msg is overwritten for each student, so the toast shows only the
                                // last reply's message.
                                msg = smsJson.getString("message");
                                Log.v("rht", "SMS Line : " + smsline + "   responseMessage:" + msg + "    status:" + smsJson.getString("status"));
                                if (smsJson.getString("status").equals("success")) {
                                    // Example: balance 5 and a reply of 2 messages store 3; a
                                    // later reply of 3 stores 0 and stops here, leaving the
                                    // remaining students unsent.
                                    balance = balance - Integer.parseInt(smsJson.getString("total-messages-sent"));
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("user_sms_balance", "" + balance);
                                    // commit writes synchronously, which is acceptable here
                                    // because this runs off the main thread.
                                    editor.commit();
                                    if (balance <= 0) {
                                        return "SMS Balance Low";
                                    }
                                }


                }

                return msg;
            } catch (Exception e) {
                return "Error";
            }

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            // Runs on the main thread before doInBackground; clearing first keeps a reused
            // snapshot empty.
            checkedStudents.clear();
            for (int i = 0; i < studentsLayout.getChildCount(); i++) {
                LinearLayout layout = (LinearLayout) studentsLayout.getChildAt(i);
                CheckBox sendSmsCB = (CheckBox) layout.findViewById(R.id.sendSmsCB);
                if (sendSmsCB.isChecked()) {
                    TextView idValue = (TextView) layout.findViewById(R.id.idTV);
                    checkedStudents.add(attendanceList.get(Integer.parseInt(idValue.getText().toString())));
                }
            }
            progressDialog = new ProgressDialog(AttendanceSmsSend.this);
            progressDialog.setMessage("Sending Message");
            // Cancelling the dialog only dismisses it; the task keeps sending.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String msg) {

            // Closes the dialog and shows the result, which is the last gateway message, "SMS
            // Balance Low" or "Error".
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gateway sender for one student: strings[0] is the number and strings[1] the finished text,
     * with the same balance check and deduction as SENDSMS.
     */
    private class SENDSMSSINGLE extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            int balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
            if (balance <=0) {
                return "SMS Balance Low";
            }
            String msg = "";
            try {
                SendSMS sendSMS = new SendSMS(getApplicationContext());
                // strings must hold both values in this order, as the long-press handler passes
                // them.
                String smsline = sendSMS.sendCampaign(strings[0], strings[1]);
                JSONObject smsJson = new JSONObject(smsline.toString());
                msg = smsJson.getString("message");
                if (smsJson.getString("status").equals("success")) {
                    balance = balance - Integer.parseInt(smsJson.getString("total-messages-sent"));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("user_sms_balance", "" + balance);
                    editor.commit();
                }

            } catch (Exception e) {
                // Any exception, such as a network error, bad JSON or a missing key, becomes
                // "Error"; the balance changes only after a successful reply.
                return "Error";
            }
            return msg;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String msg) {
        }
    }
}
