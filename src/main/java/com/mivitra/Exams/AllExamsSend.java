/*
 * Lets the user tick students of a batch and send each one a marks summary for a date range,
 * either through WhatsApp or as SMS. LoadData loads the batch's active students into students and
 * adds one row per student. Each row's hidden id text is that student's index in students, which
 * every send path parses to find the student. Messages come from ExamsData, which uses the
 * fromDate and toDate fields set by the two date pickers. The range defaults to one month ago
 * through today. SMS goes through the SENDSMS gateway task when exam_data_sms_enable is set, and
 * otherwise straight from the device through SmsUtils.
 */
package com.mivitra.Exams;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.AddFees;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;
import com.mivitra.util.WhatsAppMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AllExamsSend extends BaseActivity {
    public LinearLayout broadcastLayout;
    /**
     * Row i on screen holds the text i, so a row's position in this list is its lookup key.
     * LoadData rebuilds the list on each run.
     */
    public ArrayList<BroadcastMessageListModel> students = new ArrayList<BroadcastMessageListModel>();
    /**
     * fromDate and toDate hold yyyy-MM-dd strings for the query. The edit texts show the form
     * produced by MyFunctions.formatDateApp.
     */
    public String fromDate = "";
    public String toDate = "";
    public SharedPreferences preferences;
    public CheckBox selectionCheckBox;
    public EditText dateFromEditText, dateToEditText;
    public ProgressDialog progressDialog;
    public Calendar toCalendar, fromCalendar;
    public String batchId, batchName;
    public WhatsAppMessage whatsAppMessage;

    // Builds the marks summary message for one student within the selected date range
    public String ExamsData(String id, String name, String batch_name) {
        // Opens and closes its own database connection on each call, and the send paths call it
        // once per ticked student.
        ExamRegisterDbAdapter adapter = new ExamRegisterDbAdapter(getApplicationContext());
        String message = name + "(" + batch_name + ")" + "\n";
        adapter.open();
        Cursor exams = adapter.fetchExamsDetails(id, fromDate,toDate);

        // The range line uses the displayed text, while the query at the top of the method uses
        // the fromDate and toDate fields.
        message += dateFromEditText.getText().toString() + " to " + dateToEditText.getText().toString();
        while (exams.moveToNext()) {
            String exam_topic = exams.getString(exams.getColumnIndex
                    ("exam_topic"));


            String marks = exams.getString(exams.getColumnIndex
                    ("exam_marks"));

            String  max_marks = exams.getString(exams.getColumnIndex
                    ("exam_max_marks"));

            String remarks  = exams.getString(exams.getColumnIndex
                    ("exam_remarks"));
            // Each exam adds one line, for example topic "Algebra" with marks 18 of 25 gives
            // "Algebra : 18/25".
            message += "\n" + exam_topic + " : " + marks + "/" + max_marks;
        }
        exams.close();
        adapter.close();
        return message;

    }

    public void SendSMS() {
        // The flag defaults to false, so unless it is set, SMS is sent from the device itself.
        if (preferences.getBoolean("exam_data_sms_enable", false)) {
            new SENDSMS().execute();
        } else {
            SmsUtils smsUtils = new SmsUtils(AllExamsSend.this);
            // If permission is not granted, the method returns without sending anything or showing
            // the toast.
            if (!smsUtils.checkPermission()) {
                return;
            }
            for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.sendSmsCB);
                if (checkBox.isChecked()) {
                    TextView idTextView = (TextView) linearLayout.findViewById(R.id.idTV);
                    // The id text was set to the row index by LoadData, so the third row holds "2"
                    // and maps to students.get(2).
                    BroadcastMessageListModel student = students.get(Integer.parseInt(idTextView.getText().toString()));
                    String message = ExamsData(student.getStudentID(),
                            student.getStudentName(),
                            student.getBatchName());
                    smsUtils.sendDirectSMS(student.getStudentNumber(), message);
                }
            }
            // Shown once the loop ends, whatever the number of ticked rows, including none.
            Toast.makeText(getApplicationContext(), "SMS Sent Successfully To Selected", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * The id passed here is the student's index in students, not the database id. Each call
     * inflates one row without a parent and appends it to the list layout.
     */
    public void addDynamicStudents(String id, String name, String number, String class_name) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout newView = (LinearLayout) inflater.inflate(R.layout.custom_broadcast_sms, null);

        TextView idTextView = (TextView) newView.findViewById(R.id.idTV);
        idTextView.setText(id);
        TextView nameTextView = (TextView) newView.findViewById(R.id.studentNameTV);
        nameTextView.setText(name);

        TextView numberTextView = (TextView) newView.findViewById(R.id.mobileNumberTV);
        numberTextView.setText(number);

        CheckBox checkBox = (CheckBox) newView.findViewById(R.id.sendSmsCB);
        layout.addView(newView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the attendance-send layout, which provides the student rows container, the date
        // fields and the select-all box.
        setContentView(R.layout.activity_all_attendance_send);


        Bundle bundle = getIntent().getExtras();

        if(bundle != null)
        {
            batchId = bundle.getString("BATCH_ID");
            batchName =  bundle.getString("BATCH_NAME");
        }

        setTitle("Send Marks");
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        whatsAppMessage = new WhatsAppMessage(this);



        broadcastLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);


        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException s) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        dateFromEditText = (EditText) findViewById(R.id.dateFromEditText);
        dateToEditText = (EditText) findViewById(R.id.dateToEditText);
        selectionCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);
        // Sets every row's box to the master box's new state, so ticking selects all rows and
        // unticking clears all of them.
        selectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                        CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.sendSmsCB);
                        checkBox.setChecked(true);
                    }
                } else {
                    for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                        CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.sendSmsCB);
                        checkBox.setChecked(false);
                    }
                }
            }
        });

        fromCalendar = Calendar.getInstance();
        // Calendar.add carries into the previous year when needed, so the default start is always
        // one month before today.
        fromCalendar.add(Calendar.MONTH, -1);
        int fromYear = fromCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added; January (0) becomes "01" once padded.
        // Locale.US keeps the digits ASCII in the date string used by the query.
        int fromMonth = fromCalendar.get(Calendar.MONTH) + 1;
        int fromDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
        fromDate =  fromYear + "-" + String.format(Locale.US, "%02d", fromMonth) + "-" + String.format(Locale.US, "%02d", fromDay);
        dateFromEditText.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));

        dateFromEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(AllExamsSend.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int i1, int i2) {

                        // The picker's month argument is zero-based as well, hence i1 + 1.
                        // fromCalendar is updated so the next time the picker opens, it starts at
                        // the chosen date.
                        fromDate = year + "-" + String.format(Locale.US, "%02d", i1 + 1) + "-" + String.format(Locale.US, "%02d", i2);
                        dateFromEditText.setText(MyFunctions.formatDateApp(fromDate,getApplicationContext()));
                        fromCalendar.set(year, i1, i2);
                    }
                }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        toCalendar = Calendar.getInstance();
        int toYear = toCalendar.get(Calendar.YEAR);
        int toMonth = toCalendar.get(Calendar.MONTH) + 1;
        int toDay = toCalendar.get(Calendar.DAY_OF_MONTH);
        // On first show, the to field holds the raw yyyy-MM-dd text, and toDate is read back from
        // it. After a pick, the field shows the formatted form while toDate keeps yyyy-MM-dd.
        dateToEditText.setText(toYear + "-" + String.format(Locale.US, "%02d", toMonth) + "-" + String.format(Locale.US, "%02d", toDay));
        toDate = dateToEditText.getText().toString();

        dateToEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(AllExamsSend.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int i1, int i2) {

                        toDate = year + "-" + String.format(Locale.US, "%02d", i1 + 1) + "-" + String.format(Locale.US, "%02d", i2);
                        dateToEditText.setText(MyFunctions.formatDateApp(toDate,getApplicationContext()));
                        toCalendar.set(year, i1, i2);
                    }
                }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        new LoadData().execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendSmsButton(View view) {
        // An icon value of 0 makes setCompoundDrawablesWithIntrinsicBounds put no drawable beside
        // the text.
        final AddFees.Item[] items = {
                new AddFees.Item("WhatsApp", 0),
                new AddFees.Item("Message", 0),
                new AddFees.Item("Cancel", 0)

        };
        ListAdapter adapter111 = new ArrayAdapter<AddFees.Item>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };


        new AlertDialog.Builder(this)
                .setTitle("Select an option")
                .setAdapter(adapter111, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // The position follows the items array: 0 is WhatsApp, 1 is Message, and
                        // Cancel (2) falls through to default and does nothing.
                        switch (item) {
                            case 0:
                                // Starts one WhatsApp activity per ticked student, each one
                                // prefilled with that student's own summary.
                                for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                                    LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                                    CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.sendSmsCB);
                                    if (checkBox.isChecked()) {
                                        TextView idTextView = (TextView) linearLayout.findViewById(R.id.idTV);
                                        BroadcastMessageListModel student = students.get(Integer.parseInt(idTextView.getText().toString()));

                                        String message = ExamsData(student.getStudentID(),
                                                student.getStudentName(),
                                                student.getBatchName());

                                        try {
                                            PackageManager pm = getPackageManager();
                                            Intent waIntent = new Intent(Intent.ACTION_VIEW);
                                            // URL-encoding keeps the message's newlines, spaces
                                            // and slashes intact inside the text query parameter.
                                            String text = URLEncoder.encode(message, "UTF-8");
                                            String toNumber = "https://api.whatsapp.com/send?phone=" + student.getStudentNumber() + "&text=" + text;
                                            // The target app package comes from the "whatsapp"
                                            // preference, which defaults to com.whatsapp, so
                                            // another client can be set in settings.
                                            waIntent.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                                            waIntent.setData(Uri.parse(toNumber));
                                            // resolveActivity returns null when no installed app
                                            // handles the link, and the user gets a toast instead
                                            // of an ActivityNotFoundException.
                                            if (waIntent.resolveActivity(pm) != null) {
                                                startActivity(waIntent);
                                            } else {
                                                Toast.makeText(getApplicationContext(), "WhatsApp not installed or check app settings", Toast.LENGTH_LONG).show();
                                            }

                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(), "WhatsApp not installed or check app settings", Toast.LENGTH_LONG).show();
                                        }


                                    }
                                }

                                break;
                            case 1:
                                SendSMS();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();

    }

    /**
     * Sends each ticked student's summary through the SMS gateway and keeps the user's remaining
     * balance in preferences. It returns the text shown in the closing toast.
     */
    private class SENDSMS extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {
            // The balance is stored as a string and defaults to "0", so without a stored balance
            // the task returns "SMS Balance Low" without sending anything.
            int user_sms_balance = Integer.parseInt(preferences.getString("user_sms_balance","0"));
            String error = "SMS Balance Low";
            if(user_sms_balance <=0)
            {
                return  error;
            }
            // The result becomes the last gateway message, or stays empty when no row is ticked.
            error = "";
            try {

                for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) broadcastLayout.getChildAt(i);
                    CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.sendSmsCB);
                    if (checkBox.isChecked()) {
                        TextView idTextView = (TextView) linearLayout.findViewById(R.id.idTV);
                        BroadcastMessageListModel student = students.get(Integer.parseInt(idTextView.getText().toString()));

                        String message = ExamsData(student.getStudentID(),
                                student.getStudentName(),
                                student.getBatchName());

                        SendSMS sendSMS = new SendSMS(getApplicationContext());
                        String response = sendSMS.sendCampaign(student.getStudentNumber(),message);
                        // The gateway reply is parsed as JSON with status, message and
                        // total-messages-sent fields.
                        final JSONObject jsonData = new JSONObject(response.toString());
                        error = jsonData.getString("message");
                        if (jsonData.getString("status").equals("success")) {
                            // On success, the sent count is subtracted and committed before the
                            // next student; a balance of 100 with 2 messages sent is saved as 98.
                            int quantity = Integer.parseInt(jsonData.getString("total-messages-sent"));
                            user_sms_balance = user_sms_balance - quantity;
                            SharedPreferences.Editor reg_key = preferences.edit();
                            reg_key.putString("user_sms_balance", "" + user_sms_balance);
                            reg_key.commit();
                            // Once the balance reaches zero, the loop stops and the remaining
                            // ticked students get no message.
                            if(user_sms_balance <= 0)
                            {
                                error = "SMS Balance Low";
                                return  error;
                            }

                        }
                    }

                }

                return  error;
            }
            catch (Exception e) {


                // Any failure, such as a reply that is not JSON, returns "Error". Balance
                // deductions already committed for earlier students stay in place.
                return "Error";
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made on each run and stored in the field, so onPostExecute cancels
            // the one shown by this run.
            progressDialog = new ProgressDialog(AllExamsSend.this);
            progressDialog.setMessage("Sending Message");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String s) {

            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();



        }
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // The list is rebuilt from scratch, so a reload does not keep students from an earlier
            // run.
            students.clear();
            StudentDetailsDbAdapter adapter = new StudentDetailsDbAdapter(AllExamsSend.this);
            adapter.open();
            Cursor c = adapter.fetchAllActiveStudentBatchId(batchId);
            while (c.moveToNext()) {
                // Concatenating with "" turns a null column value into the text "null" instead of
                // a null reference.
                String id = "" + c.getString(c.getColumnIndex("student_id"));
                String name = "" + c.getString(c.getColumnIndex("student_name"));
                String class_name = "" + c.getString(c.getColumnIndex("student_class_subject"));
                String phone = "" + c.getString(c.getColumnIndex("student_mobile"));
                String batchName = "" + c.getString(c.getColumnIndex("student_batch_name"));
                BroadcastMessageListModel model = new BroadcastMessageListModel(id, name, phone, class_name,batchName);
                students.add(model);
            }
            c.close();
            adapter.close();
            return true; //true if successful
        }

        @Override
        public void onPostExecute(Boolean confirmed) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
            // Old rows are removed before new ones are added, so each row index again matches its
            // position in students.
            layout.removeAllViews();
            if (students.size() != 0) {
                for (int i = 0; i < students.size(); i++) {
                    BroadcastMessageListModel model = students.get(i);
                    addDynamicStudents(""+i, model.getStudentName(), model.getStudentNumber(), model.getClassName());
                }
            }

        }
    }

}
