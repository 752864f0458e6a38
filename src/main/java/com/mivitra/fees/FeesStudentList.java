/*
 * Shows the active students of one batch in a searchable list and opens the fee entry screen for
 * the student the user taps. The batch comes from the BATCH_ID and BATCH_NAME extras. onCreate
 * builds the toolbar, a hidden add button and a list bound to the shared students list. onResume
 * then starts LoadData each time the screen is shown, so the list is refilled on first display and
 * again after returning from AddFees or any other screen. LoadData reads rows on a background
 * thread into its own buffer and swaps them into students on the UI thread. A tap forwards the
 * row's student id and name, plus both batch extras, to AddFees.
 */
package com.mivitra.fees;

import android.app.ProgressDialog;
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
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentListModel;
import com.mivitra.list_View_Adapter.StudentListViewAdapter;
import com.mivitra.student_management.AddStudentDetail;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class FeesStudentList extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list for the adapter; its contents are replaced only in LoadData.onPostExecute, on
     * the UI thread.
     */
    public ArrayList<StudentListModel> students = new ArrayList<>();
    public StudentListViewAdapter studentListAdapter;
    public ListView listView;
    public ProgressDialog mProgress;
    public String batchId;
    public String batchName;
    public SharedPreferences preferences;
    public static final String TAG="FeesStudentList";
    /**
     * Passed with the add-student launch; onActivityResult does no work for it because onResume
     * reloads the list anyway.
     */
    public final int addStudentRequestCode=10;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list);
        Bundle extras = getIntent().getExtras();
        // Without extras, batchId and batchName stay null, and the query and AddFees both receive
        // null.
        if (extras != null) {
            batchId = extras.getString("BATCH_ID");
            batchName = extras.getString("BATCH_NAME");
        }
        //toolbar for action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //floating action button add
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(FeesStudentList.this, AddStudentDetail.class),addStudentRequestCode);
            }
        });
        // The button is hidden right after its listener is set, so the add-student launch is
        // reachable only if the button is made visible again.
        fab.setVisibility(View.GONE);
        //Progress dialog
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        String title = getResources().getString(R.string.loading_info);
        mProgress.setTitle(title);
        String message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);
        mProgress.setCancelable(false);
        //enable back button
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            //catching null pointer exception
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        // get a reference for the list view
        listView = (ListView) findViewById(R.id.studentsListview);
        // initiate the listview with the helps of custom adapter
        studentListAdapter=new StudentListViewAdapter(FeesStudentList.this,students);
        // The list is still empty here; rows appear once the LoadData started in onResume
        // finishes.
        listView.setAdapter(studentListAdapter);
        // handle listview click
        listView.setOnItemClickListener(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the list is reloaded in onResume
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
                // Narrows the list on every keystroke; returning false leaves the SearchView's
                // default handling in place.
                studentListAdapter.getFilter().filter(newText);
                return false;
            }
        };
        searchView.setOnQueryTextListener (textListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id and name come from the tapped row's own views, so they match the displayed row
        // even when the search filter has narrowed the list and positions no longer line up with
        // students.
        TextView idTV = (TextView) view.findViewById(R.id.studentIdTV);
        TextView studentNameTextView = (TextView) view.findViewById(R.id.studentNameTV);
        Intent intent=new Intent(this,AddFees.class);
        intent.putExtra("STUDENT_ID",idTV.getText().toString());
        intent.putExtra("STUDENT_NAME",studentNameTextView.getText().toString());
        // Batch extras are passed on unchanged so AddFees knows the batch without another query.
        intent.putExtra("BATCH_ID",batchId);
        intent.putExtra("BATCH_NAME",batchName);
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so each return to
        // this screen re-reads the database.
        new LoadData().execute();
    }

    public class LoadData extends AsyncTask<Void,Void,Boolean>{
        /**
         * Per-task buffer so the background thread never writes to students while the adapter may
         * be reading it on the UI thread.
         */
        private final ArrayList<StudentListModel> loaded = new ArrayList<>();
        @Override
        public Boolean doInBackground(Void... params) {
            // fetch the active students of the batch from the database and add to students list as StudentListModel Objects
            StudentDetailsDbAdapter dbAdapter = new StudentDetailsDbAdapter(FeesStudentList.this);
            dbAdapter.open();
            // Only active students of batchId are returned; a null batchId is passed through as
            // is.
            Cursor cursor = dbAdapter.fetchAllStudentBatchIdActive(batchId);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("student_id"));
                String name = cursor.getString(cursor.getColumnIndex("student_name"));
                String batch = cursor.getString(cursor.getColumnIndex("student_batch_name"));
                String classSubject = cursor.getString(cursor.getColumnIndex("student_class_subject"));
                String mobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
                String startDate = cursor.getString(cursor.getColumnIndex("student_start_date"));
                // The constructor takes mobile before class subject, which is a different order
                // from the reads above.
                loaded.add(new StudentListModel(id,name,mobile, classSubject,batch, startDate));
            }
            cursor.close();
            dbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // refresh data
            listView.requestLayout();
            // Clear-then-add keeps the same list object that the new adapter below is given.
            students.clear();
            students.addAll(loaded);
            // A fresh adapter starts unfiltered, so the whole list shows after a reload even if
            // search text is still entered.
            studentListAdapter=new StudentListViewAdapter(FeesStudentList.this,students);
            listView.setAdapter(studentListAdapter);
            listView.invalidateViews();

        }
    }
}
