/*
 * Menu screen for one batch's exam tasks: it keeps the batch id and name from the launching intent
 * and forwards both, unchanged, to whichever exam screen the user opens. Each public method taking
 * a View is a click handler that starts one activity with the same two extras.
 */
package com.mivitra.Exams;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.tuitionclassmanagementsystem.R;

public class ExamMain extends AppCompatActivity {

    /**
     * Both stay null when the activity is started without extras, and are then passed on as null.
     */
    public String batchId,batchName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_main);
        setTitle("Exams Options");
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            this.batchId = bundle.getString("BATCH_ID");
            this.batchName = bundle.getString("BATCH_NAME");
        }

        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException nex)
        {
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

        // Only Up is handled here, and it simply closes the screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Respond to the action bar's Up/Home button
        finish();
        return true;
    }

    /**
     * Opens the add-exam screen with a plain startActivity, so this screen receives no result from
     * it.
     */
    public void AddNewExam(View view) {
        Intent intent = new Intent(this,AddExamsAll.class);
        intent.putExtra("BATCH_ID",this.batchId);
        intent.putExtra("BATCH_NAME",this.batchName);
        startActivity(intent);
    }

    public void ExamsList(View view) {
        Intent intent = new Intent(this,AllExamsList.class);
        intent.putExtra("BATCH_ID",this.batchId);
        intent.putExtra("BATCH_NAME",this.batchName);
        startActivity(intent);
    }

    public void SendExamsMarks(View view) {
        Intent intent = new Intent(this,AllExamsSend.class);
        intent.putExtra("BATCH_ID",this.batchId);
        intent.putExtra("BATCH_NAME",this.batchName);
        startActivity(intent);
    }

    /**
     * Opens the student picker, from which a student's exam list is reached.
     */
    public void StudentsList(View view) {
        Intent intent = new Intent(this,ExamsStudentList.class);
        intent.putExtra("BATCH_ID",this.batchId);
        intent.putExtra("BATCH_NAME",this.batchName);
       startActivity(intent);
    }
}
