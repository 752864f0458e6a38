/*
 * Menu screen that opens the other student screens: each public method takes a View so it can act
 * as a click handler, and starts one activity. The active and inactive lists are the same
 * StudentList, told apart only by the STUDENT_STATUS extra, which that screen passes to its
 * database queries.
 */
package com.mivitra.student_management;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

public class StudentMain extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);
        setTitle("Student Options");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException ne){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    public void addStudent(View view) {
        Intent openStartpoint = new Intent(getApplicationContext(), AddStudentDetail.class);
        startActivity(openStartpoint);
    }

    public void activeStudents(View view) {
        Intent openStartpoint = new Intent(getApplicationContext(), StudentList.class);
        // StudentList passes this value straight to its queries; "ACTIVE" is also what it uses
        // when the intent has no extras.
        openStartpoint.putExtra("STUDENT_STATUS","ACTIVE");
        startActivity(openStartpoint);
    }





    public void inactiveStudents(View view) {
        Intent openStartpoint = new Intent(getApplicationContext(), StudentList.class);
        // Same screen as activeStudents, differing only in this status value.
        openStartpoint.putExtra("STUDENT_STATUS","INACTIVE");
        startActivity(openStartpoint);
    }

    /**
     * Opens StudentBirthDayList without extras.
     */
    public void todayBirthdya(View view) {
        Intent openStartpoint = new Intent(getApplicationContext(), StudentBirthDayList.class);
        startActivity(openStartpoint);
    }

    public void familyGroupList(View view) {
        Intent openStartpoint = new Intent(getApplicationContext(), FamilyGroupsList.class);
        startActivity(openStartpoint);
    }

    public void studentIDCard(View view) {
        Intent openStartpoint = new Intent(getApplicationContext(), StudentIDCardGenerate.class);
        startActivity(openStartpoint);
    }

    public void registrationForm(View view) {
        Intent openStartpoint = new Intent(getApplicationContext(), StudentRegistrationsFormGenerate.class);
        startActivity(openStartpoint);
    }
}
