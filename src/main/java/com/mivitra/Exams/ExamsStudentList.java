/*
 * Shows the active students of one batch and opens a student's exam list when a row is tapped. The
 * batch id and name arrive as intent extras and are forwarded with every launch. LoadData fills
 * the list and is started from every onResume, so returning from another screen reloads it. Its
 * background step reads the rows into a list of its own, and then onPostExecute refills the shared
 * students list and binds a fresh adapter on the main thread. The search box filters whichever
 * adapter the field holds at that moment.
 */
package com.mivitra.Exams;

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
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class ExamsStudentList extends BaseActivity implements AdapterView.OnItemClickListener{

    public static final String TAG = "ExamsStudentList";
    /**
     * Request code for the add-exam launch from the floating button; onActivityResult ignores it
     * because the list reloads in onResume anyway.
     */
    public final int requestCode = 10;
    public ListView studentsListView;
    /**
     * Shared by the adapter and LoadData; it is rewritten on the main thread in onPostExecute and
     * rebound to the list there.
     */
    public ArrayList<StudentListModel> students = new ArrayList<>();
    public StudentListViewAdapter studentsAdapter;
    public ProgressDialog mProgress;
    public SharedPreferences preferences;
    public String batchId,batchName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list);
        setTitle("Select Student");

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            this.batchId=bundle.getString("BATCH_ID");
            this.batchName = bundle.getString("BATCH_NAME");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addNewStudent = new Intent(ExamsStudentList.this,  AddExamsAll.class);
                addNewStudent.putExtra("BATCH_ID",batchId);
                addNewStudent.putExtra("BATCH_NAME",batchName);

                startActivityForResult(addNewStudent, requestCode);
            }
        });
        // The button is wired but hidden, so its add-exam launch cannot be reached while it stays
        // GONE.
        fab.setVisibility(View.GONE);
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        mProgress = new ProgressDialog(this);
        String loadingInfo = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadingInfo);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException nex)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        studentsListView = (ListView)findViewById(R.id.studentsListview);
        // Starts with an empty adapter so the list is valid before the first LoadData run replaces
        // it.
        studentsAdapter = new StudentListViewAdapter(ExamsStudentList.this,students);
        studentsListView.setAdapter(studentsAdapter);
        studentsListView.setOnItemClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_batches, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Reads studentsAdapter on every keystroke, so after a reload the query filters
                // the new adapter.
                studentsAdapter.getFilter().filter(s);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The id and name are read from the tapped row's views rather than by position in
        // students, so they match what the filtered list shows.
        TextView studentIdTV = (TextView)view.findViewById(R.id.studentIdTV);
        TextView StudentNameTV = (TextView)view.findViewById(R.id.studentNameTV);

        Intent showStudentDetail = new Intent(this,StudentExamList.class);
        showStudentDetail.putExtra("STUDENT_ID",studentIdTV.getText().toString());
        showStudentDetail.putExtra("STUDENT_NAME",StudentNameTV.getText().toString());
        showStudentDetail.putExtra("BATCH_ID",this.batchId);
        showStudentDetail.putExtra("BATCH_NAME",this.batchName);
        startActivity(showStudentDetail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, including the first one after onCreate, so students added on
        // other screens appear on return.
        super.onResume();
        (new LoadData()).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Loads the batch's active students into the shared list; it produces no data of its own and
     * always reports true.
     */
    public class LoadData extends AsyncTask<Void,Void,Boolean> {

        private final ArrayList<StudentListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {
            StudentDetailsDbAdapter databaseHelper = new StudentDetailsDbAdapter(ExamsStudentList.this);
            databaseHelper.open();
            // Columns are looked up by name, so each one must exist in the cursor; rows become
            // models in cursor order.
            Cursor  cursor = databaseHelper.fetchAllActiveStudentBatchId(batchId);

            while(cursor.moveToNext())
            {
                String studentId = cursor.getString(cursor.getColumnIndex("student_id"));
                String studentName = cursor.getString(cursor.getColumnIndex("student_name"));
                // This local shadows the activity's batchName field; the model takes the batch
                // name stored with each student row.
                String batchName = cursor.getString(cursor.getColumnIndex("student_batch_name"));
                String standard = cursor.getString(cursor.getColumnIndex("student_class_subject"));
                String studentMobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
                String startDate = cursor.getString(cursor.getColumnIndex("student_start_date"));

                StudentListModel studentListModel = new StudentListModel(studentId,studentName,studentMobile,standard,batchName,startDate);
                loaded.add(studentListModel);
            }
            cursor.close();
            databaseHelper.close();


            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Clearing first keeps repeated resumes from appending duplicate rows.
            students.clear();
            students.addAll(loaded);
            int numStudents = students.size();
            studentsListView.requestLayout();

            // A new adapter over the refilled list replaces the old one, and the search listener
            // reaches it through the field.
            studentsAdapter = new StudentListViewAdapter(ExamsStudentList.this,students);
            studentsListView.setAdapter(studentsAdapter);
            studentsAdapter.notifyDataSetChanged();
            studentsListView.invalidateViews();



        }
    }
}
