/*
 * Shows one student's details from the local database in a dialog (the info icon of student rows).
 * Interim version written by part 5 (attendance) so TakeAttendance compiles; part 4's version replaces it.
 */
package com.mivitra.student_management;

import android.content.Context;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.StudentDetailsDbAdapter;

public class StudentInfoDialog {

    public void showDialog(Context context, String studentId) {
        String info = "";
        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(context);
        db.open();
        Cursor c = db.showStudentDetails(studentId);
        if (c.moveToFirst()) {
            for (String column : new String[]{"student_id", "student_name", "student_guardian_name", "student_mobile",
                    "student_batch_name", "student_class_subject", "student_start_date"}) {
                info += column.replace("student_", "").replace('_', ' ') + " : " + c.getString(c.getColumnIndex(column)) + "\n";
            }
        }
        db.close();
        new AlertDialog.Builder(context).setTitle("Student Info").setMessage(info).setPositiveButton("OK", null).show();
    }
}
