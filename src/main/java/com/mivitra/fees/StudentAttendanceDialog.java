/*
 * Shows a non-cancellable dialog with a student's present and absent day counts between two dates,
 * read from the local attendance register. showDialog sets mContext and looks up the four
 * TextViews, and only then calls loadData, because loadData needs the context to open the adapter
 * and writes its counts into presentDaysTV and absentDaysTV.
 */
package com.mivitra.fees;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

public class StudentAttendanceDialog {

    public TextView fromDateTV, toDateTV, presentDaysTV, absentDaysTV;
    public Button okButton;
    public Context mContext;

    /**
     * Counts the rows returned for the student and date range by comparing each row's "status"
     * text case-sensitively. For example, rows Present, Absent, Present, Leave give "2 Days" and
     * "1 Days", and the Leave row counts toward neither.
     */
    public void loadData(String studentId, String fromDate, String toDate) {
        AttendanceRegisterDbAdapter dbAdapter = new AttendanceRegisterDbAdapter(mContext);
        dbAdapter.open();
        Cursor cursor = dbAdapter.showAttendanceDetailsDate(studentId, fromDate, toDate);
        int present = 0, absent = 0;
        while (cursor.moveToNext()) {
            if(cursor.getString(cursor.getColumnIndex("status")).equals("Present")){
                present++;
            }
            if(cursor.getString(cursor.getColumnIndex("status")).equals("Absent")){
                absent++;
            }
        }
        // The cursor and the adapter are both closed before the views are updated, so no database
        // handle stays open while the dialog is shown.
        cursor.close();
        dbAdapter.close();
        presentDaysTV.setText(present+" Days");
        absentDaysTV.setText(absent+" Days");
    }

    public void showDialog(Context context, String studentId, String fromDate, String toDate) {
        mContext = context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog, so the OK button is the only
        // way to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_student_attendence);

        fromDateTV = dialog.findViewById(R.id.fromDateTV);
        fromDateTV.setText(MyFunctions.formatDateApp(fromDate, context));
        toDateTV = dialog.findViewById(R.id.toDateTV);
        toDateTV.setText(MyFunctions.formatDateApp(toDate, context));
        presentDaysTV = dialog.findViewById(R.id.presentDaysTV);
        absentDaysTV = dialog.findViewById(R.id.absentDaysTV);

        // This must run after presentDaysTV and absentDaysTV are assigned, or loadData would set
        // text on null views.
        loadData(studentId, fromDate, toDate);

        okButton = dialog.findViewById(R.id.okBT);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The width is set after setContentView so that the dialog fills the screen width and
        // wraps its height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
