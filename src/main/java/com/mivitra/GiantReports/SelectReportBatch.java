/*
 * Lists the active batches so the user can pick one for a report. The ACTIVITY extra from the
 * caller decides which report activity a tap opens, and BATCH_ID and BATCH_NAME are passed along
 * from the tapped row. LoadData fills the shared batchList in the background, then on the UI
 * thread binds a new adapter over it and warns when it is empty. A SearchView in the action bar
 * filters the current adapter as the text changes.
 */
package com.mivitra.GiantReports;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BatchListModel;
import com.mivitra.list_View_Adapter.BatchListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class SelectReportBatch extends BaseActivity implements AdapterView.OnItemClickListener {

    // Declaration for Progress bar and preferences
    public ProgressDialog mProgress;
    public SharedPreferences preferences;

    // Section for Batch List
    public ListView batchListView;
    public final int batchLimit = 10;
    public BatchListViewAdapter batchAdapter;
    /**
     * Filled by LoadData's background step and read by the adapters built over it.
     */
    public ArrayList<BatchListModel> batchList = new ArrayList<BatchListModel>();

    /**
     * Stays empty when the intent has no extras, and then a tap on a row opens nothing.
     */
    public String activityType = "";

    /**
     * The dialog cannot be cancelled and its OK button only closes it. The isFinishing check
     * avoids showing a window on an activity that is going away.
     */
    public void listEmptyAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectReportBatch.this);
        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.empty_batch_list_alert_1))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        if(!isFinishing()){
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);

        setTitle("Select Batch Name");

        // Getting data from Intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            activityType = extras.getString("ACTIVITY");
        }

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // Set Progress bar
        mProgress = new ProgressDialog(this);
        String loadingTitle = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadingTitle);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchListView = (ListView) findViewById(R.id.batchListview);
        // Binds an adapter over the still-empty list so the ListView has one before the load
        // finishes. onPostExecute replaces it.
        batchAdapter = new BatchListViewAdapter(this, batchList);
        batchListView.setAdapter(batchAdapter);

        batchListView.setOnItemClickListener(this);

        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);
        // The menu item's action view must be the androidx SearchView, or this cast throws
        // ClassCastException.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves the submit action to the SearchView, because filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Filters whichever adapter is current, which is the one set in onPostExecute once
                // loading has finished.
                batchAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The values are read from the tapped row's views instead of indexing batchList by
        // position, because a filtered list shows rows at positions that differ from batchList.
        TextView batchIdTextView = (TextView) view.findViewById(R.id.batchIdTextView);
        TextView batchNameTextView = (TextView) view.findViewById(R.id.batchNameTextView);
        TextView batchTimeTextView = (TextView) view.findViewById(R.id.batchTimeTextView);

        // Two independent checks mean any other ACTIVITY value makes a tap do nothing.
        if(activityType.equals("StudentPerformanceData")) {

            Intent intent = new Intent(SelectReportBatch.this, StudentPerformanceData.class);
            intent.putExtra("BATCH_ID", batchIdTextView.getText().toString());
            intent.putExtra("BATCH_NAME", batchNameTextView.getText().toString());
            startActivity(intent);
        }

        if(activityType.equals("StudentAttendanceData")) {

            Intent intent = new Intent(SelectReportBatch.this, StudentAttendanceData.class);
            intent.putExtra("BATCH_ID", batchIdTextView.getText().toString());
            intent.putExtra("BATCH_NAME", batchNameTextView.getText().toString());
            startActivity(intent);
        }
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {

            // Clearing first stops a repeat load from duplicating rows.
            batchList.clear();

            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(SelectReportBatch.this);
            batchDetailsDbAdapter.open();

            Cursor c = batchDetailsDbAdapter.fetchActiveBatchDetails();

            while (c.moveToNext()) {

                // getColumnIndex returns -1 for a column the cursor lacks, and getString then
                // throws, so these names must match the query.
                String batch_id = c.getString(c.getColumnIndex("batch_id"));
                String batch_name = c.getString(c.getColumnIndex("batch_name"));
                String batch_time = c.getString(c.getColumnIndex("batch_time"));
                String batch_status = c.getString(c.getColumnIndex("batch_status"));

                //  Creating Object
                BatchListModel batchObject = new BatchListModel(batch_id, batch_name, batch_time, batch_status);
                //  Adding To List
                batchList.add(batchObject);
            }
            c.close();
            batchDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {

            // The alert is shown, but the adapter is still rebound below, so the list shows as
            // empty.
            if (batchList.size() == 0) {

                listEmptyAlert();
            }

            // A new adapter over the same list starts with no filter, so earlier search text is no
            // longer applied.
            batchAdapter = new BatchListViewAdapter(SelectReportBatch.this, batchList);
            batchListView.setAdapter(batchAdapter);
            // Forces the visible rows to redraw with the reloaded data.
            batchListView.invalidateViews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }
}
