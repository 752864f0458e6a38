/*
 * Lists one student's performance records and lets the user search them, add a record, view
 * details, delete a record or share the list through a WhatsApp helper. The student and batch ids
 * and names arrive as intent extras. studentId drives the query in LoadData, and all four values
 * are forwarded to AddPerformance. The list is loaded on create, after a confirmed delete, and
 * when AddPerformance returns RESULT_OK. Each time a fresh LoadData reads rows off the UI thread
 * and swaps them into performanceList in onPostExecute. Tapping a row reads its performance id
 * from the row view and offers details or a delete that is confirmed first.
 */
package com.mivitra.performance;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.list_View_Adapter.PerformanceListModel;
import com.mivitra.list_View_Adapter.PerformanceViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;

public class StudentPerformance extends BaseActivity implements AdapterView.OnItemClickListener{
    public static final String TAG = "StudentPerformance";

    public ListView performanceListView;
    /**
     * Shared by the adapter and by the WhatsApp menu action, which sends whatever this list holds
     * when the item is chosen.
     */
    public ArrayList<PerformanceListModel> performanceList = new ArrayList<>();
    public PerformanceViewAdapter performanceAdapter;
    public String studentId,studentName;
    public String batchId,batchName;
    public SharedPreferences preferences;
    public WhatsAppMessage whatsAppMessage;
    /**
     * The same code launches AddPerformance and identifies its result in onActivityResult.
     */
    public final int requestCode = 10;
    public ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_list);
        Bundle bundle = getIntent().getExtras();
        // Without extras all four fields stay null, so the title reads "null Performance" and
        // LoadData queries with a null student id.
        if(bundle!=null){
            studentId = bundle.getString("STUDENT_ID");
            studentName = bundle.getString("STUDENT_NAME");
            batchId = bundle.getString("BATCH_ID");
            batchName = bundle.getString("BATCH_NAME");
        }
        setTitle(studentName + " Performance");
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout supplies its own Toolbar, and installing it as the action bar lets the
        // options menu and up arrow attach to it.
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentPerformance.this,AddPerformance.class);
                intent.putExtra("STUDENT_ID",studentId);
                intent.putExtra("STUDENT_NAME",studentName);
                intent.putExtra("BATCH_ID",batchId);
                intent.putExtra("BATCH_NAME",batchName);
                // Started for a result so that onActivityResult can reload the list once the add
                // screen reports RESULT_OK.
                startActivityForResult(intent,requestCode);
            }
        });
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        whatsAppMessage = new WhatsAppMessage(this);
        mProgress = new ProgressDialog(this);
        String loading = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        /// Toolbar ///
        try {
            // getSupportActionBar can return null; the catch only logs, so the screen still opens
            // without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        //// GET component from xml ///
        performanceListView = (ListView)findViewById(R.id.performanceListview);
        // The adapter is attached to the empty list first so the ListView works before the first
        // load completes.
        performanceAdapter = new PerformanceViewAdapter(this, performanceList);
        performanceListView.setAdapter(performanceAdapter);
        performanceListView.setOnItemClickListener(this);
        LoadData loadData = new LoadData();
        loadData.execute();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The id is read from the tapped row's view rather than from performanceList by position,
        // so it matches the displayed row even when a search filter has changed positions.
        TextView perforamnceIdTextView = (TextView) view.findViewById(R.id.perforamnceIdTextView);
        String performanceId = perforamnceIdTextView.getText().toString();

        OptionSelection(performanceId);
    }

    //// Search item in action bar ///
    //// It automatically search item at real time while typing ////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_performance,menu);
        final MenuItem item = menu.findItem(R.id.search_patient);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, and returning false keeps the SearchView's
                // default behaviour.
                performanceAdapter.getFilter().filter(newText);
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
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_whats_app:
                // Hands the student's id and name and the currently loaded records to the WhatsApp
                // helper.
                whatsAppMessage.PerformanceData(studentId,studentName,performanceList);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void OptionSelection(final String performanceId) {
        final CharSequence[] items = {"Details","Delete Record","Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The index follows the items array: 0 shows details, 1 asks for delete
                // confirmation, and 2 is Cancel, which lets the dialog close.
                switch (item) {
                    case 0:
                        PerformanceDetailDialog performanceDetailDialog = new PerformanceDetailDialog();
                        performanceDetailDialog.showDialog(StudentPerformance.this,performanceId);
                        break;
                    case 1:
                        createDeleteDialog(StudentPerformance.this,performanceId).show();
                        break;
                    case 2:
                        break;
                }
            }
        });
        builder.show();
    }
    /**
     * Static entry point that needs a StudentPerformance instance, because AskOption is an
     * instance method bound to that activity.
     */
    public static AlertDialog createDeleteDialog(StudentPerformance obj, String performanceId){
        return obj.AskOption(performanceId);
    }
    /**
     * Builds but does not show the confirmation dialog; the caller calls show, as OptionSelection
     * does.
     */
    private AlertDialog AskOption(final String performanceId){
        AlertDialog myQuittingDialogBox=new AlertDialog.Builder(StudentPerformance.this)
                .setTitle("Do you want to Delete")
                .setMessage("This will delete entry from databsae !!!")
                .setIcon(com.mivitra.tuitionclassmanagementsystem.R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The delete runs on the UI thread with its own short-lived database
                        // adapter. The list is then reloaded from the database instead of edited
                        // in place, so it reflects what is actually stored.
                        PerformanceRegisterDbAdapter performanceRegisterDbAdapter = new PerformanceRegisterDbAdapter(StudentPerformance.this);
                        performanceRegisterDbAdapter.open();
                        performanceRegisterDbAdapter.deleteData(performanceId);
                        performanceRegisterDbAdapter.close();
                        LoadData loadData = new LoadData();
                        loadData.execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, and nothing is deleted.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }
    public void listEmptyAlert(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // The dialog cannot be cancelled by back or an outside touch; pressing OK just closes it.
        builder.setMessage("No Record found")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<PerformanceListModel> loadedList = new ArrayList<>();

        /**
         * Reads studentId, set from the extras in onCreate, to fetch only this student's records.
         */
        public Boolean doInBackground(Void... args) {
            PerformanceRegisterDbAdapter performanceRegisterDbAdapter = new PerformanceRegisterDbAdapter(StudentPerformance.this);
            performanceRegisterDbAdapter.open();
            Cursor cursor = performanceRegisterDbAdapter.fetchPerformanceDetails(studentId);
            // moveToNext starts before the first row, so each row is visited once and an empty
            // result adds nothing.
            while (cursor.moveToNext()) {
                String performanceId = cursor.getString(cursor.getColumnIndex("performance_id"));
                String totalMark = cursor.getString(cursor.getColumnIndex("total_rating"));
                String behavior = cursor.getString(cursor.getColumnIndex("behaviour"));
                String intelligence = cursor.getString(cursor.getColumnIndex("intelligence"));
                String punctuality = cursor.getString(cursor.getColumnIndex("punctuality"));
                String performance = cursor.getString(cursor.getColumnIndex("task_completion"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                // The stored date is converted to display form here, off the UI thread, so each
                // model holds the formatted string rather than the stored one.
                String strNewDate = MyFunctions.formatDateApp(date, getApplicationContext());
                loadedList.add(new PerformanceListModel(performanceId, totalMark,behavior, intelligence,punctuality, performance, strNewDate));
            }
            cursor.close();
            performanceRegisterDbAdapter.close();
            // Always returns true, and onPostExecute does not use the value.
            return true;
        }

        public void onPostExecute(final Boolean result) {
            // Clearing before adding keeps a reload from duplicating rows, since the same list
            // object is reused across loads.
            performanceList.clear();
            performanceList.addAll(loadedList);
            // The empty alert is informational only; the adapter is still rebuilt so the list
            // shows no rows.
            if (performanceList.size() == 0) {
                listEmptyAlert();
            }
            performanceAdapter = new PerformanceViewAdapter(StudentPerformance.this,performanceList);
            performanceListView.setAdapter(performanceAdapter);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match, so an add screen that is cancelled or
        // closed leaves the list unchanged.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            LoadData loadData = new LoadData();
            loadData.execute();
        }
    }
}
