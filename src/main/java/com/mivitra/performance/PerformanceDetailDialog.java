/*
 * Shows a student's four stored performance ratings in a dialog that only its OK button closes.
 * showDialog stores the context and binds the rating bars before it calls loadData, because
 * loadData needs both. loadData reads every row the adapter returns for the student, and each row
 * overwrites the bars, so the last row read is what shows. With no rows, the bars keep their
 * layout values. Each stored text value goes through Float.parseFloat, so "3.5" shows 3.5 stars,
 * and non-numeric text throws NumberFormatException.
 */
package com.mivitra.performance;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;

public class PerformanceDetailDialog {

    public Context context;
    public RatingBar behaviourRating, punctualityRating, intelligenceRating, taskRating;
    public Button okButton;

    public void loadData(String studentId) {

        PerformanceRegisterDbAdapter registerDB = new PerformanceRegisterDbAdapter(context);
        registerDB.open();

        Cursor c = registerDB.showPerformanceDetails(studentId);
        try {

        while (c.moveToNext()) {

            float behaviourVal = Float.parseFloat(c.getString(c.getColumnIndex("behaviour")));
            float punctualityVal = Float.parseFloat(c.getString(c.getColumnIndex("punctuality")));
            float intelligenceVal = Float.parseFloat(c.getString(c.getColumnIndex("intelligence")));
            float taskCompletionVal = Float.parseFloat(c.getString(c.getColumnIndex("task_completion")));

            behaviourRating.setRating(behaviourVal);
            punctualityRating.setRating(punctualityVal);
            intelligenceRating.setRating(intelligenceVal);
            taskRating.setRating(taskCompletionVal);

        }
        } finally {
            c.close();
            registerDB.close();
        }
    }

    public void showDialog(Context context, String studentId) {

        // Must be set before loadData, which opens the database with this context.
        this.context = context;
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps are ignored, so the OK button is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_performance_detail);

        behaviourRating = (RatingBar) dialog.findViewById(R.id.behaviourRating);
        punctualityRating = (RatingBar) dialog.findViewById(R.id.punctualityRating);
        intelligenceRating = (RatingBar) dialog.findViewById(R.id.intelligenceRating);
        taskRating = (RatingBar) dialog.findViewById(R.id.taskRating);

        loadData(studentId);

        okButton = (Button) dialog.findViewById(R.id.okBT);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Applied after setContentView so the dialog spans the full screen width instead of
        // wrapping its content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        dialog.show();
    }
}
