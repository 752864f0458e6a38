package com.mivitra.fees;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.FeesReminderListModel;
import com.mivitra.list_View_Adapter.FeesReminderListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

/**
 * Pending monthly fees of the active students of one family (STUDENT_MOBILE): the whole months
 * from the end of the last paid period (or the start date) to today, times the monthly fee.
 */
public class FeesReminderList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pending Fees");
        ArrayList<FeesReminderListModel> reminders = new ArrayList<>();
        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(this).open();
        FeesRegisterDbAdapter feesDetails = new FeesRegisterDbAdapter(this).open();
        Cursor cursor = studentDetails.fetchAllStudentDetailsMobile(getIntent().getStringExtra("STUDENT_MOBILE"));
        while (cursor.moveToNext()) {
            String studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            if (!"ACTIVE".equals(cursor.getString(cursor.getColumnIndex("student_status")))
                    || !"Monthly".equals(cursor.getString(cursor.getColumnIndex("student_fees_type"))))
                continue;
            String paidUntil = cursor.getString(cursor.getColumnIndex("student_start_date"));
            Cursor last = feesDetails.fetchLastFeesDetails(studentId);
            if (last.moveToNext())
                paidUntil = last.getString(last.getColumnIndex("fees_to_date"));
            long months = Math.max(0, ChronoUnit.MONTHS.between(LocalDate.parse(paidUntil), LocalDate.now()));
            double fee = Double.parseDouble(cursor.getString(cursor.getColumnIndex("student_fees")));
            reminders.add(new FeesReminderListModel(studentId, cursor.getString(cursor.getColumnIndex("student_name")),
                    cursor.getString(cursor.getColumnIndex("student_mobile")), paidUntil, "" + months,
                    cursor.getString(cursor.getColumnIndex("student_class_subject")),
                    cursor.getString(cursor.getColumnIndex("student_batch_name")), "" + months * fee));
        }
        feesDetails.close();
        studentDetails.close();
        ListView listView = new ListView(this);
        listView.setAdapter(new FeesReminderListViewAdapter(this, reminders));
        setContentView(listView);
    }
}
