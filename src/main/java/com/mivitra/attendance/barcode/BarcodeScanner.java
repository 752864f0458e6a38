/*
 * Marks attendance by scanning students' ID-card codes (the student id) for the batch and day that
 * TakeAttendance hands over. Each code read marks that student Present in the register, and the
 * camera keeps scanning for the next one. A code of no student of this batch is refused with a toast.
 * Same scanner as student_management.QRScannerSearch, which marks today in the student's own batch.
 */
package com.mivitra.attendance.barcode;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.Result;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.util.MyFunctions;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScanner extends BaseActivity implements ZXingScannerView.ResultHandler {

    public ZXingScannerView zXingScannerView;
    public String batchId, batchName, selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchId = getIntent().getStringExtra("BATCH_ID");
        batchName = getIntent().getStringExtra("BATCH_NAME");
        selectedDate = getIntent().getStringExtra("SELECTED_DATE");
        setTitle(batchName + " : " + MyFunctions.formatDateApp(selectedDate, this));
        zXingScannerView = new ZXingScannerView(this);
        setContentView(zXingScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        zXingScannerView.setResultHandler(this);
        zXingScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        zXingScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        zXingScannerView.resumeCameraPreview(this);
        String studentId = result.getText(), studentName = "";
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(this);
        students.open();
        Cursor cursor = students.showStudentDetails(studentId);
        while (cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex("student_batch_id")).equals(batchId)) {
                studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            }
        }
        cursor.close();
        students.close();
        if (studentName.equals("")) {
            Toast.makeText(getApplicationContext(), "Student Not Found In " + batchName, Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("student_id", studentId);
        values.put("student_name", studentName);
        values.put("batch_id", batchId);
        values.put("batch_name", batchName);
        values.put("status", "Present");
        values.put("date", selectedDate);
        values.put("time", MyFunctions.getTime());
        AttendanceRegisterDbAdapter register = new AttendanceRegisterDbAdapter(this);
        register.open();
        register.insertAttendanceData(values, studentId, batchId, selectedDate);
        register.close();
        Toast.makeText(getApplicationContext(), studentName + " is Present", Toast.LENGTH_SHORT).show();
    }
}
