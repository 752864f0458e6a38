/*
 * Shows the stored batches in a searchable list and, when a row is tapped, offers to show info,
 * edit, delete, broadcast a message to, or send attendance for that batch. LoadData reads every
 * batch row on a background thread into its own list, then on the UI thread copies it into batches
 * and binds a new adapter. The add, edit, broadcast and attendance screens are all started with
 * one request code, and the list reloads only when one of them returns RESULT_OK. Deleting a batch
 * removes the batch row, then each of its students along with their picture, attachment folder and
 * rows in four other registers, and then reloads. One progress dialog is shared: each LoadData
 * constructor shows it and its onPostExecute dismisses it.
 */
package com.mivitra.batch_management;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.attendance.AllAttendanceSend;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.BatchListModel;
import com.mivitra.list_View_Adapter.BatchListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.File;
import java.util.ArrayList;

public class BatchesList extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list for the on-screen rows; it is changed only in onPostExecute on the UI thread,
     * while the background task fills its own list.
     */
    private ArrayList<BatchListModel> batches = new ArrayList<>();
    private BatchListViewAdapter listAdapter;

    private SharedPreferences preferences;
    /**
     * Created in onCreate before the first LoadData, because the LoadData constructor calls show()
     * on it.
     */
    private ProgressDialog mProgress;

    /**
     * One code shared by every child screen, so onActivityResult cannot tell which screen returned
     * and reloads for any of them.
     */
    final private int requestCode = 10;

    private static final String TAG = "BatchesList";
    ListView listView;

    /**
     * Builds, but does not show, a confirmation dialog whose Delete button removes the batch and
     * everything tied to its students, then reloads the list.
     */
    private AlertDialog AskOption(final String batch_id) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(BatchesList.this)
                .setTitle("Do you want to Delete")
                .setMessage("This will delete all students those belongs to this batch !!!")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The batch row is removed first; its students are then found by batch id
                        // in the student table, not through the batch row.
                        BatchDetailsDbAdapter batchdetails = new BatchDetailsDbAdapter(BatchesList.this);
                        batchdetails.open();
                        batchdetails.deleteData(batch_id);
                        batchdetails.close();

                        // All five student-related adapters stay open for the whole loop and are
                        // closed together after the cursor is closed.
                        StudentDetailsDbAdapter studentdetails = new StudentDetailsDbAdapter(BatchesList.this);
                        studentdetails.open();

                        AttendanceRegisterDbAdapter attendancedetails = new AttendanceRegisterDbAdapter(BatchesList.this);
                        attendancedetails.open();
                        PerformanceRegisterDbAdapter performancedetails = new PerformanceRegisterDbAdapter(BatchesList.this);
                        performancedetails.open();
                        ExamRegisterDbAdapter examdetails = new ExamRegisterDbAdapter(BatchesList.this);
                        examdetails.open();
                        FeesRegisterDbAdapter feesdetails = new FeesRegisterDbAdapter(BatchesList.this);
                        feesdetails.open();

                        // One row per student whose batch id matches; every step inside the loop
                        // is keyed by that row's student_id column.
                        Cursor cur = studentdetails.fetchAllStudentBatchId(batch_id);
                        while (cur.moveToNext()) {
                            String studentId = cur.getString(cur.getColumnIndex("student_id"));

                            //Delete from student details
                            studentdetails.deleteData(studentId);

                            //Delete Student Picture from external storage
                            File f = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics", studentId + ".jpg");
                            // The picture path is the external storage root plus /TCMS/Students
                            // Pics/<studentId>.jpg, so student "S12" maps to S12.jpg; a missing
                            // file is skipped.
                            if (f.exists())
                                f.delete();

                            //Delete all documents of that student if exists
                            File myDir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics/Attachments/" + studentId);
                            // Attachments live in a folder named after the student id, under the
                            // Attachments folder inside Students Pics.
                            if (myDir.exists()) {
                                // A directory can only be removed once it is empty
                                File[] attachments = myDir.listFiles();
                                // listFiles() returns null when the path is not a readable
                                // directory, so the loop is skipped in that case.
                                if (attachments != null) {
                                    for (File attachment : attachments) {
                                        attachment.delete();
                                    }
                                }
                                // Attempted after the loop so the folder is empty at that point.
                                myDir.delete();
                            }

                            //Delete Student entries if exists form any other tables (Attendance etc.)
                            attendancedetails.deleteStudentData(studentId);
                            // Each register removes the student's rows by student id, matching the
                            // attendance call just above.
                            performancedetails.deleteStudentData(studentId);
                            examdetails.deleteStudentData(studentId);
                            feesdetails.deleteStudentData(studentId);
                        }
                        cur.close();
                        studentdetails.close();
                        attendancedetails.close();
                        performancedetails.close();
                        examdetails.close();
                        feesdetails.close();

                        // Reloads from the database so the deleted batch disappears; the delete
                        // path does not go through onActivityResult.
                        new LoadData().execute();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();
        return myQuittingDialogBox;

    }

    /**
     * Shows the per-batch action menu; each case number is the index of a label in the array, e.g.
     * which = 2 is "Delete Batch", so reordering the labels means reordering the cases.
     */
    public void OptionSelection(final String b_id, final String b_name) {
        CharSequence colors[] = new CharSequence[]{"Batch Info", "Edit Batch", "Delete Batch", "Broadcast Message", "Send Attendance"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(colors, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on colors[which]
                switch (which) {
                    case 0:
                        // Only shows information and starts no activity, so nothing here triggers
                        // a reload.
                        BatchInfoDialog bIDialog = new BatchInfoDialog();
                        bIDialog.showDialog(BatchesList.this, b_id, b_name);
                        break;
                    case 1:
                        Intent intentUpdateBatch = new Intent(BatchesList.this, UpdateBatch.class);
                        intentUpdateBatch.putExtra("BATCH_ID", b_id);
                        intentUpdateBatch.putExtra("BATCH_NAME", b_name);
                        // Launched for a result so that a RESULT_OK return refreshes the list with
                        // the edited values.
                        startActivityForResult(intentUpdateBatch, requestCode);
                        break;
                    case 2:
                        // The confirmation dialog runs the deletion and the reload itself.
                        AskOption(b_id).show();
                        break;
                    case 3:
                        Intent intentBroadcastSms = new Intent(BatchesList.this, BroadcastSmsSend.class);
                        intentBroadcastSms.putExtra("BATCH_ID", b_id);
                        intentBroadcastSms.putExtra("BATCH_NAME", b_name);
                        // Uses the same request code, so a RESULT_OK return from this screen also
                        // reloads the list.
                        startActivityForResult(intentBroadcastSms, requestCode);
                        break;
                    case 4:
                        Intent intentNotifyAttendance = new Intent(BatchesList.this, AllAttendanceSend.class);
                        intentNotifyAttendance.putExtra("BATCH_ID", b_id);
                        intentNotifyAttendance.putExtra("BATCH_NAME", b_name);
                        startActivityForResult(intentNotifyAttendance, requestCode);
                        break;
                }
            }
        });
        builder.show();

    }


    /**
     * Tells the user there are no batches; it cannot be cancelled with back, and its OK button
     * only dismisses it.
     */
    public void listEmptyAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(this.getResources().
                getString(R.string.empty_batch_list_alert))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The field is qualified with this because the parameter of the same name hides it.
        if (requestCode == this.requestCode) {
            // A cancelled child screen leaves the list unchanged and skips the database read.
            if (BatchesList.RESULT_OK == resultCode) {
                new LoadData().execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batches_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentAddBatch = new Intent(BatchesList.this, AddBatch.class);
                // A batch saved in AddBatch comes back as RESULT_OK and triggers the reload.
                startActivityForResult(intentAddBatch, requestCode);
            }
        });

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress = new ProgressDialog(BatchesList.this);
        String displayString = this.getResources().getString(R.string.loading_info);
        mProgress.setTitle(displayString);
        mProgress.setMessage(this.getResources().getString(R.string.please_wait));

        try {
            // getSupportActionBar() can return null; the catch logs instead of crashing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        listView = (ListView) findViewById(R.id.batchListview);
        listAdapter = new BatchListViewAdapter(BatchesList.this, batches);
        // Binds the empty list first; LoadData fills it and binds a new adapter when it finishes.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        // First load; the progress dialog appears at once from the LoadData constructor.
        new LoadData().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);

        // Retrieve the SearchView and filter the list as the user types
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // User changed the text
                listAdapter.getFilter().filter(newText);
                // Returning false leaves the SearchView to handle the change in its default way.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because filtering already happened as the text changed.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The id and name come from the tapped row's own text views rather than from batches by
        // position, which matter once the list is filtered.
        TextView batch_id = (TextView) view.findViewById(R.id.batchIdTextView);
        TextView batch_name = (TextView) view.findViewById(R.id.batchNameTextView);
        TextView batch_time = (TextView) view.findViewById(R.id.batchTimeTextView);
        String selectedText = "Selected  " + batch_id.getText().toString() + "    " + batch_name.getText().toString();
        Toast.makeText(this.getApplicationContext(), selectedText, Toast.LENGTH_SHORT).show();
        // The row's text is passed on as is, so the menu actions get the same id the row shows.
        OptionSelection(batch_id.getText().toString(), batch_name.getText().toString());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must be created on the UI thread, because its constructor shows the progress dialog.
     */
    class LoadData extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled only in doInBackground and copied into batches in onPostExecute, so the adapter's
         * list is never changed off the UI thread.
         */
        private final ArrayList<BatchListModel> loaded = new ArrayList<>();

        public LoadData() {
            mProgress.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            BatchDetailsDbAdapter batchDetails = new BatchDetailsDbAdapter(BatchesList.this);
            batchDetails.open();
            // Columns are looked up by name, so the query must return batch_id, batch_name,
            // batch_time and batch_status.
            Cursor cursor = batchDetails.fetchAllBatchDetails();
            while (cursor.moveToNext()) {
                String batch_id = cursor.getString(cursor.getColumnIndex("batch_id"));
                String batch_name = cursor.getString(cursor.getColumnIndex("batch_name"));
                String batch_time = cursor.getString(cursor.getColumnIndex("batch_time"));
                String batch_status = cursor.getString(cursor.getColumnIndex("batch_status"));

                loaded.add(new BatchListModel(batch_id, batch_name, batch_time, batch_status));
            }
            cursor.close();
            batchDetails.close();
            // Always returns true; onPostExecute does not read the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Clearing and refilling the same list object keeps the batches field pointing at one
            // list across reloads.
            batches.clear();
            batches.addAll(loaded);
            // An empty table shows the alert but still binds the empty list below.
            if (batches.size() == 0) {
                listEmptyAlert();
            }
            // A new adapter is built on each reload and stored in listAdapter, which the search
            // listener uses for filtering.
            listAdapter = new BatchListViewAdapter(BatchesList.this, batches);
            listView.setAdapter(listAdapter);
            listView.invalidateViews();
            listView.refreshDrawableState();
            // Dismissed last, after the new rows are bound.
            mProgress.dismiss();

        }
    }

}
