/*
 * The screen is built by onCreate: loadStudents copies the passed list into broadcastList, and one
 * row is inflated per entry in the same order, all ticked. checkedMessages relies on that order,
 * matching each row index to broadcastList. It builds number/message pairs, which feed one of
 * three senders chosen in sendSmsButton's dialog: WhatsApp intents, direct phone SMS or the
 * SENDSMS gateway task.
 */
package com.mivitra.student_management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.SendSMS;
import com.mivitra.util.SmsUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends one typed message (template pref broadcast_sms) to the checked students of the list
 * StudentList / FamilyStudentList pass in STUDENT_BUNDLE, by SMS (the gateway when
 * broadcast_sms_enable is set, else the phone) or WhatsApp, like fees.ReminderSmsSend.
 */
public class StudentBroadcastSmsSend extends BaseActivity {
    public ArrayList<BroadcastMessageListModel> broadcastList = new ArrayList<>();
    public LinearLayout broadcastSmsLayout;
    public EditText messageEditText;

    /**
     * The students to address: the list passed in STUDENT_BUNDLE.
     */
    public void loadStudents() {
        Bundle bundle = getIntent().getBundleExtra("STUDENT_BUNDLE");
        // The bundle carries the students as a serializable ArrayList under STUDENT_MODEL; the
        // cast is unchecked.
        ArrayList<StudentList2Model> students = (ArrayList<StudentList2Model>) bundle.getSerializable("STUDENT_MODEL");
        for (StudentList2Model s : students)
            broadcastList.add(new BroadcastMessageListModel(s.getStudentID(), s.getStudentName(), s.getStudentNumber(), s.getClassName(), s.getBatchName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_sms_send);
        setTitle("Broadcast Message");
        broadcastSmsLayout = findViewById(R.id.broadcastSmsLayout);
        messageEditText = findViewById(R.id.messageEditText);
        // The template under broadcast_sms starts in the editor, or an empty field when none is
        // saved.
        messageEditText.setText(preferences.getString("broadcast_sms", ""));
        loadStudents();
        for (BroadcastMessageListModel item : broadcastList) {
            View row = getLayoutInflater().inflate(R.layout.custom_broadcast_sms, null);
            ((TextView) row.findViewById(R.id.idTV)).setText(item.getStudentID());
            ((TextView) row.findViewById(R.id.studentNameTV)).setText(item.getStudentName());
            ((TextView) row.findViewById(R.id.mobileNumberTV)).setText(item.getStudentNumber());
            ((CheckBox) row.findViewById(R.id.sendSmsCB)).setChecked(true);
            broadcastSmsLayout.addView(row);
        }
        // The select-all box copies its own state onto every row's checkbox.
        findViewById(R.id.selectionCheckBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++)
                    ((CheckBox) broadcastSmsLayout.getChildAt(i).findViewById(R.id.sendSmsCB)).setChecked(((CheckBox) v).isChecked());
            }
        });
    }

    /**
     * The checked rows' students with their personalised messages.
     */
    public ArrayList<String[]> checkedMessages() {
        String message = messageEditText.getText().toString();
        ArrayList<String[]> messages = new ArrayList<>();
        for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++) {
            if (((CheckBox) broadcastSmsLayout.getChildAt(i).findViewById(R.id.sendSmsCB)).isChecked()) {
                // Row i was inflated from broadcastList entry i, so the index picks that row's
                // student.
                BroadcastMessageListModel item = broadcastList.get(i);
                // [STUDENT_NAME], [BATCH_NAME] and [ACADEMY_NAME] are filled in per student; each
                // array holds the number at 0 and the message at 1.
                messages.add(new String[]{item.getStudentNumber(), message.replace("[STUDENT_NAME]", item.getStudentName())
                        .replace("[BATCH_NAME]", item.getBatchName())
                        .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))});
            }
        }
        return messages;
    }

    public void sendSmsButton(View view) {
        if (messageEditText.getText().toString().trim().equals("")) {
            messageEditText.setError(getResources().getString(R.string.valid_message));
            messageEditText.requestFocus();
            return;
        }
        new AlertDialog.Builder(this).setTitle("Send Message")
                .setItems(new CharSequence[]{"WhatsApp", "Message", "Cancel"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is WhatsApp and 1 is Message; Cancel (2) only closes the dialog.
                        if (which == 0) {
                            sendWhatsApp();
                        } else if (which == 1) {
                            if (preferences.getBoolean("broadcast_sms_enable", false)) {
                                // The gateway is used only when broadcast_sms_enable is on.
                                new SENDSMS().execute();
                            } else {
                                sendDirectSms();
                            }
                        }
                    }
                }).show();
    }

    public void sendDirectSms() {
        SmsUtils smsUtils = new SmsUtils(this);
        // If SmsUtils.checkPermission() returns false, nothing is sent.
        if (!smsUtils.checkPermission())
            return;
        for (String[] m : checkedMessages())
            smsUtils.sendDirectSMS(m[0], m[1]);
        Toast.makeText(getApplicationContext(), "SMS Sent Successfully", Toast.LENGTH_SHORT).show();
    }

    public void sendWhatsApp() {
        for (String[] m : checkedMessages()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The WhatsApp package comes from the whatsapp preference, with com.whatsapp as
                // the default.
                intent.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                // The message is URL-encoded as UTF-8 so spaces and symbols survive in the text
                // parameter; one intent is started per checked student.
                intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + m[0] + "&text=" + URLEncoder.encode(m[1], "UTF-8")));
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
                else
                    Toast.makeText(getApplicationContext(), "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the messages through the SMS gateway, one per student, while the balance lasts.
     */
    public class SENDSMS extends AsyncTask<Void, Void, String> {
        /**
         * Built when the task is created, on the main thread, because checkedMessages reads the
         * views.
         */
        ArrayList<String[]> messages = checkedMessages();

        @Override
        protected String doInBackground(Void... voids) {
            // Returned as is when no row is checked, since the loop then never runs.
            String returnMessage = "No student selected";
            // The balance is read once and then lowered locally after each successful send.
            int balance = Integer.parseInt(preferences.getString("user_sms_balance", "0"));
            try {
                for (String[] m : messages) {
                    // Stops before the next send once the balance is 0 or less; messages already
                    // sent stay sent.
                    if (balance <= 0)
                        return "SMS Balance Low";
                    JSONObject object = new JSONObject(new SendSMS(getApplicationContext()).sendCampaign(m[0], m[1]));
                    returnMessage = object.getString("message");
                    if (object.getString("status").equals("success")) {
                        // For example, a balance of 10 with "total-messages-sent" of 2 leaves 8,
                        // which is written back as a string.
                        balance = balance - Integer.parseInt(object.getString("total-messages-sent"));
                        preferences.edit().putString("user_sms_balance", balance + "").commit();
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop; sends and balance changes made before it stay as
                // they are.
                returnMessage = "Error";
            }
            // This is the gateway's message for the last student sent.
            return returnMessage;
        }

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        }
    }
}
