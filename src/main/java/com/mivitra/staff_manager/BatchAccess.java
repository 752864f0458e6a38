/*
 * Lets the user grant per-batch permissions in six areas (attendance, exam, fees, study material,
 * homework, online exam) and returns them to the calling activity. onCreate decodes the
 * BATCH_ACCESS extra with MapUtil.stringToMap into batchAccessMap. It then starts LoadData, which
 * reads active batches off the UI thread and inflates one checkbox row per batch, ticking boxes
 * from the map. The map must be decoded before LoadData starts, because addDynamicBatch reads it
 * while building rows. saveButton rebuilds the map from the rows on screen and returns it,
 * encoded, under the same key with RESULT_OK.
 */
package com.mivitra.staff_manager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BatchAccess  extends BaseActivity{

    public SharedPreferences preferences;
    /**
     * Same container that addDynamicBatch and onPostExecute look up by R.id.batchPercentageLayout;
     * saveButton walks its children, so only rows currently shown are saved.
     */
    public LinearLayout batchLayout;
    /**
     * Parallel lists where index i in batchIds and batchNames describes the same batch; filled in
     * LoadData.doInBackground and read in onPostExecute on the UI thread.
     */
    public ArrayList<String> batchIds = new ArrayList<String>();
    public ArrayList<String> batchNames = new ArrayList<String>();

    /**
     * Encoded access map received from the caller; stays empty when the activity is started
     * without extras.
     */
    public String accessString = "";
    /**
     * Batch id (as text) to access string; replaced in onCreate by the decoded input and rebuilt
     * from scratch in saveButton.
     */
    public Map<String, String> batchAccessMap = new HashMap<String, String>();

    public int selectedRadioId = R.id.radioButtonAll;

    /**
     * Inflates one row for a batch and appends it; the id and name go into TextViews so saveButton
     * can read them back from the row. Batches not in batchAccessMap keep the checkbox states set
     * in the layout.
     */
    public void addDynamicBatch(String batchId,String batchName){
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.batchPercentageLayout);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout1 = (LinearLayout) inflater.inflate(R.layout.custom_batch_access, null);
        ((TextView) linearLayout1.findViewById(R.id.batchIDTV)).setText(batchId);
        ((TextView) linearLayout1.findViewById(R.id.batchNameTV)).setText(batchName);
        CheckBox attendanceCB = ((CheckBox) linearLayout1.findViewById(R.id.attendanceCB));
        CheckBox examCB = ((CheckBox) linearLayout1.findViewById(R.id.examCB));
        CheckBox feesCB = ((CheckBox) linearLayout1.findViewById(R.id.feesCB));
        CheckBox studyMaterialCB = ((CheckBox) linearLayout1.findViewById(R.id.studyMaterialCB));
        CheckBox homeworkCB = ((CheckBox) linearLayout1.findViewById(R.id.homeworkCB));
        CheckBox onlineExamCB = ((CheckBox) linearLayout1.findViewById(R.id.onlineExamCB));
        if(batchAccessMap.containsKey(batchId)){
            // stored value: batchName_attendance_exam_fees_studyMaterial_homework_onlineExam
            String access = batchAccessMap.get(batchId);
            String str[] = access.split("_");
            // Values with fewer than seven underscore-separated parts are skipped, leaving that
            // row's boxes at their layout defaults.
            if(str.length>=7){
                // Flags are taken from the last six tokens, counted back from the end, so a batch
                // name that itself contains underscores still parses. Example:
                // "Maths_A_1_0_1_0_0_1" splits into 8 tokens, n = 1, and str[2]..str[7] give
                // attendance on, exam off, fees on, study material off, homework off, online exam
                // on.
                int n = str.length - 7;
                // A box is checked only when its token is exactly "1"; any other text leaves it
                // unchecked.
                attendanceCB.setChecked((str[n+1].equals("1"))?true:false);
                examCB.setChecked((str[n+2].equals("1"))?true:false);
                feesCB.setChecked((str[n+3].equals("1"))?true:false);
                studyMaterialCB.setChecked((str[n+4].equals("1"))?true:false);
                homeworkCB.setChecked((str[n+5].equals("1"))?true:false);
                onlineExamCB.setChecked((str[n+6].equals("1"))?true:false);
            }
        }
        rootLayout.addView(linearLayout1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_percentage);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accessString = extras.getString("BATCH_ACCESS");
        }
        setTitle("Batch ACCESS");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        batchLayout = (LinearLayout) findViewById(R.id.batchPercentageLayout);
        // getSupportActionBar() can return null when the theme has no action bar; the exception is
        // caught and logged so the screen still opens, just without the Up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchAccessMap = MapUtil.stringToMap(accessString);
        new LoadData().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes without setResult, so the caller gets no BATCH_ACCESS result and
                // unsaved checkbox changes are dropped.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveButton(View view){
        // Cleared first so batches whose boxes were all unticked drop out of the result instead of
        // keeping their old value.
        batchAccessMap.clear();
        for(int i=0;i<batchLayout.getChildCount();i++){
            LinearLayout l = (LinearLayout) batchLayout.getChildAt(i);
            EditText editText = (EditText) l.findViewById(R.id.batchPercentageET);
            TextView batchIDTV = (TextView) l.findViewById(R.id.batchIDTV);
            TextView batchNameTV = (TextView) l.findViewById(R.id.batchNameTV);
            CheckBox attendanceCB = (CheckBox) l.findViewById(R.id.attendanceCB);
            CheckBox examCB = (CheckBox) l.findViewById(R.id.examCB);
            CheckBox feesCB = (CheckBox) l.findViewById(R.id.feesCB);
            CheckBox studyMaterialCB = (CheckBox) l.findViewById(R.id.studyMaterialCB);
            CheckBox homeworkCB = (CheckBox) l.findViewById(R.id.homeworkCB);
            CheckBox onlineExamCB = (CheckBox) l.findViewById(R.id.onlineExamCB);

            // A batch with no box ticked gets no entry at all.
            if(attendanceCB.isChecked() || examCB.isChecked() || feesCB.isChecked() || studyMaterialCB.isChecked() ||
                    homeworkCB.isChecked() ||onlineExamCB.isChecked()){
                // Builds the name, then six 0/1 flags joined by underscores, the last without a
                // trailing separator, matching what addDynamicBatch parses. Example: batch "B1"
                // with id 5, with attendance and fees ticked, becomes key "5" with value
                // "B1_1_0_1_0_0_0".
                String access = batchNameTV.getText().toString()+"_";
                access+=(attendanceCB.isChecked())?"1_":"0_";
                access+=(examCB.isChecked())?"1_":"0_";
                access+=(feesCB.isChecked())?"1_":"0_";
                access+=(studyMaterialCB.isChecked())?"1_":"0_";
                access+=(homeworkCB.isChecked())?"1_":"0_";
                access+=(onlineExamCB.isChecked())?"1":"0";
                batchAccessMap.put(batchIDTV.getText().toString(), access);

            }
        }
        Intent resultIntent = new Intent();
        // Encoded with the same MapUtil helper and key that onCreate decodes, so the caller can
        // pass this string straight back in on the next visit.
        resultIntent.putExtra("BATCH_ACCESS", MapUtil.mapToString(batchAccessMap));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public class LoadData extends AsyncTask<Void,Void,Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            // Cleared first so running the task again does not append duplicate batches.
            batchIds.clear();
            batchNames.clear();
            BatchDetailsDbAdapter staffList = new BatchDetailsDbAdapter(BatchAccess.this);
            staffList.open();
            Cursor cursor = staffList.fetchActiveBatchDetails();
            while (cursor.moveToNext()){
                // The integer id is turned into text so it matches the string keys of
                // batchAccessMap; prefixing "" on the next line turns a null name into "null".
                batchIds.add(""+cursor.getInt(cursor.getColumnIndex("batch_id")));
                batchNames.add(""+cursor.getString(cursor.getColumnIndex("batch_name")));
            }
            cursor.close();
            staffList.close();
            return true;
        }
        @Override
        public void onPostExecute(Boolean result) {
            LinearLayout rootLayout = (LinearLayout) findViewById(R.id.batchPercentageLayout);
            // Removes earlier rows so a reload replaces the list instead of appending to it.
            rootLayout.removeAllViews();
            if(batchIds.size()!=0){
                for(int i=0;i<batchIds.size();i++){
                    addDynamicBatch(batchIds.get(i),batchNames.get(i));
                }
            }
        }
    }
}
