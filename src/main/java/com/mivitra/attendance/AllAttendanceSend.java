/*
 * Sends each checked student of a batch his attendance between two dates (present, absent and leave
 * days), by SMS or WhatsApp. The screen, the students, the date pickers and the sending are those of
 * Exams.AllExamsSend, which was made from this screen's layout; only the message differs.
 */
package com.mivitra.attendance;

import android.database.Cursor;
import android.os.Bundle;

import com.mivitra.Exams.AllExamsSend;
import com.mivitra.db.AttendanceRegisterDbAdapter;

public class AllAttendanceSend extends AllExamsSend {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Send Attendance");
    }

    /** The attendance summary of one student within the selected dates. */
    @Override
    public String ExamsData(String id, String name, String batch_name) {
        int present = 0, absent = 0, leave = 0;
        AttendanceRegisterDbAdapter adapter = new AttendanceRegisterDbAdapter(getApplicationContext());
        adapter.open();
        Cursor cursor = adapter.showAttendanceDetailsDate(id, fromDate, toDate);
        while (cursor.moveToNext()) {
            String status = cursor.getString(cursor.getColumnIndex("status"));
            if (status.equals("Present")) present++;
            else if (status.equals("Absent")) absent++;
            else if (status.equals("Leave")) leave++;
        }
        cursor.close();
        adapter.close();
        return name + "(" + batch_name + ")\n" + dateFromEditText.getText() + " to " + dateToEditText.getText()
                + "\nPresent : " + present + "\nAbsent : " + absent + "\nLeave : " + leave;
    }
}
