/*
 * Turns a scanned QR code into a profile lookup or an attendance entry, depending on which radio
 * button is checked when the code is read. onResume builds a fresh ZXingScannerView inside
 * barcodeContainer and makes this activity its result handler, and onPause stops the camera, so
 * the scanner exists only between those two calls. handleResult treats the scanned text as a
 * student or staff id. StudentInfo and StaffInfo query the local database and return an empty name
 * when no row matches, and that empty name brings up an error toast instead of a profile. When
 * neither radio is checked, a matching student is marked Present for today.
 */
package com.mivitra.student_management;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.zxing.Result;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.staff_manager.StaffProfile;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScannerSearch extends BaseActivity implements ZXingScannerView.ResultHandler {

    public ZXingScannerView zXingScannerView;
    public String lastText = "";
    public LinearLayout barcodeContainer;
    /**
     * batchId, batchName, studentId and studentName are filled by StudentInfo as a side effect and
     * read by the attendance branch of handleResult, so StudentInfo must run before those fields
     * are used.
     */
    public String scannedCode, batchId = "",batchName = "",studentId = "",studentName = "";
    public RadioButton studentRadio,staffRadio;

 // Use to fetch the Staff Name
    public String StaffInfo(String staff_Id){
        // The loop keeps overwriting staff_Name, so the name of the last row the cursor yields is
        // returned; with no matching row it stays empty, which callers read as not found.
        String staff_Name ="";
        StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(this);
        // Fetch the staff details from the .db file
        staffDetailsDbAdapter.open();
        Cursor cursor = staffDetailsDbAdapter.showStaffDetails(staff_Id);

        while (cursor.moveToNext())
        {
            staff_Name = cursor.getString(cursor.getColumnIndex("staff_name"));
        }
        cursor.close();
        staffDetailsDbAdapter.close();
        return staff_Name;
    }  // Use to fetch the Student Name
    /**
     * studentName is reset to empty before the query, so an empty return means no row matched; the
     * id and batch fields are written only when a row is found, and the last matching row wins.
     */
    public String StudentInfo(String student_id){
        studentName ="";
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(this);
        // Fetch the student details from the .db file
        studentDetailsDbAdapter.open();
        Cursor cursor = studentDetailsDbAdapter.showStudentDetails(student_id);

        while (cursor.moveToNext())
        {
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            batchId = cursor.getString(cursor.getColumnIndex("student_batch_id"));
            batchName = cursor.getString(cursor.getColumnIndex("student_batch_name"));
        }
        cursor.close();
        studentDetailsDbAdapter.close();
        return studentName;
    }

    @Override
    public void handleResult(Result result) {

        // The preview is resumed at once so the scanner keeps reading codes, as in attendance mode
        // where the activity stays open for the next student.
        zXingScannerView.resumeCameraPreview(this);
        lastText = "";
        scannedCode = result.getText();


        // Attendance Register

        if (studentRadio.isChecked()){

            // Fetch Student data using QR code
            String studentName = StudentInfo(scannedCode);
            // Use to navigate Search activity to StudentProfile activity
            Intent huntPatntIntent = new Intent(QRScannerSearch.this, StudentProfile.class);
            // The raw scanned text is passed as STUDENT_ID, because the lookup above used that
            // same text as the student id.
            huntPatntIntent.putExtra("STUDENT_ID", scannedCode);
            huntPatntIntent.putExtra("STUDENT_NAME", studentName);

            // Use to pass The Student Name to StudentProfile activity if found other wise display error
            if (!studentName.equals(""))
            {
                // finish() takes the scanner off the back stack, so going back from the profile
                // does not reopen the camera screen.
                startActivity(huntPatntIntent);
                finish();
            }else{
                Toast.makeText(getApplicationContext(), "Record Not Fount", Toast.LENGTH_LONG).show();
            }
        }else if (staffRadio.isChecked()){
            // Fetch staff data using QR code
            String staffName = StaffInfo(scannedCode);
            // Use to navigate Search activity to StaffProfile activity
            Intent huntPatntIntent = new Intent(QRScannerSearch.this, StaffProfile.class);
            huntPatntIntent.putExtra("STAFF_ID", scannedCode);
            huntPatntIntent.putExtra("STAFF_NAME", staffName);

            // Use to pass The staff Name to StaffProfile activity if found other wise display error
            if (!staffName.equals(""))
            {
                startActivity(huntPatntIntent);
                finish();
            }else{
                Toast.makeText(getApplicationContext(), "Record Not Fount", Toast.LENGTH_LONG).show();
            }

        }else{
            // Neither radio is checked, so this is attendance mode. This StudentInfo call fills
            // studentId, studentName, batchId and batchName, which the ContentValues below read.
            if (!StudentInfo(scannedCode).equals("")){
                AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(this);
                attendanceRegisterDbAdapter.open();

                ContentValues studentAttendance = new ContentValues();
                studentAttendance.put("student_id",studentId);
                studentAttendance.put("student_name",studentName);
                studentAttendance.put("batch_id",batchId);
                studentAttendance.put("batch_name",batchName);
                // Each scan records a Present status stamped with the current date and time from
                // MyFunctions.
                studentAttendance.put("status","Present");
                studentAttendance.put("date",MyFunctions.getDate());
                studentAttendance.put("time",MyFunctions.getTime());
                attendanceRegisterDbAdapter.insertAttendanceData(studentAttendance,studentId,batchId,MyFunctions.getDate());


                attendanceRegisterDbAdapter.close();
                Toast.makeText(getApplicationContext(), studentName+" is Present", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Student Not Fount", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_search);

        setTitle("Search Profile");
        // getSupportActionBar() returns null when the activity has no action bar; the resulting
        // NullPointerException is caught and logged instead of crashing the screen.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // These views must be bound here, because handleResult reads both radio buttons and
        // onResume adds the scanner to barcodeContainer.
        studentRadio = (RadioButton) findViewById(R.id.studentRadioButton);
        staffRadio = (RadioButton) findViewById(R.id.staffRadioButton);
        barcodeContainer = (LinearLayout) findViewById(R.id.barcodeLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                // The Up arrow simply closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is in the background; onResume will build a new
        // scanner view rather than reuse this one.
        zXingScannerView.stopCamera();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreate the scanner view and start the camera
        barcodeContainer.removeAllViews();
        zXingScannerView = new ZXingScannerView(getApplicationContext());
        barcodeContainer.addView(zXingScannerView);
        // The handler is set before startCamera so that every decoded code reaches handleResult.
        zXingScannerView.setResultHandler(this);
        zXingScannerView.startCamera();
    }
}
