/*
 * Runs AddBatch's onCreate first so the form fields exist, then fills them from the stored batch.
 * AddBatch.saveButton still validates the form and calls the overridden save, which updates the
 * batch row and keeps its students' rows in step with it.
 */
package com.mivitra.batch_management;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;

/**
 * The AddBatch form filled with the batch BATCH_ID, plus its active switch. Saving renames the
 * batch in its students' rows too, and deactivating it makes all its students INACTIVE.
 */
public class UpdateBatch extends AddBatch {
    public String batchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Batch");
        batchId = getIntent().getStringExtra("BATCH_ID");
        // Unlike in the add form, the switch is shown here so that the batch can be deactivated;
        // its starting state comes from the stored status.
        activeSwitch.setVisibility(View.VISIBLE);
        BatchDetailsDbAdapter batchDetails = new BatchDetailsDbAdapter(this);
        batchDetails.open();
        Cursor cursor = batchDetails.showBatchDetails(batchId);
        // Only the first row is read. If BATCH_ID matches nothing, the form stays empty and saving
        // updates no batch row.
        if (cursor.moveToNext()) {
            batchNameEditText.setText(cursor.getString(cursor.getColumnIndex("batch_name")));
            batchTimeEditText.setText(cursor.getString(cursor.getColumnIndex("batch_time")));
            activeSwitch.setChecked("ACTIVE".equals(cursor.getString(cursor.getColumnIndex("batch_status"))));
        }
        cursor.close();
        batchDetails.close();
    }

    @Override
    public void save(BatchDetailsDbAdapter batchDetails, ContentValues values) {
        batchDetails.updateBatchData(batchId, values);
        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(this);
        studentDetails.open();
        ContentValues batchName = new ContentValues();
        // Each student row holds its own copy of the batch name, so the name is rewritten for
        // every student of this batch, even when it is unchanged.
        batchName.put("student_batch_name", values.getAsString(BatchDetailsDbAdapter.BATCH_NAME));
        studentDetails.updateStudentBatchName(batchId, batchName);
        // Only deactivation is passed on to students; turning the switch back on leaves their
        // status as it is.
        if (!activeSwitch.isChecked()) {
            ContentValues inactive = new ContentValues();
            inactive.put("student_status", "INACTIVE");
            studentDetails.updateInactveAllStudents(batchId, inactive);
        }
        studentDetails.close();
    }
}
