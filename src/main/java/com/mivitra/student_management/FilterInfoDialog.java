/*
 * Shows a non-cancelable dialog with male, female, other and total counts for a list of
 * StudentList2Model rows. showDialog stores the context and the list, finds the count views, calls
 * LoadData to fill them and shows the dialog, which only its OK button closes.
 */
package com.mivitra.student_management;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class FilterInfoDialog {

    public ArrayList<StudentList2Model> students;
    public Button okButton;

    public TextView batchNameView;
    public TextView maleCountView;
    public TextView femaleCountView;
    public TextView otherCountView;
    public TextView totalCountView;
    public Context context;

    /**
     * Needs showDialog to have set students and the four count views first. Each row's
     * getStudentStatus value is matched exactly against Male and Female, and any other value
     * counts as other, so the total always equals the list size. For example, Male, Male, Female
     * and Unknown give 2, 1, 1 and 4.
     */
    public void LoadData() {
        //calculating total number of male, female and others
        int maleCount = 0;
        int femaleCount = 0;
        int otherCount = 0;

        for(int i = 0; i < students.size(); i++) {
            StudentList2Model studentModel = students.get(i);
            if(studentModel.getStudentStatus().equals("Male"))
            {
                maleCount++;
            } else if(studentModel.getStudentStatus().equals("Female"))
            {
                femaleCount++;
            } else {
                otherCount++;
            }
        }

        maleCountView.setText("" + maleCount);
        femaleCountView.setText("" + femaleCount);
        otherCountView.setText("" + otherCount);
        totalCountView.setText("" + (maleCount + femaleCount + otherCount));
    }

    public void showDialog(Context context, ArrayList<StudentList2Model> students) {
        this.context = context;
        this.students = students;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_batch_info);

        batchNameView = dialog.findViewById(R.id.batchNameTV);
        batchNameView.setText("Filtered Data");
        maleCountView = (TextView)dialog.findViewById(R.id.maleStudentsTV);
        femaleCountView = (TextView)dialog.findViewById(R.id.femaleStudentsTV);
        otherCountView = (TextView)dialog.findViewById(R.id.otherStudentsTV);
        totalCountView = dialog.findViewById(R.id.totalStudentsTV);
        // Must come after the count views are found, since LoadData writes into them.
        LoadData();
        okButton = (Button)dialog.findViewById(R.id.okBT);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Applied after setContentView so the dialog spans the screen width and wraps its height.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }
}
