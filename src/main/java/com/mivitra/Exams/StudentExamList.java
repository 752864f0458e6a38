/*
 * One student's exams from the local exam register: the floating button adds a result
 * (AddTestData), a tapped row can be edited (EditTestData), deleted or all results sent by WhatsApp.
 */
package com.mivitra.Exams;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.list_View_Adapter.ExamListModel;
import com.mivitra.list_View_Adapter.ExamListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;

/**
 * Lists one student's exams from the exam register. AddTestData and EditTestData are started with
 * the same request code, and their RESULT_OK triggers a reload.
 */
public class StudentExamList extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared by the add and edit screens. onActivityResult does not check it.
     */
    public final int requestCode = 10;
    public String studentId, studentName, batchId, batchName;
    public ArrayList<ExamListModel> exams = new ArrayList<>();
    public ListView examsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_exam_list);
        // getExtras() is null when the launching intent has no extras, so STUDENT_ID and the other
        // keys must be supplied.
        Bundle bundle = getIntent().getExtras();
        studentId = bundle.getString("STUDENT_ID");
        studentName = bundle.getString("STUDENT_NAME");
        batchId = bundle.getString("BATCH_ID");
        batchName = bundle.getString("BATCH_NAME");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // setSupportActionBar has just been called, so an action bar exists for the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(studentName);
        examsListView = findViewById(R.id.examsListview);
        examsListView.setOnItemClickListener(this);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentExamList.this, AddTestData.class);
                // All of this screen's extras are copied, so AddTestData receives STUDENT_ID,
                // STUDENT_NAME, BATCH_ID and BATCH_NAME.
                intent.putExtras(getIntent());
                startActivityForResult(intent, requestCode);
            }
        });
        loadData();
    }

    public void loadData() {
        // Clearing first keeps a reload from duplicating rows and keeps exams in step with the
        // list positions.
        exams.clear();
        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(this);
        examRegisterDbAdapter.open();
        Cursor c = examRegisterDbAdapter.fetchExamsDetails(studentId);
        while (c.moveToNext()) {
            // The model is built from exam id, topic, maximum marks, marks, remarks and the date
            // formatted for the app, in that order.
            exams.add(new ExamListModel(c.getString(c.getColumnIndex("exam_id")), c.getString(c.getColumnIndex("exam_topic")),
                    c.getString(c.getColumnIndex("exam_max_marks")), c.getString(c.getColumnIndex("exam_marks")),
                    c.getString(c.getColumnIndex("exam_remarks")), MyFunctions.formatDateApp(c.getString(c.getColumnIndex("exam_date")), this)));
        }
        c.close();
        examRegisterDbAdapter.close();
        examsListView.setAdapter(new ExamListViewAdapter(this, exams));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit leaves the list unchanged.
        if (resultCode == RESULT_OK) loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The id is read now, while position i still matches exams, because the list may be
        // reloaded later.
        final String examId = exams.get(i).getExamID();
        new AlertDialog.Builder(this).setTitle("Select an option")
                .setItems(new String[]{"Edit Exam", "Delete Exam", "Send To WhatsApp", "Cancel"}, (dialog, which) -> {
                    if (which == 0) {
                        startActivityForResult(new Intent(this, EditTestData.class).putExtra("EXAM_ID", examId), requestCode);
                    } else if (which == 1) {
                        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(this);
                        examRegisterDbAdapter.open();
                        // The exam is deleted as soon as the option is tapped, with no second
                        // prompt. The list is then reloaded.
                        examRegisterDbAdapter.deleteData(examId);
                        examRegisterDbAdapter.close();
                        loadData();
                    } else if (which == 2) {
                        // The whole exams list is passed, not just the tapped exam.
                        new WhatsAppMessage(this).ExamsData(studentId, studentName, exams);
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
