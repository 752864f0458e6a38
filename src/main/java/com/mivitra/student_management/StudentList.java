/*
 * Shows the students of one status, ACTIVE unless the STUDENT_STATUS extra says otherwise,
 * optionally narrowed to a single batch, and lets the user search, open a profile, send SMS or
 * export a PDF. onCreate starts LoadBatchData to fill the batch spinner, and every onResume starts
 * LoadData, so the list reloads whenever the screen comes back to the front. The spinner writes
 * batchId and batchName, which LoadData reads to choose its query. The shared ProgressDialog is
 * shown by the LoadData and GENERATE_PDF constructors on the calling thread and dismissed in their
 * onPostExecute. The SMS, info and PDF actions all read bookAppData from whichever adapter is
 * attached at that moment.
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

public class StudentList extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "StudentList";
    /**
     * Filled on a background thread by LoadData and handed to each new adapter.
     */
    public ArrayList<StudentList2Model> students = new ArrayList<>();
    SharedPreferences preferences;
    ProgressDialog mProgress;
    ListView listView;
    StudentList2ViewAdapter adapter;
    FloatingActionButton floatingActionButton;
    /**
     * Status passed to both student queries; replaced by the STUDENT_STATUS extra whenever the
     * intent carries extras.
     */
    String studentStatus = "ACTIVE";
    Spinner batchSpinner;
    final int requestCode = 10; // Choose any integer value

    /**
     * An empty name means "All Batches"; LoadData checks batchName, not batchId, to choose between
     * the two queries.
     */
    String batchId = "";
    String batchName = "";
    /**
     * After allBatches runs, batchNames starts with "All Batches" while batchIds does not, so name
     * index p pairs with id index p - 1.
     */
    List<String> batchNames = new ArrayList<String>();
    List<String> batchIds = new ArrayList<String>();
    /**
     * Stays false until the spinner reports its first selection.
     */
    boolean batchLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            studentStatus = extras.getString("STUDENT_STATUS");

        }

        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudentList.this, StudentBroadcastSmsSend.class);
                Bundle bundle = new Bundle();
                // The SMS screen receives whatever the current adapter holds in bookAppData,
                // placed in a Bundle as a Serializable.
                bundle.putSerializable("STUDENT_MODEL", adapter.bookAppData);
                intent.putExtra("STUDENT_BUNDLE", bundle);
                startActivity(intent);
            }
        });
        floatingActionButton.setImageResource(R.drawable.ic_send_sms);
        //Shared Preferences object
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        //Show loading Dialog
        mProgress = new ProgressDialog(this);
        String loadingInfo = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loadingInfo);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ne) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchSpinner = findViewById(R.id.batchSP);
        listView = (ListView) findViewById(R.id.studentsListview);
        // Gives the list an adapter before the first load; LoadData attaches a new adapter each
        // time it finishes.
        adapter = new StudentList2ViewAdapter(this, students);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Batches load once per creation, while the student list itself is loaded from onResume.
        new LoadBatchData().execute();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.student_list_menu, menu);
        final MenuItem item = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) item.getActionView();
        // Set listeners for SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {
                // Filters the adapter on every change of the query text; submitting the query adds
                // nothing further.
                adapter.getFilter().filter(query);
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }

        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id and name are read from the clicked row's views rather than from the model list.
        final TextView studentID = (TextView) view.findViewById(R.id.studentIdTV);
        final TextView studentNameTV = (TextView) view.findViewById(R.id.studentNameTV);

        Intent detailIntent = new Intent(this, StudentProfile.class);
        detailIntent.putExtra("STUDENT_ID", studentID.getText().toString());
        detailIntent.putExtra("STUDENT_NAME", studentNameTV.getText().toString());
        startActivity(detailIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, right after onCreate, so the initial list comes from here.
        new LoadData().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.export_pdf_menu:
                // The task's constructor shows the progress dialog before the report is built.
                new GENERATE_PDF().execute();

                return true;
            case R.id.action_student_list_info:
                FilterInfoDialog filterInfoDialog = new FilterInfoDialog();
                // Opens a summary dialog for the students currently held by the adapter.
                filterInfoDialog.showDialog(StudentList.this, adapter.bookAppData);
                return true;

            case R.id.send_sms_menu:
                Intent intent = new Intent(this, StudentBroadcastSmsSend.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("STUDENT_MODEL", adapter.bookAppData);
                intent.putExtra("STUDENT_BUNDLE", bundle);
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    // GENERATE PDF
    public class GENERATE_PDF extends AsyncTask<String, String, File> {
        //Before running code in separate thread
        GENERATE_PDF() {
            //Show the progress dialog
            mProgress.show();
        }

        @Override
        protected File doInBackground(String... params) {


            //Create the Pdf document
            File myFile = null;
            try {
                // Builds the report from the adapter's data; on a file or document error the stack
                // trace is printed and null is returned.
                myFile = new StudentsDataPDF(StudentList.this).createReport(adapter.bookAppData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            return myFile;
        }

        //after executing the code in the thread
        @Override
        protected void onPostExecute(File pdfFile) {

            //Close progress dialog
            mProgress.dismiss();

            // Nothing is opened when generation failed or no file was written, but the dialog has
            // already been dismissed.
            if (pdfFile != null && pdfFile.exists()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri myuri = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    myuri = FileProvider.getUriForFile(StudentList.this, "com.mivitra.tuitionclassmanagementsystem.provider", pdfFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    myuri = Uri.fromFile(pdfFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, myuri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(myuri, "application/pdf");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(StudentList.this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
                }


            }
        }
    }

    //Load Data In Background
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        //Before running code in separate thread
        LoadData() {
            //Show the progress dialog
            mProgress.show();
        }

        private final ArrayList<StudentList2Model> loaded = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(StudentList.this);
            Cursor c = null;
            db.open();
            // With no batch chosen, all students of the current status are fetched; otherwise only
            // those in batchId.
            if (batchName.equals("")) {
                c = db.fetchAllStudentDetails(studentStatus);
            } else {
                c = db.fetchAllStudentBatchId(batchId, studentStatus);
            }

            while (c.moveToNext()) {

                String student_id = c.getString(c.getColumnIndex("student_id"));
                String studentName = c.getString(c.getColumnIndex("student_name"));
                String student_gender = c.getString(c.getColumnIndex("student_gender"));
                String student_batch_name = c.getString(c.getColumnIndex("student_batch_name"));
                String student_class_subject = c.getString(c.getColumnIndex("student_class_subject"));
                String student_school_college = c.getString(c.getColumnIndex("student_school_college"));
                String student_mobile = c.getString(c.getColumnIndex("student_mobile"));
                String student_start_date = c.getString(c.getColumnIndex("student_start_date"));


                // Arguments go in the constructor's order: id, name, mobile, class/subject, batch,
                // start date, gender, school/college, which differs from the order the columns are
                // read.
                loaded.add(new StudentList2Model(student_id,
                        studentName, student_mobile, student_class_subject, student_batch_name,
                        student_start_date, student_gender, student_school_college));
            }

            c.close();
            db.close();


            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The shared list is emptied here, on the UI thread, so repeated loads do not append
            // duplicates.
            students.clear();
            students.addAll(loaded);
            int size = students.size();
            // A fresh adapter replaces the old one, so later searches and the actions that read
            // adapter see the newly loaded data.
            adapter = new StudentList2ViewAdapter(StudentList.this, students);
            listView.setAdapter(adapter);
            // Any exception while refreshing the view is swallowed, and the dialog is still
            // dismissed afterwards.
            try {
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.requestLayout();
            } catch (Exception e) {

            }
            mProgress.dismiss();

        }
    }


    // Batch Load
    public class LoadBatchData extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both lists are cleared together so names and ids stay aligned by index.
            batchNames.clear();
            batchIds.clear();

            BatchDetailsDbAdapter batchDetailsDbAdapter = new BatchDetailsDbAdapter(StudentList.this);
            batchDetailsDbAdapter.open();
            // All Batches
            Cursor cursor = batchDetailsDbAdapter.fetchAllBatchDetails();
            while (cursor.moveToNext()) {

                // Retrive data Cursor
                String ID = cursor.getString(cursor.getColumnIndex("batch_id"));
                String NAME = cursor.getString(cursor.getColumnIndex("batch_name"));
                batchIds.add(ID);
                batchNames.add(NAME);

            }
            cursor.close();
            batchDetailsDbAdapter.close();

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The spinner is built on the UI thread once both batch lists are filled.
            reloadBatches(StudentList.this);
        }
    }

    /**
     * Inserting "All Batches" at position 0 shifts every name one place against batchIds; each
     * call inserts another such entry.
     */
    private void allBatches() {
        batchNames.add(0, "All Batches");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, batchNames);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.drpdown_item);

        // attaching data adapter to spinner
        batchSpinner.setAdapter(dataAdapter);
        // Setting the adapter makes the spinner report position 0 once; that first callback only
        // sets batchLoaded.
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int position, long arg3) {
                batchName = "";
                batchId = "";
                // Position 0 is "All Batches" and leaves both filters empty; position 2, for
                // example, takes batchNames.get(2) and batchIds.get(1).
                if (position > 0) {
                    try {
                        batchName = batchNames.get(position);
                        batchId = batchIds.get(position - 1);
                    } catch (Exception e) {

                    }
                }
                // Skip the reload triggered by the initial selection
                if (batchLoaded) {
                    // A new LoadData shows the progress dialog and reruns the query with the
                    // chosen batch.
                    new StudentList.LoadData().execute();
                }
                batchLoaded = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Static helper that forwards to allBatches on the given activity.
     */
    private static void reloadBatches(StudentList studentList) {
        studentList.allBatches();
    }

}
