/*
 * Shows one to-do task in a modal dialog. showDialog inflates the dialog and binds its text views,
 * then loadData fills them from the database row with the given id. Only the OK button closes it.
 */
package com.mivitra.ToDoTask;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class ToDoTaskDialog {

    public ArrayList<String> items = new ArrayList<String>();

    public TextView taskNameTV, remarksTV, priorityTV, typeTV;

    public Context context;
    /**
     * Needs context and the four text views set first, which showDialog does before calling it. If
     * the cursor returns several rows, the last row's values win.
     */
    public void loadData(String id) {
        ToDoTaskDbAdapter toDoTaskDbAdapter = new ToDoTaskDbAdapter(context);
        toDoTaskDbAdapter.open();
        Cursor cursor = toDoTaskDbAdapter.fetchToDoTask(id);
        while (cursor.moveToNext()) {
            taskNameTV.setText(cursor.getString(cursor.getColumnIndex("to_do_name")));
            remarksTV.setText(cursor.getString(cursor.getColumnIndex("to_do_remarks")));
            String priority = cursor.getString(cursor.getColumnIndex("to_do_priority"));
            typeTV.setText(cursor.getString(cursor.getColumnIndex("to_do_type")));
            // Maps the stored priority codes to labels; any other value leaves the priority view's
            // layout text unchanged.
            if (priority.equals("1")) {
                priorityTV.setText("Low");
            } else if (priority.equals("2")) {
                priorityTV.setText("Medium");
            } else if (priority.equals("3")) {
                priorityTV.setText("High");
            }
        }
        cursor.close();
        toDoTaskDbAdapter.close();
    }

    public Button okButton;

    public void showDialog(Context context, String id) {

        this.context = context;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close it, so the OK button is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_todo_task_info);

        taskNameTV = (TextView) dialog.findViewById(R.id.taskNameTV);
        remarksTV = (TextView) dialog.findViewById(R.id.remarksTV);
        priorityTV = (TextView) dialog.findViewById(R.id.priorityTV);
        typeTV = (TextView) dialog.findViewById(R.id.taskTypeTV);

        loadData(id);

        okButton = (Button) dialog.findViewById(R.id.okBT);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Called after setContentView so the dialog spans the screen width and wraps its content
        // height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }
}
