/*
 * Acts as the report menu: its View-taking handlers open the batch picker with an ACTIVITY extra
 * naming the report that should follow, open the profit and loss screen, or export every table of
 * the app database to one .xls file on external storage. The export is asynchronous, and the
 * SQLiteToExcel listener callbacks show and dismiss a progress dialog that is created just before
 * the export starts. The up button finishes the activity.
 */
package com.mivitra.GiantReports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ajts.androidmads.library.SQLiteToExcel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.File;

public class GiantReportMenu extends BaseActivity {

    public SharedPreferences preferences;
    /**
     * Created again on every export and driven only by the export listener callbacks.
     */
    public ProgressDialog mProgress;
    /**
     * After ExcelExport this points at TCMS/Backup, and onCompleted reads it again to build the
     * folder URI.
     */
    public File exportDir; // location of the excel file

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giant_report_menu);

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        setTitle("Giant Reports Menu");

        try {
            // getSupportActionBar returns null when there is no action bar, so the catch lets
            // onCreate continue and only logs.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * SelectReportBatch compares this exact ACTIVITY string when a row is tapped, so the two
     * strings must stay identical.
     */
    public void AttendanceReport(View view){
        // Select batch name after which attendance data will come
        Intent intent = new Intent(getApplicationContext(), SelectReportBatch.class);
        intent.putExtra("ACTIVITY", "StudentAttendanceData");
        startActivity(intent);
    }

    public void ExcelExport(View view){

        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Exporting Data");
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        // mkdir creates a single level, so TCMS must exist before its Reports and Backup children.
        // mkdir returns false rather than throwing when a folder already exists, so repeat exports
        // still go ahead. Only the last assignment, Backup, becomes the export folder.
        exportDir = new File(Environment.getExternalStorageDirectory() + "/TCMS");
        exportDir.mkdir();
        exportDir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports");
        exportDir.mkdir();
        exportDir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Backup");
        exportDir.mkdir();

        // exportAllTables writes all tables of this database into one workbook named TCMS.xls
        // inside exportDir.
        SQLiteToExcel sqliteToExcel = new SQLiteToExcel(getApplicationContext(), "com.mivitra.tuitionclassmanagementsystem.db", exportDir.toString());
        sqliteToExcel.exportAllTables("TCMS.xls", new SQLiteToExcel.ExportListener() {
            @Override
            public void onStart() {
                mProgress.show();
            }

            @Override
            public void onCompleted(String s) {
                mProgress.dismiss();
                File file = new File(s);
                Toast.makeText(getApplicationContext(), "Successfully Exported To TCMS Backup Folder", Toast.LENGTH_LONG).show();

                // Asks for any app that handles the "resource/folder" type on the export folder.
                // resolveActivityInfo returns null when no app does, and skipping startActivity
                // then avoids ActivityNotFoundException.
                Uri selectedUri = Uri.parse(exportDir.toString());
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(selectedUri, "resource/folder");

                if (i.resolveActivityInfo(getPackageManager(), 0) != null) {
                    startActivity(i);
                }
            }

            @Override
            public void onError(Exception e) {
                // Dismissing here keeps the dialog from staying on screen after a failed export.
                mProgress.dismiss();
                Toast.makeText(getApplicationContext(), "Error in export data", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void ProfitLoseData(View view){
        Intent intent = new Intent(getApplicationContext(), ProfitLoseData.class);
        startActivity(intent);
    }

    /**
     * Uses the same batch picker as AttendanceReport, but its ACTIVITY value makes a tapped batch
     * open StudentPerformanceData.
     */
    public void studentReportCard(View view) {
        // Select batch name after which student performance report will come
        Intent intent = new Intent(getApplicationContext(), SelectReportBatch.class);
        intent.putExtra("ACTIVITY", "StudentPerformanceData");
        startActivity(intent);
    }

}
