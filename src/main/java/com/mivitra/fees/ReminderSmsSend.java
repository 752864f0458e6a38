/*
 * Lets the user tick students from a fee reminder list and send each ticked student a filled-in
 * reminder by WhatsApp or by SMS. The list arrives as the REMINDER_LIST extra. onCreate starts
 * LoadData, which copies it into broadcastList and inflates one checkbox row per student into
 * broadcastSmsLayout; the select-all box ticks or unticks every row. sendSmsButton offers WhatsApp
 * or Message. Each send path walks the rows by index and depends on row i matching
 * reminderList.get(i), filling the fee_reminder_sms template from preferences. Message goes
 * through the SENDSMS task with balance tracking when fee_reminder_sms_enable is true, and through
 * SmsUtils on the UI thread otherwise.
 */
package com.mivitra.fees;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.list_View_Adapter.FeesReminderListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ReminderSmsSend extends BaseActivity {
    public ArrayList<BroadcastMessageListModel> broadcastList = new ArrayList<>();
    /**
     * Must be supplied by the caller as REMINDER_LIST; its order fixes the row order and so the
     * index used by every send path.
     */
    public ArrayList<FeesReminderListModel> reminderList = new ArrayList<>();
    public LinearLayout broadcastSmsLayout;
    public ProgressDialog progressDialog;
    public SharedPreferences preferences;
    public CheckBox selectAllCheckBox;
/**
 * Sends one SMS per ticked row through SmsUtils on the UI thread. String.replace swaps every
 * occurrence of each placeholder. For example, pending fees "1500" and months "3" turn "A fee of
 * Rs. [FEES_AMOUNT] of [FEES_MONTHS] month(s)" into "A fee of Rs. 1500 of 3 month(s)".
 */
public void SendSMS(){
    // The fee_reminder_sms preference, if set, replaces the default template; the same key and
    // default are used by all three send paths.
    String message = preferences.getString("fee_reminder_sms",
            "Gentle Fee Reminder. A fee of Rs. [FEES_AMOUNT] of [FEES_MONTHS] month(s) is pending for [STUDENT_NAME] ([BATCH_NAME]). Kindly clear your dues by time. Thanks and Regards [ACADEMY_NAME]");
    SmsUtils smsUtils=new SmsUtils(this);
    // If the permission check fails, the method returns without sending anything and without the
    // success toast.
    if(!smsUtils.checkPermission())
        return;
        for (int i=0;i<broadcastSmsLayout.getChildCount();i++){

            LinearLayout view = (LinearLayout) broadcastSmsLayout.getChildAt(i);
            CheckBox checkBox =  view.findViewById(R.id.sendSmsCB);
            if(checkBox.isChecked()){
                // Child index i equals the reminderList index because LoadData adds rows in list
                // order after clearing the layout.
                FeesReminderListModel item=reminderList.get(i);
                String msg=message.replace("[STUDENT_NAME]",item.getStudentName())
                        .replace("[ACADEMY_NAME]",preferences.getString("user_academy_name",""))
                        .replace("[FEES_MONTHS]",item.getFeesMonthsCount())
                        .replace("[FEES_AMOUNT]",item.getPendingFees())
                        .replace("[BATCH_NAME]",item.getBatchName());
                smsUtils.sendDirectSMS(item.getStudentMobile(),msg);
            }
        }
    // Shown after the loop whatever was sent, including when no row is ticked.
    Toast.makeText(getApplicationContext(), "SMS Sent Successfully", Toast.LENGTH_SHORT).show();
}
    /**
     * Opens one WhatsApp chat per ticked row with the filled-in reminder as pre-filled text; the
     * user still sends each message in WhatsApp.
     */
    public void SendWhatsApp(){
        String message = preferences.getString("fee_reminder_sms",
                "Gentle Fee Reminder. A fee of Rs. [FEES_AMOUNT] of [FEES_MONTHS] month(s) is pending for [STUDENT_NAME] ([BATCH_NAME]). Kindly clear your dues by time. Thanks and Regards [ACADEMY_NAME]");

        for (int i=0;i<broadcastSmsLayout.getChildCount();i++){

            LinearLayout view = (LinearLayout) broadcastSmsLayout.getChildAt(i);
            CheckBox checkBox =  view.findViewById(R.id.sendSmsCB);
            if(checkBox.isChecked()){
                FeesReminderListModel item=reminderList.get(i);
                String msg=message.replace("[STUDENT_NAME]",item.getStudentName())
                        .replace("[ACADEMY_NAME]",preferences.getString("user_academy_name",""))
                        .replace("[FEES_MONTHS]",item.getFeesMonthsCount())
                        .replace("[FEES_AMOUNT]",item.getPendingFees())
                        .replace("[BATCH_NAME]",item.getBatchName());
                try {

                    PackageManager packageManager = getPackageManager();
                    Intent i6 = new Intent(Intent.ACTION_VIEW);

                    // URLEncoder turns spaces into '+' and escapes symbols, so "Rs. 1500" becomes
                    // "Rs.+1500". The mobile number is inserted as stored, without encoding.
                    String url = "https://api.whatsapp.com/send?phone=" + item.getStudentMobile() + "&text=" + URLEncoder.encode(msg, "UTF-8");
                    // The target package comes from the whatsapp preference, defaulting to
                    // com.whatsapp, so another installed client can be chosen in settings.
                    i6.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                    i6.setData(Uri.parse(url));
                    if (i6.resolveActivity(packageManager) != null) {
                        // Called once per ticked row, so ticking several rows launches several
                        // chat screens one after another.
                        startActivity(i6);
                    } else {
                        Toast.makeText(getApplicationContext(), "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();

                }
            }
        }
        Toast.makeText(getApplicationContext(), "SMS Sent Successfully", Toast.LENGTH_SHORT).show();
    }
    /**
     * Inflates one student row and appends it to broadcastSmsLayout; since rows only ever go to
     * the end, call order decides each row's index.
     */
    public void addDynamicStudents(String studentID,String studentName,String mobileNo,String className){
        LinearLayout ll = (LinearLayout) findViewById(R.id.broadcastSmsLayout);

        LayoutInflater li = this.getLayoutInflater();
        LinearLayout layout = (LinearLayout) li.inflate(R.layout.custom_broadcast_sms,null);

        TextView idTV = (TextView) layout.findViewById(R.id.idTV);
        idTV.setText(studentID);
        TextView nameTV= (TextView) layout.findViewById(R.id.studentNameTV);
        nameTV.setText(studentName);
        TextView numberTV= (TextView) layout.findViewById(R.id.mobileNumberTV);
        numberTV.setText(mobileNo);

        CheckBox checkBox =  layout.findViewById(R.id.sendSmsCB);

        ll.addView(layout);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_sms_send);
        reminderList = (ArrayList<FeesReminderListModel>) getIntent().getSerializableExtra("REMINDER_LIST");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        setTitle("Reminder SMS");
        broadcastSmsLayout = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            //catching null pointer exception
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        selectAllCheckBox = (CheckBox) findViewById(R.id.selectionCheckBox);
        // Copies the select-all state onto every row's checkbox; ticking rows one by one does not
        // update the select-all box.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();

                if(checked){
                    for (int i=0;i<broadcastSmsLayout.getChildCount();i++){

                        LinearLayout view = (LinearLayout) broadcastSmsLayout.getChildAt(i);
                        CheckBox checkBox =  view.findViewById(R.id.sendSmsCB);
                        checkBox.setChecked(true);
                    }
                }else{
                    for (int i=0;i<broadcastSmsLayout.getChildCount();i++){

                        LinearLayout view = (LinearLayout) broadcastSmsLayout.getChildAt(i);
                        CheckBox checkBox =  view.findViewById(R.id.sendSmsCB);
                        checkBox.setChecked(false);
                    }
                }
            }
        });
        // Rows are built once per creation here, not on resume, so ticks survive returning from
        // WhatsApp.
        new LoadData().execute();
    }
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            // Clearing first keeps a rerun of the task from duplicating entries.
            broadcastList.clear();
            for (int i=0;i<reminderList.size();i++){
                FeesReminderListModel item=reminderList.get(i);
                broadcastList.add(new BroadcastMessageListModel(item.getStudentID(),item.getStudentName(),item.getStudentMobile(),item.getClassName(),item.getBatchName()));
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.broadcastSmsLayout);
            // Removing old rows before re-adding keeps child indexes aligned with reminderList.
            ll.removeAllViews();
            if (broadcastList.size()!=0) {
                for (int i=0;i<broadcastList.size();i++){
                    BroadcastMessageListModel item=broadcastList.get(i);
                    // The id column shows the row position i as text rather than the student id.
                    addDynamicStudents(i+"",item.getStudentName(),item.getStudentNumber(),item.getClassName());
                }
            }

        }
    }
    public void sendSmsButton(View view) {
        // Offers the send channels in a dialog. An icon of 0 sets no drawable on the row text.
        final AddFees.Item[] items = {
                new AddFees.Item("WhatsApp", 0),
                new AddFees.Item("Message", 0),
                new AddFees.Item("Cancel", 0)
        };
        ListAdapter adapter = new ArrayAdapter<AddFees.Item>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);
                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                tv.setCompoundDrawablePadding(
                        (int) (5.0f * getResources().getDisplayMetrics().density + 0.5f));
                return v;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Send Reminder");
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                // The index follows the items array: 0 is WhatsApp, 1 is Message, and 2 (Cancel)
                // falls to default and sends nothing.
                switch (which){
                    case 0:
                        SendWhatsApp();
                        break;
                    case 1:
                        // When the fee_reminder_sms_enable preference is true, sending goes
                        // through the SendSMS campaign call in SENDSMS; otherwise it falls back to
                        // SmsUtils.
                        if (preferences.getBoolean("fee_reminder_sms_enable", false)) {
                            new SENDSMS().execute();
                        } else {
                            SendSMS();
                        }
                        break;
                    default:
                        return;
                }
            }
        } );
        AlertDialog dialog = builder.show();
    }
    /**
     * Sends ticked reminders through SendSMS.sendCampaign while tracking the stored
     * user_sms_balance, and returns the text shown in the final toast.
     */
    private class SENDSMS extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            String returnMessage="SMS Balance Low";
            // The balance is stored as a string, and a missing value reads as 0. A balance of 0 or
            // less skips sending and returns "SMS Balance Low".
            int balance=Integer.parseInt(preferences.getString("user_sms_balance","0"));
            if (balance>0){
            try {
                String message = preferences.getString("fee_reminder_sms",
                        "Gentle Fee Reminder. A fee of Rs. [FEES_AMOUNT] of [FEES_MONTHS] month(s) is pending for [STUDENT_NAME] ([BATCH_NAME]). Kindly clear your dues by time. Thanks and Regards [ACADEMY_NAME]");
                // Reset so that, if no row is ticked, an empty toast results instead of the
                // low-balance text.
                returnMessage = "";
                for (int i=0;i<broadcastSmsLayout.getChildCount();i++){
                    LinearLayout view = (LinearLayout) broadcastSmsLayout.getChildAt(i);
                    CheckBox checkBox =  view.findViewById(R.id.sendSmsCB);
                    if(checkBox.isChecked()){
                        FeesReminderListModel item=reminderList.get(i);
                        String msg=message.replace("[STUDENT_NAME]",item.getStudentName())
                                .replace("[ACADEMY_NAME]",preferences.getString("user_academy_name",""))
                                .replace("[FEES_MONTHS]",item.getFeesMonthsCount())
                                .replace("[FEES_AMOUNT]",item.getPendingFees())
                                .replace("[BATCH_NAME]",item.getBatchName());
                        SendSMS sms = new SendSMS(getApplicationContext());

                        String response = sms.sendCampaign(item.getStudentMobile(),msg);

                        // The response must be JSON with message and status keys; a missing key or
                        // unparsable text throws, which stops the loop and returns "Error".
                        JSONObject object = new JSONObject(response.toString());



                        // Overwritten on each send, so the toast shows the message of the last
                        // response.
                        returnMessage = object.getString("message");
                        if (object.getString("status").equals("success")) {
                            // Balance is reduced by the count the server reports and saved after
                            // every successful send. For example, balance 3 with two ticked rows
                            // each costing 2 gives 1, then -1, and the loop stops with "SMS
                            // Balance Low".
                            balance=balance- Integer.parseInt(object.getString("total-messages-sent"));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("user_sms_balance", balance + "");
                            editor.commit();
                            if(balance<=0){
                                returnMessage = "SMS Balance Low";
                                break;
                            }
                        }
                    }
                }
            }catch (Exception e){
                returnMessage="Error";
            }

            }

            return returnMessage;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ReminderSmsSend.this);
            progressDialog.setMessage("Sending Message");
            // Cancelable, so the user can dismiss the dialog while the task keeps running;
            // onPostExecute cancels it either way.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String s) {
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
