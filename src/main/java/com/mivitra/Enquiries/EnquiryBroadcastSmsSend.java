/*
 * Sends one message by SMS to the enquirers listed in EnquiryList (ENQUIRY_BUNDLE / ENQUIRY_MODEL):
 * one ticked row per enquirer; [STUDENT_NAME] in the message becomes each enquirer's name.
 */
package com.mivitra.Enquiries;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.list_View_Adapter.EnquiryListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.SmsUtils;

import java.util.ArrayList;

/**
 * One checkbox row is added per enquiry, in list order. Child i of broadcastSmsLayout therefore
 * always belongs to enquiries.get(i) when sending.
 */
public class EnquiryBroadcastSmsSend extends BaseActivity {

    public ArrayList<EnquiryListModel> enquiries;
    public LinearLayout broadcastSmsLayout;
    public EditText messageEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_broadcast_sms_send);
        setTitle("Enquiry SMS");
        // The intent must carry the ENQUIRY_BUNDLE bundle holding the ENQUIRY_MODEL list. If
        // either is absent, this line throws.
        enquiries = (ArrayList<EnquiryListModel>) getIntent().getBundleExtra("ENQUIRY_BUNDLE").getSerializable("ENQUIRY_MODEL");
        messageEditText = findViewById(R.id.messageET);
        broadcastSmsLayout = findViewById(R.id.broadcastSmsLayout);
        for (EnquiryListModel enquiry : enquiries) {
            // Each row is inflated without a parent, added at the end and ticked by default.
            LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_broadcast_sms, null);
            ((TextView) row.findViewById(R.id.idTV)).setText(enquiry.getEnqueryID());
            ((TextView) row.findViewById(R.id.studentNameTV)).setText(enquiry.getEnqueryName());
            ((TextView) row.findViewById(R.id.mobileNumberTV)).setText(enquiry.getEnqueryNumber());
            ((CheckBox) row.findViewById(R.id.sendSmsCB)).setChecked(true);
            broadcastSmsLayout.addView(row);
        }
    }

    public void sendSmsButton(View view) {
        String message = messageEditText.getText().toString();
        // Only an exactly empty message is refused. The text is not trimmed, so spaces alone pass.
        if (message.equals("")) {
            messageEditText.setError("Please Enter Message");
            return;
        }
        SmsUtils smsUtils = new SmsUtils(this);
        // When checkPermission returns false, nothing is sent and the screen stays open.
        if (!smsUtils.checkPermission())
            return;
        // The child index doubles as the index into enquiries, which relies on the rows being
        // added in list order.
        for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++) {
            if (((CheckBox) broadcastSmsLayout.getChildAt(i).findViewById(R.id.sendSmsCB)).isChecked()) {
                EnquiryListModel enquiry = enquiries.get(i);
                // The placeholder is replaced per recipient: for an enquirer named X, "Dear
                // [STUDENT_NAME]" becomes "Dear X".
                smsUtils.sendDirectSMS(enquiry.getEnqueryNumber(), message.replace("[STUDENT_NAME]", enquiry.getEnqueryName()));
            }
        }
        // The toast and finish() run whatever the number of ticked rows, including none.
        Toast.makeText(getApplicationContext(), "SMS Sent Successfully", Toast.LENGTH_SHORT).show();
        finish();
    }
}
