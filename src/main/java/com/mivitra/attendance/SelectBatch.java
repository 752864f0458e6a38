/*
 * Shows the active batches, each with today's present, absent and leave counts, and lets the user
 * filter them by name and act on one. Each time the screen resumes, LoadData reads the batches on
 * a worker thread. For each batch it calls AttedanceData, which refills the shared
 * attendanceCounts map. Each count is copied into a list model, and the rebuilt list is then
 * handed to a fresh adapter. Tapping a row reads the batch id and name from the row's views and
 * offers a choice to take attendance or send it.
 */
package com.mivitra.attendance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BatchAttendanceListModel;
import com.mivitra.list_View_Adapter.BatchAttendanceListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectBatch extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Backing list for the adapter. LoadData clears and refills it on every resume, so it always
     * mirrors the database at the last load.
     */
    public ArrayList<BatchAttendanceListModel> batches = new ArrayList<BatchAttendanceListModel>();
    public BatchAttendanceListViewAdapter batchAdapter;
    public SharedPreferences preferences;
    public ProgressDialog mProgress;
    public ListView listView;
    /**
     * Passed with the AllAttendanceSend launch so that a returned result can be recognised by this
     * code.
     */
    public final int requestCode=10;
    /**
     * Scratch map from status name to count text. It is shared across batches and rewritten by
     * AttedanceData before each batch is read.
     */
    public HashMap<String, String> attendanceCounts = new HashMap<String, String>();

    /**
     * Fills attendanceCounts with today's per-status totals for one batch. It runs once per batch
     * from LoadData's worker thread, and the caller must read the counts before the next call
     * overwrites them.
     */
    public void AttedanceData(String id){
        // The reset is needed because the map is reused. If batch A had 2 leaves and batch B has
        // no leave rows, B would otherwise show A's 2; with the reset it shows 0.
        attendanceCounts.put("Not Set","0");
        attendanceCounts.put("Present","0");
        attendanceCounts.put("Absent","0");
        attendanceCounts.put("Leave","0");
        AttendanceRegisterDbAdapter db = new AttendanceRegisterDbAdapter(getApplicationContext());
       db.open();
       // Each row gives a status name in column 0 and its count in column 1. A status missing from
       // the result keeps the "0" set above.
       Cursor cursor = db.showAttendanceTotal(id, MyFunctions.getDate());
       while(cursor.moveToNext())
       {
           String str = cursor.getString(0);
           String cou = cursor.getString(1);
           attendanceCounts.put(str,cou);
       }
       cursor.close();
       db.close();

    }
    /**
     * Offers two actions for the tapped batch. Both pass the same BATCH_ID and BATCH_NAME extras
     * that the target screens read.
     */
    public void OptionSelection(final String batchId, final String batchName){
        String[] options  ={"Take Attendance","Send Attendance"};
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectBatch.this);
        builder.setTitle("Select an option");
        builder.setItems(options,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent allAtt=null;
                        switch (which){
                            case 0:
                                allAtt = new Intent(SelectBatch.this, TakeAttendance.class);
                                allAtt.putExtra("BATCH_ID", batchId);
                                allAtt.putExtra("BATCH_NAME", batchName);
                                startActivity(allAtt);
                                break;

                            case 1:
                                allAtt = new Intent(SelectBatch.this, AllAttendanceSend.class);
                                allAtt.putExtra("BATCH_ID", batchId);
                                allAtt.putExtra("BATCH_NAME", batchName);
                                // Started for a result, unlike the take branch. When either screen
                                // closes, onResume reloads the list, so the counts refresh in both
                                // cases.
                                startActivityForResult(allAtt,requestCode);
                                break;
                        }


                    }
                });
        builder.show();
    }

    /**
     * Not cancelable, so the user must tap OK; OK only closes the dialog and leaves the empty list
     * on screen.
     */
    public void listEmptyAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.empty_batch_list_alert_1))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);
        setTitle("Select Batch");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        String myMessage = getResources().getString(R.string.loading_info);
        mProgress.setTitle(myMessage);
        myMessage = getResources().getString(R.string.please_wait);
        mProgress.setMessage(myMessage);

        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        listView = (ListView) findViewById(R.id.batchListview);
        // Bound to the still-empty list so the view has an adapter before LoadData runs in
        // onResume. LoadData later replaces it with a new adapter.
        batchAdapter = new BatchAttendanceListViewAdapter(SelectBatch.this, batches);
        listView.setAdapter(batchAdapter);
        listView.setOnItemClickListener(this);

        // Seeds the four keys so the map never lacks a status before the first AttedanceData call.
        attendanceCounts.put("Not Set","0");
        attendanceCounts.put("Present","0");
        attendanceCounts.put("Absent","0");
        attendanceCounts.put("Leave","0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_batches, menu);
        MenuItem searchViewItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {


                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Reads the batchAdapter field on every keystroke, so filtering applies to
                // whichever adapter LoadData installed most recently.
                batchAdapter.getFilter().filter(s);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The id and name come from the tapped row's own views, so they match what the row shows
        // whatever filter is active.
        TextView batchId = (TextView) view.findViewById(R.id.batchIdTextView);
        TextView batchName = (TextView) view.findViewById(R.id.batchNameTextView);
        TextView batchTime = (TextView) view.findViewById(R.id.batchTimeTextView);

        String bId = batchId.getText().toString();
        String bName = batchName.getText().toString();

        OptionSelection(bId,bName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        new LoadData().execute();

    }

    /**
     * Loads active batches with their counts off the UI thread, then rebinds the list on the UI
     * thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        private final ArrayList<BatchAttendanceListModel> loaded = new ArrayList<BatchAttendanceListModel>();

        @Override
        public Boolean doInBackground(Void... uri) {

            BatchDetailsDbAdapter db = new BatchDetailsDbAdapter(SelectBatch.this);
            db.open();
            Cursor cursor = db.fetchActiveBatchDetails();
            while(cursor.moveToNext()){
                String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
                String batchName = cursor.getString(cursor.getColumnIndex("batch_name"));
                String batchTime = cursor.getString(cursor.getColumnIndex("batch_time"));
                String batchStatus = cursor.getString(cursor.getColumnIndex("batch_status"));

                // Must come before the model is built, because the model copies its counts from
                // the map this call refills.
                AttedanceData(batchId);

                // Only the Present, Absent and Leave counts go into the model; the "Not Set" total
                // is read but not shown.
                loaded.add(new BatchAttendanceListModel(batchId,batchName,batchTime,batchStatus,attendanceCounts.get("Present"),attendanceCounts.get("Absent"),attendanceCounts.get("Leave")));
            }
            cursor.close();
            db.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Clears the list first so repeated resumes do not append duplicate batches.
            batches.clear();
            batches.addAll(loaded);

            // With no active batches the user gets the alert, and the empty adapter below is still
            // installed.
            if(batches.size() == 0){
                listEmptyAlert();
            }

            // A new adapter over the refilled list replaces the old one, so any active search
            // filter is dropped after a reload.
            batchAdapter = new BatchAttendanceListViewAdapter(SelectBatch.this, batches);
            listView.setAdapter(batchAdapter);
            listView.invalidateViews();
        }
    }

}
