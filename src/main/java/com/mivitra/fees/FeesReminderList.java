/*
 * Builds the list of students who owe fees by running the fees tab's own calculation for each
 * student, then hands that list to the reminder sender. Students come from one cursor: all active
 * students, or only those sharing the family mobile when STUDENT_MOBILE is given. Each student
 * gets a fresh StudentFeesFragment that is never attached and is used only for loadData, and only
 * students with totalPending above zero are kept. The list is built once in onCreate, shown
 * through the adapter, and passed whole to ReminderSmsSend by sendReminder.
 */
package com.mivitra.fees;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.FeesHistoryListModel;
import com.mivitra.list_View_Adapter.FeesReminderListModel;
import com.mivitra.list_View_Adapter.FeesReminderListViewAdapter;
import com.mivitra.student_management.StudentFeesFragment;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;

/**
 * Students with fees due, each with the pending periods and amount that the student profile's
 * fees tab works out; "Send Reminder" hands them to ReminderSmsSend. With STUDENT_MOBILE
 * (FamilyGroupsList's "Pending Fees") only the students of that family are listed.
 */
public class FeesReminderList extends BaseActivity {
    public ArrayList<FeesReminderListModel> reminderList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_reminder_list);
        setTitle("Fee Reminders");
        String familyMobile = getIntent().getStringExtra("STUDENT_MOBILE");
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(this).open();
        Cursor c = familyMobile == null ? students.fetchAllActiveStudent() : students.fetchAllStudentDetailsMobile(familyMobile);
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex("student_id"));
            StudentFeesFragment fees = new StudentFeesFragment();
            // The fragment is never added to a fragment manager, so its context field is set by
            // hand before loadData is called.
            fees.context = this;
            fees.loadData(id);
            if (fees.totalPending > 0) {
                String months = "";
                for (FeesHistoryListModel row : fees.historyList) {
                    // Each pending row adds one "from - to" line, and trim drops the last newline;
                    // the number of rows goes in as the count of pending periods.
                    months += MyFunctions.formatDateApp(row.getDateFrom(), this) + " - " + MyFunctions.formatDateApp(row.getDateTo(), this) + "\n";
                }
                reminderList.add(new FeesReminderListModel(id, c.getString(c.getColumnIndex("student_name")),
                        c.getString(c.getColumnIndex("student_mobile")), months.trim(), "" + fees.historyList.size(),
                        c.getString(c.getColumnIndex("student_class_subject")), c.getString(c.getColumnIndex("student_batch_name")),
                        "" + fees.totalPending));
            }
        }
        c.close();
        students.close();
        ((ListView) findViewById(R.id.reminderListview)).setAdapter(new FeesReminderListViewAdapter(this, reminderList));
    }

    public void sendReminder(View view) {
        // The whole list travels as one Serializable extra, so the sending screen gets exactly the
        // rows shown here.
        startActivity(new Intent(this, ReminderSmsSend.class).putExtra("REMINDER_LIST", reminderList));
    }
}
