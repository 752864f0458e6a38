/*
 * showDialog builds a dialog that cannot be cancelled and fills its text views from the first row
 * that showStudentDetails returns for the id. It then wires up the mobile link, the optional photo
 * and the OK button, and shows the dialog. The cursor and the adapter are closed before the dialog
 * appears. If no row matches, the fields keep their layout text and the dialog still opens.
 */
package com.mivitra.student_management;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * The student twin of staff_manager.StaffInfoDialog: a dialog with the student's photo and
 * details; a tap on the mobile number dials it.
 */
public class StudentInfoDialog {

    public void showDialog(final Context context, String studentId) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps don't close the dialog, so okBT is the only way to dismiss
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_student_info);
        // Final so that the click listener reads the number that the cursor filled in.
        final TextView mobileTextView = dialog.findViewById(R.id.mobileTV);

        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(context);
        studentDetails.open();
        Cursor cursor = studentDetails.showStudentDetails(studentId);
        // Only the first matching row is used.
        if (cursor.moveToNext()) {
            // The columns and views arrays pair by index; for example, index 3 puts student_mobile
            // into mobileTV. A new field needs an entry at the same position in both arrays.
            String[] columns = {"student_id", "student_name", "student_guardian_name", "student_mobile",
                    "student_address", "student_batch_name", "student_class_subject", "student_school_college"};
            int[] views = {R.id.studentIdTV, R.id.studentNameTV, R.id.guardianNameTV, R.id.mobileTV,
                    R.id.addressTV, R.id.batchNameTV, R.id.classTV, R.id.schoolTV};
            for (int i = 0; i < columns.length; i++)
                ((TextView) dialog.findViewById(views[i])).setText(cursor.getString(cursor.getColumnIndex(columns[i])));
            ((TextView) dialog.findViewById(R.id.startDateTV)).setText(
                    MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("student_start_date")), context));
        }
        cursor.close();
        studentDetails.close();

        // The underline marks the number as tappable. The OR keeps the paint flags already set.
        mobileTextView.setPaintFlags(mobileTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mobileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Uri.encode escapes characters such as '+' or spaces so that the tel: URI keeps
                // the number intact.
                intent.setData(Uri.parse("tel:" + Uri.encode(mobileTextView.getText().toString())));
                // The context may not be an Activity, and starting an activity from a non-activity
                // context without this flag throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // The photo is looked up by student id under external storage. If no file exists, the
        // layout's default image stays.
        File picture = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics", studentId + ".jpg");
        if (picture.exists())
            ((CircleImageView) dialog.findViewById(R.id.studentImageView)).setImageBitmap(BitmapFactory.decodeFile(picture.toString()));

        dialog.findViewById(R.id.okBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Set after setContentView so that the dialog spans the screen width while its height
        // follows the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
