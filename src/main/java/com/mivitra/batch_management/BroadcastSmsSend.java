/*
 * Reuses the parent broadcast screen and changes only how its recipient list is filled, keeping it
 * to one batch's active students.
 */
package com.mivitra.batch_management;

import android.database.Cursor;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.student_management.StudentBroadcastSmsSend;

/**
 * The broadcast message screen addressed to the active students of the batch BATCH_ID.
 */
public class BroadcastSmsSend extends StudentBroadcastSmsSend {

    /**
     * Appends one model per active student of BATCH_ID to the parent's broadcastList, holding id,
     * name, mobile, class/subject and batch name. The title is set to BATCH_NAME.
     */
    @Override
    public void loadStudents() {
        setTitle(getIntent().getStringExtra("BATCH_NAME"));
        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(this);
        studentDetails.open();
        Cursor cursor = studentDetails.fetchAllActiveStudentBatchId(getIntent().getStringExtra("BATCH_ID"));
        while (cursor.moveToNext()) {
            broadcastList.add(new BroadcastMessageListModel(cursor.getString(cursor.getColumnIndex("student_id")),
                    cursor.getString(cursor.getColumnIndex("student_name")), cursor.getString(cursor.getColumnIndex("student_mobile")),
                    cursor.getString(cursor.getColumnIndex("student_class_subject")), cursor.getString(cursor.getColumnIndex("student_batch_name"))));
        }
        cursor.close();
        studentDetails.close();
    }
}
