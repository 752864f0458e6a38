/*
 * The screen lists the students of one batch and turns the checked ones into a single PDF.
 * onCreate passes batchIds to AddStudentDetail.activeBatches when it gets the spinner names, and
 * the spinner listener reads batchIds.get(position), so the two lists must line up by position.
 * Each selection calls loadStudents, which rebuilds broadcastSmsLayout with one row per active
 * student. The select-all box and generateButton both read the check boxes of those rows, so the
 * layout holds the only record of the selection. generateButton passes the checked ids to
 * createReport, which a subclass may override, and opens the result through a FileProvider URI.
 */
package com.mivitra.student_management;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.DocumentException;
import com.mivitra.PDF_Reports.StudentsIDCardNewPDF;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Lists the active students of the chosen batch with check boxes and makes one PDF of the
 * checked students' ID cards (StudentsIDCardNewPDF), then opens it.
 */
public class StudentIDCardGenerate extends BaseActivity {
    /**
     * Holds one inflated row per listed student. The rows are read back through their sendSmsCB
     * and idTV views, so the row layout must keep those ids.
     */
    public LinearLayout broadcastSmsLayout;
    /**
     * Batch ids indexed by spinner position. The list is empty until onCreate hands it to
     * activeBatches.
     */
    public ArrayList<String> batchIds = new ArrayList<>();

    /**
     * StudentRegistrationsFormGenerate overrides this to build a different PDF from the same id
     * list. generateButton never calls it with an empty list.
     */
    public File createReport(ArrayList<String> students) throws DocumentException, FileNotFoundException {
        return new StudentsIDCardNewPDF(this).createReport(students);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_id_card_generate);
        setTitle("Student ID Cards");
        broadcastSmsLayout = findViewById(R.id.broadcastSmsLayout);
        ArrayList<String> batchNames = AddStudentDetail.activeBatches(this, batchIds);
        Spinner batchSpinner = findViewById(R.id.batchSpinner);
        batchSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, batchNames));
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection after layout, so the first batch's
                // students load as soon as the screen opens.
                loadStudents(batchIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.selectionCheckBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the master box's new state to every row shown now. Rows that loadStudents
                // adds later start checked whatever this box shows.
                for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++)
                    ((CheckBox) broadcastSmsLayout.getChildAt(i).findViewById(R.id.sendSmsCB)).setChecked(((CheckBox) v).isChecked());
            }
        });
    }

    public void loadStudents(String batchId) {
        // Removes the previous batch's rows so that students of two batches never mix.
        broadcastSmsLayout.removeAllViews();
        StudentDetailsDbAdapter studentDetails = new StudentDetailsDbAdapter(this);
        studentDetails.open();
        Cursor cursor = studentDetails.fetchAllActiveStudentBatchId(batchId);
        while (cursor.moveToNext()) {
            // Each row starts checked, so by default the whole batch goes into the PDF.
            View row = getLayoutInflater().inflate(R.layout.custom_broadcast_sms, null);
            ((CheckBox) row.findViewById(R.id.sendSmsCB)).setChecked(true);
            ((TextView) row.findViewById(R.id.idTV)).setText(cursor.getString(cursor.getColumnIndex("student_id")));
            ((TextView) row.findViewById(R.id.studentNameTV)).setText(cursor.getString(cursor.getColumnIndex("student_name")));
            ((TextView) row.findViewById(R.id.mobileNumberTV)).setText(cursor.getString(cursor.getColumnIndex("student_mobile")));
            broadcastSmsLayout.addView(row);
        }
        // Closed only after the loop has read every row, and before the adapter is closed.
        cursor.close();
        studentDetails.close();
    }

    public void generateButton(View view) {
        ArrayList<String> students = new ArrayList<>();
        for (int i = 0; i < broadcastSmsLayout.getChildCount(); i++) {
            View row = broadcastSmsLayout.getChildAt(i);
            // The id taken is the student_id text that loadStudents put into the row.
            if (((CheckBox) row.findViewById(R.id.sendSmsCB)).isChecked())
                students.add(((TextView) row.findViewById(R.id.idTV)).getText().toString());
        }
        // With nothing checked the user gets a toast and no PDF is made.
        if (students.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.select_students), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File file = createReport(students);
            // The authority must match the app's declared FileProvider. getUriForFile throws
            // IllegalArgumentException for a file outside the paths that provider exposes.
            Uri uri = FileProvider.getUriForFile(this, "com.mivitra.tuitionclassmanagementsystem.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Without this grant the viewer app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles application/pdf. The PDF has already been written at
                // this point.
                Toast.makeText(this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException | DocumentException e) {
            // Errors from writing the PDF are shown with their own message.
            Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
