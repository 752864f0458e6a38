/*
 * Counts the active students of one batch by gender and shows each count and their total in a
 * dialog that only its OK button closes. The database is opened, read and closed before any view
 * is built, so the dialog keeps no cursor open.
 */
package com.mivitra.batch_management;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;

/**
 * Shows the number of male, female, other and all active students of a batch, in the
 * dialog_batch_info layout that FilterInfoDialog uses for a filtered list.
 */
public class BatchInfoDialog {

    public void showDialog(Context context, String batchId, String batchName) {
        int male = 0, female = 0, other = 0;
        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(context);
        studentDetails.open();
        Cursor cursor = studentDetails.fetchAllActiveStudentBatchId(batchId);
        while (cursor.moveToNext()) {
            String gender = cursor.getString(cursor.getColumnIndex("student_gender"));
            // The constant comes first, so a null gender is counted as Other instead of throwing.
            // The match is exact and case-sensitive: genders Male, male and null give male 1 and
            // other 2.
            if ("Male".equals(gender)) male++;
            else if ("Female".equals(gender)) female++;
            else other++;
        }
        cursor.close();
        studentDetails.close();

        // This is final so that the anonymous OK listener can dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches don't close it, so okBT's listener is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_batch_info);
        ((TextView) dialog.findViewById(R.id.batchNameTV)).setText(batchName);
        ((TextView) dialog.findViewById(R.id.maleStudentsTV)).setText("Male : " + male);
        ((TextView) dialog.findViewById(R.id.femaleStudentsTV)).setText("Female : " + female);
        ((TextView) dialog.findViewById(R.id.otherStudentsTV)).setText("Other : " + other);
        ((TextView) dialog.findViewById(R.id.totalStudentsTV)).setText("Total : " + (male + female + other));
        dialog.findViewById(R.id.okBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // This makes the dialog span the screen width and only as tall as its content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
