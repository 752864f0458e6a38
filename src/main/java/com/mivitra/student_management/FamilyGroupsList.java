/*
 * Lists family groups of students, one row per parent read from
 * StudentDetailsDbAdapter.getStudentsFamilyGroup, and lets the user search the list, open
 * per-family screens or export a PDF report. LoadData runs on creation. It runs again whenever a
 * child screen started with request code 10 returns RESULT_OK. It reads the families in the
 * background and then refills the shared families list and binds a new adapter on the UI thread.
 * Tapping a row reads the parent's name, address and mobile from the row's views and hands them to
 * OptionSelection, whose choices start other activities keyed by that mobile number. GENERATE_PDF shows mProgress while
 * the report is built and then opens the result in a PDF viewer.
 */
package com.mivitra.student_management;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.mivitra.PDF_Reports.FamilyReportPDF;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.FeesReminderList;
import com.mivitra.list_View_Adapter.FamilyListModel;
import com.mivitra.list_View_Adapter.FamilyListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class FamilyGroupsList extends BaseActivity implements AdapterView.OnItemClickListener{

    public ListView listView;
    public FamilyListViewAdapter adapter;
    /**
     * LoadData clears and refills this list, and every FamilyListViewAdapter is built over it; the
     * list instance itself is never replaced.
     */
    public ArrayList<FamilyListModel> families = new ArrayList<FamilyListModel>();
    /**
     * Shown by GENERATE_PDF's constructor and dismissed in its onPostExecute; LoadData never uses
     * it.
     */
    public ProgressDialog mProgress;
    public SharedPreferences preferences;
    /**
     * Request code for the child screens started from OptionSelection; onActivityResult reloads
     * only when a result comes back with this code.
     */
    public final int requestCode = 10;

    /**
     * Static accessor the inner tasks use to reach this activity's progress dialog.
     */
    public static ProgressDialog getProgressDialog(FamilyGroupsList list) {
        return list.mProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_list);
        setTitle("Family");

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        mProgress = new ProgressDialog(this);

        String message = getResources().getString(R.string.loading_info);
        mProgress.setTitle(message);
        message = getResources().getString(R.string.please_wait);
        mProgress.setMessage(message);

        // getSupportActionBar returns null when the theme has no action bar; the catch only logs,
        // so onCreate carries on without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npx) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        listView = findViewById(R.id.familyListview);
        // Binds an adapter over the still-empty list so the view has one before the background
        // load finishes; LoadData later replaces it.
        adapter = new FamilyListViewAdapter(this, families);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new LoadData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_family_list, menu);

        // The search item's action view must be the androidx SearchView, or this cast throws.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters whatever adapter the field holds at that moment, which
                // after any load is the one LoadData last bound.
                adapter.getFilter().filter(newText);

                // Returning false from both callbacks leaves the SearchView's default handling in
                // place.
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
            case R.id.action_family_pdf:
                new GENERATE_PDF().execute();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Arguments arrive as name, address, number, the order onItemClick uses. Choices 0 to 2 use
     * startActivityForResult, so a RESULT_OK return reloads the list. Pending Fees uses
     * startActivity, so returning from it never reloads. Cancel (index 4) has no branch and only
     * closes the list dialog.
     */
    public void OptionSelection(String parentName, String parentAddress, String parentNumber)
    {
        final String selection[] = {"New Admission", "Family Info", "Total Income", "Pending Fees", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    //New Student Admission
                    Intent intent = new Intent(FamilyGroupsList.this, AddStudentDetail.class);
                    // Prefills the admission form with the tapped family's parent name, mobile
                    // number and address.
                    intent.putExtra("STUDENT_PARENT", parentName);
                    intent.putExtra("STUDENT_MOBILE", parentNumber);
                    intent.putExtra("STUDENT_ADDRESS", parentAddress);
                    startActivityForResult(intent, requestCode);
                } else if (which == 1) {
                    //Open List of all students with same family Mobile Number
                    Intent intent = new Intent(FamilyGroupsList.this, FamilyStudentList.class);
                    intent.putExtra("STUDENT_MOBILE", parentNumber);
                    startActivityForResult(intent, requestCode);
                } else if (which == 2) {
                    //Total family income
                    Intent intent = new Intent(FamilyGroupsList.this, FamilyEarningReport.class);
                    intent.putExtra("STUDENT_MOBILE", parentNumber);
                    startActivityForResult(intent, requestCode);
                } else if (which == 3) {
                    //Total pending Fees
                    Intent intent = new Intent(FamilyGroupsList.this, FeesReminderList.class);
                    intent.putExtra("STUDENT_MOBILE", parentNumber);
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * Non-cancelable notice shown when a load finds no families; its OK button only closes it.
     */
    public void listEmptyAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Empty List")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        // Skipping show() while the activity is finishing keeps the dialog from attaching to a
        // window that is going away.
        if(!isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match; a cancelled child screen leaves the list
        // as it is.
        if(requestCode == this.requestCode) {
            if(resultCode == RESULT_OK)
            {
                new LoadData().execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Values come from the tapped row's text views rather than families.get(i), so the
        // position argument is unused and whatever the row displays is what gets passed on.
        TextView parentNameTextView = view.findViewById(R.id.parentNameTextView);
        TextView mobileTextView = view.findViewById(R.id.mobileTextView);
        TextView addressTextView = view.findViewById(R.id.addressTextView);

        OptionSelection(parentNameTextView.getText().toString(), addressTextView.getText().toString(), mobileTextView.getText().toString());
    }

    /**
     * Background loader that reads the family-group cursor, then clears and refills families and
     * rebinds the list on the UI thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean>{
        private final ArrayList<FamilyListModel> loaded = new ArrayList<FamilyListModel>();
        @Override
        public Boolean doInBackground(Void... voids) {
            loaded.clear();
            StudentDetailsDbAdapter adapter = new StudentDetailsDbAdapter(FamilyGroupsList.this);
            adapter.open();
            Cursor cursor = adapter.getStudentsFamilyGroup();
            while (cursor.moveToNext()){
                // Columns are read by position, so the query must return parent name, mobile,
                // address and date in exactly this order.
                String parentName = cursor.getString(0);
                String mobile = cursor.getString(1);
                String address = cursor.getString(2);
                String date = cursor.getString(3);

                loaded.add(new FamilyListModel(parentName, mobile, address, date));
            }

            cursor.close();
            adapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            families.clear();
            families.addAll(loaded);
            // An empty result still falls through to rebind the adapter and set the title, so the
            // list visibly empties and the title reads Families : 0.
            if(families.size() == 0)
            {
                listEmptyAlert();
            }
            adapter = new FamilyListViewAdapter(FamilyGroupsList.this, families);
            listView.setAdapter(adapter);
            listView.invalidateViews();
            // The title shows the row count; for example, three families give "Families : 3".
            setTitle("Families : " + families.size());
        }
    }

    public class GENERATE_PDF extends AsyncTask<String, String, File>
    {
        /**
         * The constructor runs on the thread that creates the task, which is the UI thread when
         * called from the menu, so the dialog is up before the background work starts.
         */
        public GENERATE_PDF() {
            FamilyGroupsList.getProgressDialog(FamilyGroupsList.this).show();
        }

        @Override
        public File doInBackground(String... strings) {
            File f = null;
            try {
                // Either exception is printed and f stays null, which onPostExecute treats as no
                // report.
                f = new FamilyReportPDF(FamilyGroupsList.this).createReport();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            return f;
        }

        @Override
        public void onPostExecute (File result)  {
            // Dismissed first, so the dialog closes whether or not a file was produced.
            FamilyGroupsList.getProgressDialog(FamilyGroupsList.this).dismiss();
            File pdfFile;
            pdfFile = result;
            // no file when the report could not be created
            if(pdfFile != null && pdfFile.exists()) {
                try {
                    if (pdfFile.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(FamilyGroupsList.this, "com.mivitra.tuitionclassmanagementsystem.provider", pdfFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(pdfFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/pdf");
                        startActivity(intent);

                    }
                } catch (Exception e) {
                    // Any failure while building the URI or starting the viewer, such as no app
                    // handling application/pdf, is printed and a short message is shown.
                    e.printStackTrace();
                    Toast.makeText(FamilyGroupsList.this, "Could not open report", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(FamilyGroupsList.this, "Could not create report", Toast.LENGTH_LONG).show();
            }
        }
    }
}
