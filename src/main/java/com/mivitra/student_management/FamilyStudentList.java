/*
 * Shows the students who share one parent mobile number, passed in as STUDENT_MOBILE, optionally
 * narrowed to one batch chosen in a spinner. onCreate starts LoadBatchData, which reads all
 * batches and then builds the spinner with an All Batches entry in front. LoadData runs on every
 * onResume and on each later spinner change, querying by mobile alone or by batch and mobile. Each
 * load clears the shared students list, binds a new StudentList2ViewAdapter and shows mProgress
 * around the work. The adapter's bookAppData list feeds the SMS broadcast screen, the filter info
 * dialog and the PDF export.
 */
package com.mivitra.student_management;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.StudentsDataPDF;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.list_View_Adapter.StudentList2ViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class FamilyStudentList extends BaseActivity implements AdapterView.OnItemClickListener{

    public ListView listView;
    public StudentList2ViewAdapter adapter;
    /**
     * Shared list that LoadData clears and refills; each new adapter is built over this same
     * instance.
     */
    public ArrayList<StudentList2Model> students = new ArrayList<StudentList2Model>();
    public ProgressDialog mProgress;
    public SharedPreferences preferences;
    /**
     * Null when the starting intent has no extras; it is passed straight into both student
     * queries.
     */
    public String parentMobile;
    public final int requestCode = 10;
    public Spinner batchSpinner;
    /**
     * Empty strings stand for All Batches, and LoadData branches on selectedBatchName being empty.
     */
    public String selectedBatchId = "";
    public String selectedBatchName = "";
    /**
     * Kept in parallel: once allBatches runs, batchNames has All Batches at index 0, so spinner
     * position i maps to batchIds index i - 1.
     */
    public List<String> batchNames = new ArrayList<String>();
    public List<String> batchIds = new ArrayList<String>();
    /**
     * False until the spinner's first selection callback arrives; that first callback only flips
     * it, so the initial student load comes from onResume alone.
     */
    public boolean batchesLoaded = false;
    public static final String TAG = "FamilyStudentList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_students_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            parentMobile = bundle.getString("STUDENT_MOBILE");
        }

        //Floating Button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads adapter at click time, so the list from the most recent load is sent,
                // wrapped in a Bundle under STUDENT_BUNDLE with the key STUDENT_MODEL.
                Intent intent = new Intent(FamilyStudentList.this, StudentBroadcastSmsSend.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("STUDENT_MODEL", adapter.bookAppData);

                intent.putExtra("STUDENT_BUNDLE", bundle);
                startActivity(intent);
            }
        });

        fab.setImageResource(R.drawable.ic_send_sms);

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress = new ProgressDialog(this);

        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);
        // Not cancelable, so Back can't close it while a load or PDF build is running; only the
        // tasks' onPostExecute dismisses it.
        mProgress.setCancelable(false);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npx) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchSpinner = findViewById(R.id.batchSP);
        listView = findViewById(R.id.studentsListview);
        adapter = new StudentList2ViewAdapter(this, students);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Only batches are loaded here; the student list is loaded by onResume, which always
        // follows onCreate.
        new LoadBatchData().execute();
    }

    /**
     * Static bridge that lets LoadBatchData reach the private allBatches.
     */
    public static void refreshBatches(FamilyStudentList list) {
        list.allBatches();
    }

    public class LoadBatchData extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        public Boolean doInBackground(Void... voids) {
            // Cleared first so running the task again doesn't append duplicate batches.
            batchNames.clear();
            batchIds.clear();

            BatchDetailsDbAdapter adapter = new BatchDetailsDbAdapter(FamilyStudentList.this);
            adapter.open();
            Cursor cursor = adapter.fetchAllBatchDetails();
            while (cursor.moveToNext())
            {
                // Columns are looked up by name, so the cursor only needs batch_id and batch_name.
                String colId_ = cursor.getString(cursor.getColumnIndex("batch_id"));
                String colName_ = cursor.getString(cursor.getColumnIndex("batch_name"));
                batchIds.add(colId_);
                batchNames.add(colName_);
            }

            cursor.close();
            adapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread after the query, which allBatches needs because it touches the
            // spinner.
            refreshBatches(FamilyStudentList.this);
        }
    }

    /**
     * Inserts All Batches at the front of the names and binds them to the spinner. Each call adds
     * another front entry, so this relies on LoadBatchData having just cleared batchNames.
     */
    private void allBatches() {
        batchNames.add(0, "All Batches");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, batchNames);
        dataAdapter.setDropDownViewResource(R.layout.drpdown_item);

        // attaching data adapter to spinner
        batchSpinner.setAdapter(dataAdapter);

        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reset first so that position 0 (All Batches) leaves both empty and LoadData
                // queries by mobile only.
                selectedBatchName = "";
                selectedBatchId = "";

                // For example, batches A (id 5) and B (id 7) give names [All Batches, A, B] and
                // ids [5, 7], so picking position 2 sets the name to B and the id to
                // batchIds.get(1) = 7. An out-of-range lookup is swallowed and keeps whatever was
                // assigned before it.
                if (i > 0) {
                    try{
                        selectedBatchName = batchNames.get(i);
                        selectedBatchId = batchIds.get(i - 1);
                    } catch (Exception ex) {

                    }
                }

                // The spinner reports its initial position once the adapter is set; skipping that
                // first call avoids a second load on top of the one from onResume.
                if(batchesLoaded)
                {
                    new LoadData().execute();
                }

                batchesLoaded = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.student_list_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter that is bound at the moment; since each load replaces it,
                // the field is read at every keystroke.
                adapter.getFilter().filter(newText);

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
            case R.id.action_student_list_info:
                // Counts are taken from the adapter's bookAppData as it stands when the item is
                // tapped.
                FilterInfoDialog dialog = new FilterInfoDialog();
                dialog.showDialog(FamilyStudentList.this, adapter.bookAppData);
                return true;
            case R.id.send_sms_menu:
                Intent intent = new Intent(FamilyStudentList.this, StudentBroadcastSmsSend.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("STUDENT_MODEL", adapter.bookAppData);

                intent.putExtra("STUDENT_BUNDLE", bundle);
                startActivity(intent);
                return true;
            case R.id.export_pdf_menu:
                new GENERATE_PDF().execute();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Reloads only for request code 10 with RESULT_OK; coming back to this screen also runs
        // onResume, which loads again.
        if(requestCode == this.requestCode && resultCode == RESULT_OK) {
            new LoadData().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The student id and name come from the tapped row's views, not from students.get(i), and
        // go to StudentProfile as STUDENT_ID and STUDENT_NAME.
        TextView studentIdTextView = view.findViewById(R.id.studentIdTV);
        TextView studentNameCT = view.findViewById(R.id.studentNameTV);

        Intent intent = new Intent(FamilyStudentList.this, StudentProfile.class);
        intent.putExtra("STUDENT_ID", studentIdTextView.getText().toString());
        intent.putExtra("STUDENT_NAME", studentNameCT.getText().toString());

        startActivity(intent);
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        /**
         * Built on the UI thread, so the progress dialog shows before the background query;
         * onPostExecute dismisses it.
         */
        public LoadData() {
            FamilyStudentList.getProgressDialog(FamilyStudentList.this).show();
        }

        private final ArrayList<StudentList2Model> loaded = new ArrayList<StudentList2Model>();

        @Override
        public Boolean doInBackground(Void... voids) {

            StudentDetailsDbAdapter adapter_ = new StudentDetailsDbAdapter(FamilyStudentList.this);
            adapter_.open();

            Cursor cursor;

            // An empty selectedBatchName means All Batches, so the query filters by mobile only;
            // otherwise it filters by batch id and mobile.
            if(selectedBatchName.equals(""))
            {
                cursor = adapter_.fetchAllStudentDetailsMobile(parentMobile);
            } else {
                cursor = adapter_.fetchAllStudentBatchIdMobileNumber(selectedBatchId, parentMobile);
            }

            while (cursor.moveToNext()) {

                // Columns are fetched by name, but the constructor takes them in a different order
                // (id, name, mobile, class/subject, batch, start date, gender, school), and that
                // order must be kept.
                String col1 = cursor.getString(cursor.getColumnIndex("student_id"));
                String col2 = cursor.getString(cursor.getColumnIndex("student_name"));
                String col3 = cursor.getString(cursor.getColumnIndex("student_gender"));
                String col4 = cursor.getString(cursor.getColumnIndex("student_batch_name"));
                String col5 = cursor.getString(cursor.getColumnIndex("student_class_subject"));
                String col6 = cursor.getString(cursor.getColumnIndex("student_school_college"));
                String col7 = cursor.getString(cursor.getColumnIndex("student_mobile"));
                String col8 = cursor.getString(cursor.getColumnIndex("student_start_date"));
                loaded.add(new StudentList2Model(col1, col2, col7, col5, col4, col8, col3, col6));
            }

            cursor.close();
            adapter_.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            students.clear();
            students.addAll(loaded);
            students.size();

            // A fresh adapter over the refilled list replaces the old one, so search, SMS, info
            // and PDF all see this load's data.
            adapter = new StudentList2ViewAdapter(FamilyStudentList.this, students);
            listView.setAdapter(adapter);
            // Refresh errors are swallowed so the dismiss below always runs.
            try {
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.requestLayout();

            } catch (Exception ex) {

            }
            FamilyStudentList.getProgressDialog(FamilyStudentList.this).dismiss();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, so the list is reread from the
        // database each time.
        new LoadData().execute();
    }

    /**
     * Static accessor the inner tasks use to reach mProgress.
     */
    public static ProgressDialog getProgressDialog(FamilyStudentList section) {
        return section.mProgress;
    }

    public class GENERATE_PDF extends AsyncTask<String, String, File>
    {
        public GENERATE_PDF() {
            FamilyStudentList.getProgressDialog(FamilyStudentList.this).show();
        }

        @Override
        public File doInBackground(String... strings) {
            File f = null;
            try {
                // The report is built from the current adapter's bookAppData; either exception
                // leaves f null.
                f = new StudentsDataPDF(FamilyStudentList.this).createReport(adapter.bookAppData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            return f;
        }

        @Override
        public void onPostExecute (File result)  {
            getProgressDialog(FamilyStudentList.this).dismiss();

            File pdfFile;
            pdfFile = result;
            // no file when the report could not be created
            if(pdfFile != null && pdfFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(FamilyStudentList.this, "com.mivitra.tuitionclassmanagementsystem.provider", pdfFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(pdfFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FamilyStudentList.this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
