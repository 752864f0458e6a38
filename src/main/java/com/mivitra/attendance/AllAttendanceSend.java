package com.mivitra.attendance;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.student_management.AddStudentDetail;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

/**
 * Sends each checked active student of the batch BATCH_ID its attendance between two dates
 * (yyyy-MM-dd, today by default) on WhatsApp, through WhatsAppMessage.AllAttendanceData.
 */
public class AllAttendanceSend extends BaseActivity {
    public EditText dateFromEditText, dateToEditText;
    public LinearLayout broadcastSmsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_attendance_send);
        setTitle(getIntent().getStringExtra("BATCH_NAME"));
        dateFromEditText = findViewById(R.id.dateFromEditText);
        dateToEditText = findViewById(R.id.dateToEditText);
        broadcastSmsLayout = findViewById(R.id.broadcastSmsLayout);
        for (final EditText dateEditText : new EditText[]{dateFromEditText, dateToEditText}) {
            dateEditText.setText(MyFunctions.getDate());
            AddStudentDetail.datePicker(dateEditText);
        }
        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(this);
        studentDetails.open();
        Cursor cursor = studentDetails.fetchAllActiveStudentBatchId(getIntent().getStringExtra("BATCH_ID"));
        while (cursor.moveToNext()) {
            View row = getLayoutInflater().inflate(R.layout.custom_broadcast_sms, null);
            ((TextView) row.findViewById(R.id.idTV)).setText(cursor.getString(cursor.getColumnIndex("student_id")));
            ((TextView) row.findViewById(R.id.studentNameTV)).setText(cursor.getString(cursor.getColumnIndex("student_name")));
            ((TextView) row.findViewById(R.id.mobileNumberTV)).setText(cursor.getString(cursor.getColumnIndex("student_mobile")));
            broadcastSmsLayout.addView(row);
        }
        studentDetails.close();
        findViewById(R.id.selectionCheckBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++)
                    ((CheckBox) broadcastSmsLayout.getChildAt(i).findViewById(R.id.sendSmsCB)).setChecked(((CheckBox) v).isChecked());
            }
        });
    }

    public void sendSmsButton(View view) {
        WhatsAppMessage whatsAppMessage = new WhatsAppMessage(this);
        for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++) {
            View row = broadcastSmsLayout.getChildAt(i);
            if (((CheckBox) row.findViewById(R.id.sendSmsCB)).isChecked())
                whatsAppMessage.AllAttendanceData(((TextView) row.findViewById(R.id.idTV)).getText().toString(),
                        ((TextView) row.findViewById(R.id.studentNameTV)).getText().toString(),
                        dateFromEditText.getText().toString(), dateToEditText.getText().toString());
        }
    }
}
