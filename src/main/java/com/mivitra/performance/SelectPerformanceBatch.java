/*
 * Shows the active batches from the database in a searchable list and, when one is tapped, offers
 * to open either the student performance list or the exam data for that batch. onCreate binds the
 * adapter to the shared batchList and starts LoadData. LoadData reads rows on a background thread
 * into its own list, then on the UI thread replaces batchList's contents and attaches a new
 * adapter. A tap reads the batch id and name back from the tapped row's views and passes them to
 * OptionSelection, which forwards them as BATCH_ID and BATCH_NAME extras.
 */
package com.mivitra.performance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.mivitra.Exams.ExamMain;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BatchListModel;
import com.mivitra.list_View_Adapter.BatchListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class SelectPerformanceBatch extends BaseActivity implements AdapterView.OnItemClickListener{
    public ListView batchListView;
    /**
     * Backing list for the adapter; its contents are replaced only in LoadData.onPostExecute,
     * which runs on the UI thread.
     */
    public ArrayList<BatchListModel> batchList = new ArrayList<>();
    public BatchListViewAdapter batchAdapter;
    public SharedPreferences preferences;
    public final int requestCode = 10;
    public ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);
        setTitle("Select Batch Name");
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String loading = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        /// Toolbar ///
        try {
            // getSupportActionBar can return null when the theme has no action bar; the catch only
            // logs, so the screen still opens without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        //// GET component from xml ///
        batchListView = (ListView)findViewById(R.id.batchListview);
        // The adapter is attached to the still-empty list so the ListView is usable before
        // LoadData finishes.
        batchAdapter = new BatchListViewAdapter(this, batchList);
        batchListView.setAdapter(batchAdapter);
        batchListView.setOnItemClickListener(this);
        // An AsyncTask instance can be executed only once, so each load needs a new LoadData.
        LoadData loadData = new LoadData();
        loadData.execute();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The values come from the tapped row's own views rather than from batchList by position,
        // so they match the row as displayed even after a search filter has shifted positions.
        TextView batchIdTextView = (TextView) view.findViewById(R.id.batchIdTextView);
        TextView batchNameTextView = (TextView) view.findViewById(R.id.batchNameTextView);
        TextView batchTimeTextView = (TextView) view.findViewById(R.id.batchTimeTextView);
        String batchId = batchIdTextView.getText().toString();
        String batchName = batchNameTextView.getText().toString();

        OptionSelection(batchId,batchName);
    }

    //// Search item in action bar ///
    //// It automatically search item at real time while typing ////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches,menu);
        final MenuItem item = menu.findItem(R.id.search_patient);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, and returning false leaves the SearchView's
                // default handling in place.
                batchAdapter.getFilter().filter(newText);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns
            // to the previous screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void OptionSelection(final String batchId, final String batchName) {
        final CharSequence[] items = {"Performance","Exams Data","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The index follows the items array: 0 is Performance, 1 is Exams Data, and 2 is
                // Cancel, which does nothing so the dialog simply closes.
                switch (item) {
                    case 0:
                        Intent intent1 = new Intent(SelectPerformanceBatch.this, PerformanceStudentList.class);
                        intent1.putExtra("BATCH_ID", batchId);
                        intent1.putExtra("BATCH_NAME", batchName);
                        startActivity(intent1);
                        break;
                    case 1:
                        Intent intent2 = new Intent(SelectPerformanceBatch.this, ExamMain.class);
                        intent2.putExtra("BATCH_ID", batchId);
                        intent2.putExtra("BATCH_NAME", batchName);
                        startActivity(intent2);
                        break;
                    case 2:
                        break;
                }
            }
        });
        builder.show();
    }
    public void listEmptyAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.empty_batch_list_alert_1))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        // This runs from onPostExecute, which can fire after the user has left the screen, and
        // showing a dialog on a finishing activity can fail, so the alert is skipped then.
        if (!isFinishing()) {
            alert.show();
        }
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rows are collected here off the UI thread and copied into batchList only in
         * onPostExecute, so the adapter's list is never changed from the background thread.
         */
        private final ArrayList<BatchListModel> loadedList = new ArrayList<>();

        public Boolean doInBackground(Void... args) {
            // A fresh database adapter is opened for each run and closed after the cursor is
            // closed.
            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(SelectPerformanceBatch.this);
            batchDetailsDbAdapter.open();
            Cursor cursor = batchDetailsDbAdapter.fetchActiveBatchDetails();
            // The cursor starts before the first row, so the loop visits every row, and none when
            // the query returns nothing.
            while (cursor.moveToNext()) {
                String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
                String batchName = cursor.getString(cursor.getColumnIndex("batch_name"));
                String batchTime = cursor.getString(cursor.getColumnIndex("batch_time"));
                String batchStatus = cursor.getString(cursor.getColumnIndex("batch_status"));
                loadedList.add(new BatchListModel(batchId, batchName, batchTime, batchStatus));
            }
            cursor.close();
            batchDetailsDbAdapter.close();
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        public void onPostExecute(final Boolean result) {
            batchList.clear();
            batchList.addAll(loadedList);
            // The empty alert is only informational; the adapter is still rebuilt below so the
            // list shows no rows.
            if (batchList.size() == 0) {
                listEmptyAlert();
            }
            // A new adapter is attached over the refreshed list, and invalidateViews forces the
            // visible rows to redraw.
            batchAdapter = new BatchListViewAdapter(SelectPerformanceBatch.this,batchList);
            batchListView.setAdapter(batchAdapter);
            batchListView.invalidateViews();
        }
    }
}
