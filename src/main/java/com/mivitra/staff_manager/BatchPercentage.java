/*
 * Lets the user enter a percentage for each active batch and hands the entries back to the caller.
 * onCreate decodes the BATCH_PERCENTAGE extra with MapUtil.stringToMap into batchPercentageMap
 * before LoadData runs, since addDynamicBatch prefills each row's text field from it. LoadData
 * reads active batches in the background and inflates one row per batch on the UI thread.
 * saveButton collects the non-empty fields into the map, encodes it and returns it under the same
 * key with RESULT_OK.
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

public class BatchPercentage  extends BaseActivity{

    public SharedPreferences preferences;
    public LinearLayout batchLayout;
    public ArrayList<String> batchIds = new ArrayList<String>();
    public ArrayList<String> batchNames = new ArrayList<String>();

    public String percentageString = "";
    /**
     * Batch id text mapped to the percentage text exactly as typed; nothing here checks that it is
     * numeric or within 0 to 100.
     */
    public Map<String, String> batchPercentageMap = new HashMap<String, String>();

    public int selectedRadioId = R.id.radioButtonAll;

    /**
     * Rows for batches missing from the map start with an empty field.
     */
    public void addDynamicBatch(String batchId,String batchName){
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.batchPercentageLayout);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout1 = (LinearLayout) inflater.inflate(R.layout.custom_batch_percentage, null);
        ((TextView) linearLayout1.findViewById(R.id.batchIDTV)).setText(batchId);
        ((TextView) linearLayout1.findViewById(R.id.batchNameTV)).setText(batchName);
        ((EditText) linearLayout1.findViewById(R.id.batchPercentageET)).setText((batchPercentageMap.containsKey(batchId))?batchPercentageMap.get(batchId):"");

        rootLayout.addView(linearLayout1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_percentage);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            percentageString = extras.getString("BATCH_PERCENTAGE");
        }
        setTitle("Batch Percentage");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        batchLayout = (LinearLayout) findViewById(R.id.batchPercentageLayout);
        try {
            // A missing action bar only costs the Up arrow; the null pointer is caught and logged.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchPercentageMap = MapUtil.stringToMap(percentageString);
        new LoadData().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes without a result, discarding any edits.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveButton(View view){
        // Cleared first, so batches whose field was emptied drop out of the result.
        batchPercentageMap.clear();
        for(int i=0;i<batchLayout.getChildCount();i++){
            LinearLayout l = (LinearLayout) batchLayout.getChildAt(i);
            EditText editText = (EditText) l.findViewById(R.id.batchPercentageET);
            TextView batchIDTV = (TextView) l.findViewById(R.id.batchIDTV);

            // Only non-empty fields become entries; text made only of spaces still counts as
            // non-empty and is stored.
            if(!editText.getText().toString().equals("")){
                batchPercentageMap.put(batchIDTV.getText().toString(), editText.getText().toString());

            }
        }
        Intent resultIntent = new Intent();
        // Same key and MapUtil encoding that onCreate reads, so the result can be passed back in
        // unchanged.
        resultIntent.putExtra("BATCH_PERCENTAGE", MapUtil.mapToString(batchPercentageMap));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public class LoadData extends AsyncTask<Void,Void,Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            // Cleared so a rerun does not duplicate rows; ids are stored as text to match the map
            // keys.
            batchIds.clear();
            batchNames.clear();
            BatchDetailsDbAdapter staffList = new BatchDetailsDbAdapter(BatchPercentage.this);
            staffList.open();
            Cursor cursor = staffList.fetchActiveBatchDetails();
            while (cursor.moveToNext()){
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
            // Old rows are removed before the list is rebuilt.
            rootLayout.removeAllViews();
            if(batchIds.size()!=0){
                for(int i=0;i<batchIds.size();i++){
                    addDynamicBatch(batchIds.get(i),batchNames.get(i));
                }
            }
        }
    }
}
