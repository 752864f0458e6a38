/*
 * Lets the user pick a student from the batch named in the intent extras, with a search box that
 * passes each keystroke to the list adapter's filter. Tapping a row opens StudentPerformance with
 * that row's student id and name plus the batch. Every onResume starts a LoadData task: it refills
 * the shared `students` list from the active students of the batch on a background thread, then
 * builds a new adapter on the UI thread. Because of this, returning from another screen shows
 * fresh data.
 */
package com.mivitra.performance;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.mivitra.Exams.AddExamsAll;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentListModel;
import com.mivitra.list_View_Adapter.StudentListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class PerformanceStudentList extends BaseActivity implements
        AdapterView.OnItemClickListener {
    public static final String TAG = "PerformanceStudentList";
    /**
     * Passed when the floating button starts AddExamsAll. onActivityResult does nothing with it.
     */
    public final int requestCode = 10;
    /**
     * Shared by LoadData and the adapters. It is cleared and refilled on each resume, and each new
     * adapter receives this same reference.
     */
    public ArrayList<StudentListModel> students = new ArrayList<StudentListModel>();
    public SharedPreferences preferences;
    public ListView studentsListView;
    public StudentListViewAdapter studentAdapter;
    public ProgressDialog mProgress;
    public String batchId, batchName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list);
        setTitle("Select Student");

        Bundle b = getIntent().getExtras();

        if (b != null) {
            batchId = b.getString("BATCH_ID");
            batchName = b.getString("BATCH_NAME");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iv = new Intent(PerformanceStudentList.this,
                        AddExamsAll.class);
                iv.putExtra("BATCH_ID", batchId);
                iv.putExtra("BATCH_NAME", batchName);
                startActivityForResult(iv, requestCode);
            }
        });
        // The button is hidden right after its listener is set, so that listener has no effect
        // while the button stays GONE.
        fab.setVisibility(View.GONE);

        preferences = getSharedPreferences("TuitionClassManagementSystem",
                Context.MODE_PRIVATE);
        mProgress = new ProgressDialog(this);
        // Set progressdialog title
        String mProgressTitle = getResources().getString(R.string.loading_info);
        mProgress.setTitle(mProgressTitle);
        // Set progressdialog message
        String msg = getResources().getString(R.string.please_wait);
        mProgress.setMessage(msg);
        // Not cancelable, so it could not be dismissed by back press if shown.
        mProgress.setCancelable(false);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar",
                    "You have got a NULL POINTER EXCEPTION");
        }

        studentsListView = (ListView) findViewById(R.id.studentsListview);

        studentAdapter = new StudentListViewAdapter(
                PerformanceStudentList.this, students);
        studentsListView.setAdapter(studentAdapter);

        studentsListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);
        // The search item is the one with id `search_patient` in the search_batches menu. Its
        // action view is cast to the androidx SearchView.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient)
                .getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("hello", newText);
                // This goes through the `studentAdapter` field on every keystroke, so it follows
                // whichever adapter LoadData most recently installed.
                PerformanceStudentList.this.studentAdapter.getFilter().filter(newText);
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
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The id and name are read from the tapped row's own text views rather than from
        // `students`. This keeps them right when filtering has moved rows away from their list
        // positions.
        TextView idTv = (TextView) v.findViewById(R.id.studentIdTV);
        TextView nameTv = (TextView) v.findViewById(R.id.studentNameTV);

        Intent iv = new Intent(PerformanceStudentList.this,
                StudentPerformance.class);
        iv.putExtra("STUDENT_ID", idTv.getText().toString());
        iv.putExtra("STUDENT_NAME", nameTv.getText().toString());
        iv.putExtra("BATCH_ID", batchId);
        iv.putExtra("BATCH_NAME", batchName);
        startActivity(iv);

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
        // Reloading here, not only in onCreate, refreshes the list each time the screen returns to
        // the foreground.
        super.onResume();
        LoadData loadData = new LoadData();
        loadData.execute(new Void[0]);
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        private final ArrayList<StudentListModel> loaded = new ArrayList<StudentListModel>();

        public LoadData() {
            Log.i("On Resume", "On Resume");
        }

        @Override
        public Boolean doInBackground(Void... params) {

            // Rows are collected into `loaded` here and copied into `students` on the UI thread.
            String studentId = "";
            String studentName = "";
            String studentClass = "";
            String studentBatchId = "";
            String studentMobileNumber = "";
            String studentStartDate = "";

            StudentDetailsDbAdapter studentsDB = new StudentDetailsDbAdapter(PerformanceStudentList.this);
            studentsDB.open();

            // Only active students of `batchId` are returned. If `batchId` is null because extras
            // were missing, the result depends on the adapter's query.
            Cursor cursor = studentsDB.fetchAllActiveStudentBatchId(batchId);
            while (cursor.moveToNext()) {
                studentId = cursor.getString(cursor
                        .getColumnIndex("student_id"));
                studentName = cursor.getString(cursor
                        .getColumnIndex("student_name"));
                // The `student_batch_name` column is what fills the batch id slot of the model.
                studentBatchId = cursor.getString(cursor.getColumnIndex("student_batch_name"));
                studentClass = cursor.getString(cursor.getColumnIndex("student_class_subject"));
                studentMobileNumber = cursor.getString(cursor
                        .getColumnIndex("student_mobile"));
                studentStartDate = cursor.getString(cursor
                        .getColumnIndex("student_start_date"));

                // The constructor order is id, name, mobile, class, batch, start date, which
                // differs from the order the columns are read above.
                StudentListModel student = new StudentListModel(studentId, studentName, studentMobileNumber,
                        studentClass, studentBatchId, studentStartDate);
                loaded.add(student);
            }
            cursor.close();
            studentsDB.close();
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // Clearing first keeps a reload from appending duplicates to the previous contents.
            students.clear();
            students.addAll(loaded);
            int noOfStudents = students.size();
            studentsListView.requestLayout();
            // A fresh adapter replaces the earlier one. This drops any filter in effect, so the
            // full reloaded list shows until the search text changes again.
            studentAdapter = new StudentListViewAdapter(PerformanceStudentList.this,
                    students);
            studentsListView.setAdapter(studentAdapter);
            studentAdapter.notifyDataSetChanged();
            studentsListView.invalidateViews();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
