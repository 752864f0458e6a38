/*
 * Lists the active batches from the database in a searchable list so the user can pick the batch
 * whose students are shown for fees. onCreate binds the adapter to batches and starts LoadData
 * once. LoadData clears and refills batches on a background thread. On the UI thread it then shows
 * an alert if there are no rows and binds a new adapter. Tapping a row reads the batch id and name
 * from that row's views, toasts them and opens FeesStudentList with BATCH_ID and BATCH_NAME, which
 * are the extras that screen reads.
 */
package com.mivitra.fees;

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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BatchListModel;
import com.mivitra.list_View_Adapter.BatchListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class SelectFeesBatch extends BaseActivity implements AdapterView.OnItemClickListener{
    public ArrayList<BatchListModel> batches = new ArrayList<>();
    public BatchListViewAdapter batchAdapter;
    public ListView batchListView;
    public ProgressDialog mProgress;
    public SharedPreferences preferences;
    public final int addFeesRequestCode = 10;
    /**
     * Not cancelable, so the user must press OK, which only dismisses the dialog; the empty list
     * screen stays open.
     */
    public void listEmptyAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.empty_batch_list_alert_1))
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);
        setTitle("Select Batch Name");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        //Progress dialog
        mProgress = new ProgressDialog(this);
        //taking localized string from resources
        String title = getResources().getString(R.string.loading_info);
        mProgress.setTitle(title);
        String message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);
        //enable back button
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            //catching null pointer exception
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        batchListView = (ListView) findViewById(R.id.batchListview);
        batchAdapter = new BatchListViewAdapter(this, batches);
        batchListView.setAdapter(batchAdapter);
        batchListView.setOnItemClickListener(this);
        // Loaded only at creation, not on resume, so batch changes made elsewhere show only after
        // the activity is recreated.
        new LoadData().execute();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search_patient)
                .getActionView();
        SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; submit returns false and does nothing extra.
                batchAdapter.getFilter().filter(newText);
                return false;
            }
        };
        searchView.setOnQueryTextListener (textListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The values come from the tapped row's views, so they match what is shown even after
        // filtering.
        TextView idTV = (TextView) view.findViewById(R.id.batchIdTextView);
        TextView nameTV = (TextView) view.findViewById(R.id.batchNameTextView);
        TextView timeTV = (TextView) view.findViewById(R.id.batchTimeTextView);
        Toast.makeText(this.getApplicationContext(),
                "Selected " + " " + idTV.getText().toString() + "    " + nameTV.getText().toString(),
                Toast.LENGTH_SHORT).show();
        Intent intent=new Intent(this,FeesStudentList.class);
        intent.putExtra("BATCH_ID",idTV.getText().toString());
        intent.putExtra("BATCH_NAME",nameTV.getText().toString());
        startActivity(intent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public class LoadData extends AsyncTask<Void,Void,Boolean>{
        @Override
        public Boolean doInBackground(Void... params) {
            // fetch the batches details from the database and add to batches list as BatchListModel Objects
            batches.clear();
            BatchDetailsDbAdapter dbAdapter = new BatchDetailsDbAdapter(SelectFeesBatch.this);
            dbAdapter.open();
            Cursor cursor = dbAdapter.fetchActiveBatchDetails();
            // Each active batch row becomes one BatchListModel holding id, name, time and status.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("batch_id"));
                String name = cursor.getString(cursor.getColumnIndex("batch_name"));
                String time = cursor.getString(cursor.getColumnIndex("batch_time"));
                String status = cursor.getString(cursor.getColumnIndex("batch_status"));
                batches.add(new BatchListModel(id, name, time, status));
            }
            cursor.close();
            dbAdapter.close();
            return true;
        }
        @Override
        public void onPostExecute(Boolean aBoolean) {
            // With zero rows the alert is shown, but the empty adapter is still bound below.
            if (batches.size() == 0) {
                listEmptyAlert();
            }
            // refresh data
            batchAdapter = new BatchListViewAdapter(SelectFeesBatch.this, batches);
            // A new adapter starts unfiltered, so any search text entered during loading does not
            // apply to it.
            batchListView.setAdapter(batchAdapter);
        }
    }
}
