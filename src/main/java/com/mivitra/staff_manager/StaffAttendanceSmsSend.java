/*
 * Lists staff attendance records for one date as rows with checkboxes and sends an attendance SMS
 * for each chosen row, either through an SMS gateway or from the device. onCreate wires a
 * select-all checkbox and an All/Present/Absent radio filter, and every filter change re-runs
 * LoadData, which reads the register in the background and then rebuilds both attendanceList and
 * the row views together. Each row keeps its index into attendanceList in a hidden id text, and
 * the row long-press, sendSMS and the SENDSMS task all map a row back to its model through that
 * index. The "staff_attendance_sms_enable" preference selects the gateway tasks, which debit a
 * stored SMS balance, instead of direct device sending.
 */
package com.mivitra.staff_manager;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.StaffAttendanceRegisterDbAdapter;
import com.mivitra.list_View_Adapter.AttendanceListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class StaffAttendanceSmsSend extends BaseActivity {
    /**
     * Date the register is queried for and substituted into [DATE]; it is replaced by the
     * SELECTED_DATE extra whenever the intent carries any extras.
     */
    public String selectedDate = "2018-04-24";
    public SharedPreferences preferences;
    public LinearLayout smsListLayout;
    public ProgressDialog progressDialog;
    /**
     * Models behind the rows now on screen; the row whose id text is "i" maps to position i, so
     * this list must only be replaced together with the views, as LoadData.onPostExecute does.
     */
    public ArrayList<AttendanceListModel> attendanceList = new ArrayList<AttendanceListModel>();
    public RadioGroup radioAttendanceGroup;
    /**
     * Id of the checked radio button; LoadData compares it with the three radio ids, so any other
     * id produces an empty list.
     */
    public int attendanceFilter = R.id.radioButtonAll;
    public CheckBox selectAllCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abest_sms_send);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedDate = extras.getString("SELECTED_DATE");
        }

        setTitle("Attendance SMS");

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        smsListLayout = (LinearLayout) findViewById(R.id.absentSmsLayout);

        // getSupportActionBar can return null when the theme has no action bar; the exception is
        // only logged, so the screen still opens without the up button.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        selectAllCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);
        radioAttendanceGroup = (RadioGroup) findViewById(R.id.radioAttendanceGroup);

        // Copies the box's new state onto every row's sendSmsCB; rows added by a later reload are
        // not changed by an earlier click.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View cb) {
                // Is the view now checked?
                boolean checked = ((CheckBox) cb).isChecked();

                if (checked) {
                    for (int i = 0; i < smsListLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) smsListLayout.getChildAt(i);

                        View v = linearLayout;
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.sendSmsCB);
                        checkBox.setChecked(true);
                    }
                } else {
                    for (int i = 0; i < smsListLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) smsListLayout.getChildAt(i);

                        View v = linearLayout;
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.sendSmsCB);
                        checkBox.setChecked(false);
                    }
                }

            }
        });

        // Each selection stores the checked id and starts a fresh load; the current rows are only
        // replaced once that load finishes.
        radioAttendanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                attendanceFilter = checkedId;
                new LoadData().execute();
            }
        });

        // First load runs with the default All filter.
        new LoadData().execute();
    }

    /**
     * Reads rows on a worker thread into its own loadedList and touches attendanceList and the
     * views only in onPostExecute on the UI thread, so rows never point into a half-filled list.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        private final ArrayList<AttendanceListModel> loadedList = new ArrayList<AttendanceListModel>();

        @Override
        public Boolean doInBackground(Void... voids) {


            StaffAttendanceRegisterDbAdapter staffAttendanceRegisterDbAdapter = new StaffAttendanceRegisterDbAdapter(StaffAttendanceSmsSend.this);
            staffAttendanceRegisterDbAdapter.open();
            Cursor cursor = staffAttendanceRegisterDbAdapter.showAttendanceDetails(selectedDate);

            while (cursor.moveToNext()) {

                // A null column becomes the text "null" through the + "" concatenation; for the
                // status this is then rewritten to "Not Set".
                String id = cursor.getString(0) + "";
                String studentName = cursor.getString(1) + "";
                String className = cursor.getString(4) + "";
                String studentNumber = cursor.getString(3) + "";
                String classNumber = cursor.getString(4) + "";
                String attn = cursor.getString(5) + "";

                // A "Not Set" status passes none of the filters below, so staff without a recorded
                // status are never listed.
                attn = attn.replace("null", "Not Set");

                // All keeps only Present and Absent; e.g. a status of "Absent" passes the All and
                // Absent filters but not Present.
                if (attendanceFilter == R.id.radioButtonAll) {
                    if (attn.equals("Present") || attn.equals("Absent")) {
                        loadedList.add(new AttendanceListModel(id, studentName, studentNumber, className, classNumber, selectedDate, attn));
                    }
                }

                if (attendanceFilter == R.id.radioButtonPresent) {
                    if (attn.equals("Present")) {
                        loadedList.add(new AttendanceListModel(id, studentName, studentNumber, className, classNumber, selectedDate, attn));
                    }
                }

                if (attendanceFilter == R.id.radioButtonAbsent) {
                    if (attn.equals("Absent")) {
                        loadedList.add(new AttendanceListModel(id, studentName, studentNumber, className, classNumber, selectedDate, attn));
                    }
                }

            }

            cursor.close();
            staffAttendanceRegisterDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // Old rows are removed and the list contents swapped before new rows are added,
            // keeping each row's index equal to its position in attendanceList.
            LinearLayout absentStudentsListLayout = (LinearLayout) findViewById(R.id.absentSmsLayout);
            absentStudentsListLayout.removeAllViews();

            attendanceList.clear();
            attendanceList.addAll(loadedList);

            if (attendanceList.size() != 0) {
                for (int i = 0; i < attendanceList.size(); i++) {
                    AttendanceListModel student = attendanceList.get(i);
                    // The list position, not the record id read from the cursor, becomes the row
                    // id that later lookups parse.
                    addDynamicStudents(i + "", student.getStudentName(), student.getStudentNumber(), student.getClassName(), student.getStatus());
                }
            }

        }
    }


    /**
     * Inflates one row, fills its name, number and class texts, and wires the send button: a tap
     * only shows a hint, while a long press sends this row's message. The row is appended to
     * absentSmsLayout.
     */
    public void addDynamicStudents(final String id, String name, final String number, String clsName, final String status) {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.absentSmsLayout);

        LayoutInflater layoutInflater = getLayoutInflater();
        final LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.custom_staff_abest_sms, null);
        // The id field holds the row's index into attendanceList
        final TextView idTV = (TextView) linearLayout.findViewById(R.id.idTV);
        idTV.setText(id);
        final TextView nameTV = (TextView) linearLayout.findViewById(R.id.studentNameTV);
        nameTV.setText(name);
        final TextView numberTV = (TextView) linearLayout.findViewById(R.id.mobileNumberTV);
        numberTV.setText(number);
        final TextView sclNameTV = (TextView) linearLayout.findViewById(R.id.classNameTV);
        sclNameTV.setText(clsName);

        final CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.sendSmsCB);

        final ImageButton imageButton = (ImageButton) linearLayout.findViewById(R.id.sendSmsIMB);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Long Press To Send SMS", Toast.LENGTH_SHORT).show();
            }
        });

        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Looks the model up through the index in idTV, so it uses whatever attendanceList
                // holds at the moment of the press.
                AttendanceListModel attendanceListModel = attendanceList.get(Integer.parseInt(idTV.getText().toString()));

                // The stored template, or the default one, has every occurrence of each
                // placeholder replaced; e.g. status "Absent" turns "is [STATUS] on" into "is
                // Absent on".
                String message = preferences.getString("staff_attendance_sms", "Staff : [STAFF_NAME] is [STATUS] on [ACADEMY_NAME] Date : [DATE]");
                message = message.replace("[STAFF_NAME]", attendanceListModel.getStudentName());
                message = message.replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""));
                message = message.replace("[STATUS]", attendanceListModel.getStatus());
                message = message.replace("[DATE]", MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                // The gateway path sends through SENDSMSSINGLE off the UI thread and unchecks the
                // row at once, without waiting for the result; the device path first needs
                // SmsUtils permission and otherwise returns without sending.
                if (preferences.getBoolean("staff_attendance_sms_enable", false)) {
                    new SENDSMSSINGLE().execute(new String[]{attendanceListModel.getStudentNumber(), message});
                    checkBox.setChecked(false);
                } else {
                    SmsUtils smsUtils = new SmsUtils(StaffAttendanceSmsSend.this);
                    if (smsUtils.checkPermission() == true) {

                    } else {
                        return false;
                    }
                    smsUtils.sendDirectSMS(attendanceListModel.getStudentNumber(), message);
                    checkBox.setChecked(false);
                    Toast.makeText(getApplicationContext(), "SMS Sent To " + attendanceListModel.getStudentName(), Toast.LENGTH_SHORT).show();
                }

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        mainLayout.addView(linearLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            // Same action as the on-screen send button.
            case R.id.sendSMSAll:
                sendSMS();
                return true;

            // Only the row checkboxes change here; selectAllCheckBox keeps its previous state.
            case R.id.selectAll:
                for (int i = 0; i < smsListLayout.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) smsListLayout.getChildAt(i);

                    View v = linearLayout;
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.sendSmsCB);
                    checkBox.setChecked(true);
                }
                return true;

            case R.id.deSelectAll:
                for (int i = 0; i < smsListLayout.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) smsListLayout.getChildAt(i);

                    View v = linearLayout;
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.sendSmsCB);
                    checkBox.setChecked(false);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Takes a View parameter, the signature a layout onClick attribute requires.
     */
    public void sendSmsButton(View view) {
        sendSMS();
    }

    /**
     * The device path sends to each checked row on the calling thread, pausing 100 ms before each
     * send, and shows the success toast after the loop however many rows were checked; without
     * permission it returns before sending anything.
     */
    public void sendSMS() {

        if (preferences.getBoolean("staff_attendance_sms_enable", false)) {
            new SENDSMS().execute();
        } else {
            SmsUtils smsUtils = new SmsUtils(StaffAttendanceSmsSend.this);
            if (smsUtils.checkPermission() == true) {

            } else {
                return;
            }

            for (int i = 0; i < smsListLayout.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) smsListLayout.getChildAt(i);

                View v = linearLayout;
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.sendSmsCB);
                if (checkBox.isChecked()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The hidden index ties the checked row back to its model in attendanceList.
                    TextView idTV = (TextView) v.findViewById(R.id.idTV);
                    AttendanceListModel attendanceListModel = attendanceList.get(Integer.parseInt(idTV.getText().toString()));


                    String message = preferences.getString("staff_attendance_sms", "Staff : [STAFF_NAME] is [STATUS] on [ACADEMY_NAME] Date : [DATE]");
                    message = message.replace("[STAFF_NAME]", attendanceListModel.getStudentName());
                    message = message.replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""));
                    message = message.replace("[STATUS]", attendanceListModel.getStatus());
                    message = message.replace("[DATE]", MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                    smsUtils.sendDirectSMS(attendanceListModel.getStudentNumber(), message);
                }
            }

            Toast.makeText(getApplicationContext(), "SMS Sent Successfully To Selected", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Shows a cancelable progress dialog, sends each checked row through SendSMS.sendCampaign and
     * toasts the final result. It reads the balance once, subtracts "total-messages-sent" after
     * each success, saves it with commit, and stops as soon as it reaches zero. E.g. balance 3
     * with each send reporting 2: after the first send it is 1, after the second -1, and the task
     * returns "SMS Balance Low" with later rows unsent.
     */
    private class SENDSMS extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StaffAttendanceSmsSend.this);
            progressDialog.setMessage("Sending Message");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... aurl) {
            // The balance is stored as a string; a value of zero or less ends the task before any
            // send.
            int smsBalance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
            String responseMessage = "";

            if (smsBalance <= 0) {
                return "SMS Balance Low";
            } else {
                try {
                    for (int i = 0; i < smsListLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) smsListLayout.getChildAt(i);

                        View v = linearLayout;
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.sendSmsCB);
                        if (checkBox.isChecked()) {

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            TextView idTV = (TextView) v.findViewById(R.id.idTV);
                            AttendanceListModel attendanceListModel = attendanceList.get(Integer.parseInt(idTV.getText().toString()));

                            String message = preferences.getString("staff_attendance_sms", "Staff : [STAFF_NAME] is [STATUS] on [ACADEMY_NAME] Date : [DATE]");
                            message = message.replace("[STAFF_NAME]", attendanceListModel.getStudentName());
                            message = message.replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""));
                            message = message.replace("[STATUS]", attendanceListModel.getStatus());
                            message = message.replace("[DATE]", MyFunctions.formatDateApp(selectedDate, getApplicationContext()));

                            SendSMS smsToSend = new SendSMS(getApplicationContext());
                            String smsLine = smsToSend.sendCampaign(attendanceListModel.getStudentNumber(), message);

                            // The reply must be JSON with "message" and "status", plus
                            // "total-messages-sent" on success; any parse failure or missing key
                            // ends the whole batch with "Error", while earlier debits stay saved.
                            JSONObject jsonObject = new JSONObject(smsLine.toString());
                            responseMessage = jsonObject.getString("message");

                            Log.v("rht", "SMS Line : " + smsLine + "   responseMessage:" + responseMessage + "    status:" + jsonObject.getString("status"));

                            if (jsonObject.getString("status").equals("success")) {
                                smsBalance = smsBalance - Integer.parseInt(jsonObject.getString("total-messages-sent"));

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("user_sms_balance", smsBalance + "");
                                editor.commit();

                                if (smsBalance <= 0) {
                                    return "SMS Balance Low";
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    return "Error";
                }
            }

            // Message from the last send, or an empty string when no row was checked.
            return responseMessage;
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same gateway call and balance debit for a single recipient, given to execute as {number,
     * message}; its result is not displayed because onPostExecute does nothing.
     */
    private class SENDSMSSINGLE extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... aurl) {

            int smsBalance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));

            if (smsBalance <= 0) {
                return "SMS Balance Low";
            } else {
                try {
                    String number = aurl[0];
                    String message = aurl[1];
                    SendSMS smsToSend = new SendSMS(getApplicationContext());
                    String smsLine = smsToSend.sendCampaign(number, message);
                    JSONObject jsonObject = new JSONObject(smsLine.toString());
                    String responseMessage = jsonObject.getString("message");
                    if (jsonObject.getString("status").equals("success")) {
                        smsBalance = smsBalance - Integer.parseInt(jsonObject.getString("total-messages-sent"));

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user_sms_balance", smsBalance + "");
                        editor.commit();

                    }
                    return responseMessage;
                } catch (Exception e) {
                    return "Error";
                }
            }
        }


        @Override
        public void onPostExecute(String result) {
        }

    }

}
