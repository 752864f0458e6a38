package com.mivitra.student_management;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.staff_manager.StaffProfile;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

/**
 * A student's screen (STUDENT_ID, STUDENT_NAME): tabs of a ViewPager that show StudentProfileFragment,
 * StudentFeesFragment or StudentAttendanceFragment, each given the intent's extras as its arguments.
 */
public class StudentProfile extends BaseActivity {

    public Fragment[] tabs;
    public final String[] titles = {"Profile", "Fees", "Attendance"};

    public Fragment tab(int position) {
        Fragment fragment = position == 0 ? new StudentProfileFragment()
                : position == 1 ? new StudentFeesFragment() : new StudentAttendanceFragment();
        Bundle arguments = new Bundle(getIntent().getExtras());
        // the fees tab also takes the student's batch
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(this).open();
        Cursor student = students.showStudentDetails(arguments.getString("STUDENT_ID"));
        if (student.moveToFirst()) {
            arguments.putString("BATCH_ID", student.getString(student.getColumnIndex("student_batch_id")));
            arguments.putString("BATCH_NAME", student.getString(student.getColumnIndex("student_batch_name")));
        }
        student.close();
        students.close();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("STUDENT_NAME"));
        tabs = new Fragment[]{tab(0), tab(1), tab(2)};
        ViewPager viewPager = findViewById(R.id.viewPager);
        // every tab's view exists before it is shown, for the attendance tab's load in setUserVisibleHint
        viewPager.setOffscreenPageLimit(2);
        // The old adapter behaviour, because StudentAttendanceFragment loads in setUserVisibleHint.
        viewPager.setAdapter(new StaffProfile.TabsAdapter(getSupportFragmentManager(), tabs, titles));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
