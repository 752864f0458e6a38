/*
 * Shows the exams recorded for one batch as a searchable list, with the batch id and name taken
 * from the launching intent's extras. LoadData reads grouped exam rows on a background thread into
 * its own list, then on the UI thread copies them into the shared exams list and binds a new
 * adapter. Tapping a row or the add button opens a child activity with the same request code, and
 * a RESULT_OK reply reloads the list. The progress dialog must exist before any LoadData is built,
 * because the LoadData constructor shows it.
 */
package com.mivitra.Exams;

import android.app.Activity;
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
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.list_View_Adapter.AllExamsListModel;
import com.mivitra.list_View_Adapter.AllExamsListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class AllExamsList extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "AllExamsList";
    public ListView examsListView;
    public SharedPreferences preferences;
    /**
     * Shared by the adapter and LoadData, and replaced only on the UI thread in onPostExecute, so
     * the adapter never sees it half filled.
     */
    public ArrayList<AllExamsListModel> exams = new ArrayList<AllExamsListModel>();
    public AllExamsListViewAdapter examsAdapter;
    public ProgressDialog mProgress;
    public String batchId, batchName;

    public void OptionSelection(final String studentName,final String mobileNumber)
    {
        String[] items={"exams Info","Edit exams","Delete exams","Broadcast Message","Student's ID Cards","Send Attendance"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    // request code used when starting child activities
    public final int requestCode = 10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter hides the field of the same name, so this.requestCode is needed to compare
        // against the field value 10.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK reply reloads; a cancelled child screen leaves the current list
                // as it is.
                new LoadData().execute();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();

        // Without extras, batchId and batchName stay null and are passed on as null to the query
        // and to both child screens.
        if(bundle != null)
        {
            batchId = bundle.getString("BATCH_ID");
            batchName =  bundle.getString("BATCH_NAME");
           }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(AllExamsList.this, AddExamsAll.class);
                    intent.putExtra("BATCH_ID",batchId);
                    intent.putExtra("BATCH_NAME",batchName);
                    startActivityForResult(intent,requestCode);
            }
        });

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        // Built before the LoadData call at the end of onCreate, because the LoadData constructor
        // calls mProgress.show().
        mProgress = new ProgressDialog(this);
        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);

        // getSupportActionBar returns null when the activity has no action bar; the exception is
        // logged and the screen carries on without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException s) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        examsListView = (ListView) findViewById(R.id.examsListview);
        // Starts on the empty list; onPostExecute later swaps in a new adapter over the loaded
        // rows.
        examsAdapter = new AllExamsListViewAdapter(this, exams);
        examsListView.setAdapter(examsAdapter);
        examsListView.setOnItemClickListener(this);
        new LoadData().execute();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);

        SearchView search = (SearchView) menu.findItem(R.id.search_patient)
                .getActionView();

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Reads the examsAdapter field on each keystroke, so after a reload it filters the
                // newest adapter. Returning false leaves the SearchView's default handling in
                // place.
                examsAdapter.getFilter().filter(s);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Values come from the tapped row's views rather than from the exams list, so the extras
        // match what the row shows, including when a filter is active.
        TextView idTextView = (TextView) view.findViewById(R.id.examIdTextView);
        TextView nameTextView = (TextView) view.findViewById(R.id.examNameTextView);
        TextView dateTextView = (TextView) view.findViewById(R.id.examDateTextView);

        Intent intent = new Intent(this, StudentExamsAllList.class);
        intent.putExtra("BATCH_ID",batchId);
        intent.putExtra("BATCH_NAME",batchName);
        intent.putExtra("EXAM_TOPIC",nameTextView.getText().toString());
        // LoadData passes the exam_date column as the model's first argument, so the value shown
        // in the id view is sent as EXAM_DATE.
        intent.putExtra("EXAM_DATE",idTextView.getText().toString());
        startActivityForResult(intent,requestCode);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Creating an instance shows the progress dialog, so it must be constructed on the UI thread.
     * Each AsyncTask instance can execute only once, so every reload makes a new one.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled off the UI thread and copied into exams only in onPostExecute, so the list the
         * adapter reads is never changed while it is being drawn.
         */
        private final ArrayList<AllExamsListModel> loaded = new ArrayList<AllExamsListModel>();
        public LoadData()
        {
            mProgress.show();
        }
        @Override
        public Boolean doInBackground(Void... voids) {
            ExamRegisterDbAdapter adapter = new ExamRegisterDbAdapter(AllExamsList.this);
            adapter.open();
            Cursor c = null;
            try {
                // The finally block closes the cursor and the database even if the query or a
                // column read throws.
                c = adapter.getGroupBy(batchId);
                while (c.moveToNext()) {
                    // exam_date is read twice and passed as both the first and the fourth model
                    // field.
                    String id = c.getString(c.getColumnIndex("exam_date"));
                    String name = c.getString(c.getColumnIndex("exam_topic"));
                    String phone = c.getString(c.getColumnIndex("exam_max_marks"));
                    String class_name = c.getString(c.getColumnIndex("exam_date"));
                    AllExamsListModel model = new AllExamsListModel(id, name, phone, class_name);
                    loaded.add(model);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                adapter.close();
            }
            // Always true; onPostExecute does not check the result.
            return true; //true if successful
        }
        @Override
        public void onPostExecute(Boolean confirmed) {
            // Clearing before addAll replaces the contents instead of appending, so repeated
            // reloads do not duplicate exams.
            exams.clear();
            exams.addAll(loaded);
            int s = exams.size();
            // Storing the new adapter back in examsAdapter keeps the search listener filtering the
            // adapter that is actually shown.
            examsAdapter = new AllExamsListViewAdapter(AllExamsList.this, exams);
            examsListView.setAdapter(examsAdapter);
            examsListView.invalidateViews();
            examsListView.refreshDrawableState();
            mProgress.dismiss();
        }
    }

}
