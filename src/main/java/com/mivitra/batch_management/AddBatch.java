/*
 * Collects a batch's name, time and status from the form, refuses an empty name, and passes the
 * values to save(), which inserts a batch_details row. saveButton opens the adapter around save()
 * and then closes the screen with RESULT_OK. Subclasses reuse readForm and saveButton and override
 * save() to store the batch differently, as UpdateBatch does.
 */
package com.mivitra.batch_management;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

/**
 * Form for a new batch: name (required) and timing. Saves an ACTIVE row in batch_details and
 * returns RESULT_OK so that BatchesList reloads.
 */
public class AddBatch extends BaseActivity {
    /**
     * These are bound in onCreate, so readForm must not run before it; UpdateBatch fills these
     * same fields from the stored batch.
     */
    public EditText batchNameEditText, batchTimeEditText;
    public Switch activeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_batch);
        setTitle("Add Batch");
        batchNameEditText = findViewById(R.id.batchNameEditText);
        batchTimeEditText = findViewById(R.id.batchTimeEditText);
        activeSwitch = findViewById(R.id.activeSwitch);
    }

    /**
     * The batch's values from the form; an empty name is refused with an error on the field.
     */
    public ContentValues readForm() {
        // The name is trimmed before the check, so a name of only spaces counts as empty.
        // Returning null tells saveButton to stop without opening the database.
        if (batchNameEditText.getText().toString().trim().equals("")) {
            batchNameEditText.setError(getResources().getString(R.string.valid_batch_name));
            batchNameEditText.requestFocus();
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(BatchDetailsDbAdapter.BATCH_NAME, batchNameEditText.getText().toString().trim());
        values.put(BatchDetailsDbAdapter.BATCH_TIME, batchTimeEditText.getText().toString().trim());
        // The switch alone decides the stored status: checked gives ACTIVE and unchecked gives
        // INACTIVE.
        values.put(BatchDetailsDbAdapter.BATCH_STATUS, activeSwitch.isChecked() ? "ACTIVE" : "INACTIVE");
        return values;
    }

    /**
     * The caller has already opened the adapter and closes it afterwards, so this must not close
     * it itself; subclasses override it to update instead of insert.
     */
    public void save(BatchDetailsDbAdapter batchDetails, ContentValues values) {
        batchDetails.insertBatchData(values);
    }

    public void saveButton(View view) {
        ContentValues values = readForm();
        if (values == null)
            return;
        BatchDetailsDbAdapter batchDetails = new BatchDetailsDbAdapter(this);
        batchDetails.open();
        save(batchDetails, values);
        batchDetails.close();
        Toast.makeText(this, "Batch Saved Successfully", Toast.LENGTH_LONG).show();
        // Handing back the launching intent with RESULT_OK tells the calling screen that a batch
        // was saved.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
