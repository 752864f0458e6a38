/*
 * Sends one message to the ticked active staff members, by the SMS gateway when
 * broadcast_sms_enable is on, otherwise by the phone's own SMS. [STAFF_NAME] and [ACADEMY_NAME]
 * in the message are filled in per staff member.
 */
package com.mivitra.staff_manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.PreferencesCustomSms;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;

import org.json.JSONObject;

import java.util.ArrayList;

public class BroadcastStaffSmsSend extends BaseActivity {

    public EditText messageEdit;
    /**
     * Holds one inflated row per active staff member, in cursor order; the select-all box and
     * sendSmsButton both walk its children.
     */
    public LinearLayout broadcastSmsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_staff_sms_send);
        setTitle("Broadcast SMS");
        messageEdit = findViewById(R.id.messageEditText);
        // The saved broadcast template, or the default one if none was saved, starts in the
        // editor.
        messageEdit.setText(preferences.getString(PreferencesCustomSms.BroadcastSMS.SMS_KEY, PreferencesCustomSms.BroadcastSMS.DEFAULT_SMS));
        broadcastSmsLayout = findViewById(R.id.broadcastSmsLayout);
        final CheckBox selectAllCheckBox = findViewById(R.id.selectionCheckBox);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row's checkbox is set to the select-all box's new state, so one tap ticks
                // or clears all rows.
                for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++) {
                    ((CheckBox) broadcastSmsLayout.getChildAt(i).findViewById(R.id.sendSmsCB)).setChecked(selectAllCheckBox.isChecked());
                }
            }
        });

        // open() returns the adapter itself, which lets it be chained.
        StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(this).open();
        Cursor cursor = staffDetailsDbAdapter.fetchAllActiveSaff();
        while (cursor.moveToNext()) {
            View row = getLayoutInflater().inflate(R.layout.custom_broadcast_sms, null);
            ((TextView) row.findViewById(R.id.idTV)).setText(cursor.getString(cursor.getColumnIndex("staff_id")));
            ((TextView) row.findViewById(R.id.studentNameTV)).setText(cursor.getString(cursor.getColumnIndex("staff_name")));
            ((TextView) row.findViewById(R.id.mobileNumberTV)).setText(cursor.getString(cursor.getColumnIndex("staff_mobile")));
            broadcastSmsLayout.addView(row);
        }
        // The rows keep copies of the text, so the cursor and the database can be closed once they
        // are built.
        cursor.close();
        staffDetailsDbAdapter.close();
    }

    public void sendSmsButton(View view) {
        // A message made only of spaces is rejected as empty.
        if (messageEdit.getText().toString().trim().equals("")) {
            messageEdit.setError("Please enter the message");
            messageEdit.requestFocus();
            return;
        }
        // number, message, number, message, ... of the ticked rows
        ArrayList<String> numberMessages = new ArrayList<>();
        for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++) {
            View row = broadcastSmsLayout.getChildAt(i);
            if (((CheckBox) row.findViewById(R.id.sendSmsCB)).isChecked()) {
                numberMessages.add(((TextView) row.findViewById(R.id.mobileNumberTV)).getText().toString());
                // Placeholders are filled in per row: "Dear [STAFF_NAME]" becomes "Dear Sam" for a
                // row showing Sam.
                numberMessages.add(messageEdit.getText().toString()
                        .replace("[STAFF_NAME]", ((TextView) row.findViewById(R.id.studentNameTV)).getText().toString())
                        .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", "")));
            }
        }
        // With no row ticked, nothing is sent.
        if (numberMessages.isEmpty()) {
            Toast.makeText(this, "Please select staff", Toast.LENGTH_SHORT).show();
        } else if (preferences.getBoolean(PreferencesCustomSms.BroadcastSMS.SMS_ENABLE, false)) {
            // The flat list becomes the varargs of GatewaySms, which reads it two items at a time.
            new GatewaySms(this).execute(numberMessages.toArray(new String[0]));
        } else {
            SmsUtils smsUtils = new SmsUtils(this);
            // If SmsUtils.checkPermission() returns false, nothing is sent.
            if (!smsUtils.checkPermission()) {
                return;
            }
            // Steps of two: index i is a number and i + 1 is its message.
            for (int i = 0; i < numberMessages.size(); i += 2) {
                smsUtils.sendDirectSMS(numberMessages.get(i), numberMessages.get(i + 1));
            }
            Toast.makeText(this, "SMS Sent Successfully To Selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends number/message pairs through the SMS gateway (SendSMS) while the SMS balance lasts,
     * lowers user_sms_balance by what the gateway reports as sent, and shows its last answer.
     */
    public static class GatewaySms extends AsyncTask<String, Void, String> {
        public final Context context;

        public GatewaySms(Context context) {
            // Keeps the application context rather than the activity, so a task that outlives the
            // screen holds no reference to it.
            this.context = context.getApplicationContext();
        }

        @Override
        public String doInBackground(String... numberMessages) {
            // The balance is a string in this preferences file, and the same file is rewritten
            // after each successful send.
            SharedPreferences preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
            String answer = "";
            try {
                // The i + 1 bound skips a trailing number that has no message.
                for (int i = 0; i + 1 < numberMessages.length; i += 2) {
                    // The balance is read again before each pair, so the amount written after the
                    // previous send is used.
                    int balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
                    // Stops before the next send once the balance reaches 0 or less; pairs already
                    // sent stay sent.
                    if (balance <= 0) {
                        return "SMS Balance Low";
                    }
                    JSONObject reply = new JSONObject(new SendSMS(context).sendCampaign(numberMessages[i], numberMessages[i + 1]));
                    answer = reply.getString("message");
                    if (reply.getString("status").equals("success")) {
                        // For example, a balance of 10 and a reported "total-messages-sent" of 2
                        // store "8"; commit() writes synchronously, which is allowed on this
                        // background thread.
                        balance -= Integer.parseInt(reply.getString("total-messages-sent"));
                        preferences.edit().putString("user_sms_balance", balance + "").commit();
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a bad reply, a missing key or an unparsable number, ends
                // the loop; messages already sent and balance already lowered stay as they are.
                return "Error";
            }
            // This is the gateway's message for the last pair, or "" when no pairs were given.
            return answer;
        }

        @Override
        public void onPostExecute(String answer) {
            // Runs on the main thread, where a toast may be shown.
            Toast.makeText(context, answer, Toast.LENGTH_LONG).show();
        }
    }
}
