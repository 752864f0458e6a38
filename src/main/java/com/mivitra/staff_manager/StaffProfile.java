/*
 * One staff member's screen: tabs for the profile, the attendance calendar and the salary history.
 * Started with STAFF_ID and STAFF_NAME, which each tab reads from its arguments.
 */
package com.mivitra.staff_manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

public class StaffProfile extends BaseActivity {

    public final Fragment[] tabs = {new StaffProfileFragment(), new StaffAttendanceFragment(), new StaffSalaryFragment()};
    public final String[] titles = {"Profile", "Attendance", "Salary"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_profile);
        setTitle(getIntent().getStringExtra("STAFF_NAME"));
        for (Fragment tab : tabs) {
            tab.setArguments(getIntent().getExtras());
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The old adapter behaviour, because StaffAttendanceFragment loads in setUserVisibleHint.
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager(), tabs, titles));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /** Tabs of fixed fragments and titles, with the old adapter behaviour (setUserVisibleHint is called). */
    public static class TabsAdapter extends FragmentPagerAdapter {
        public final Fragment[] tabs;
        public final String[] titles;

        public TabsAdapter(FragmentManager manager, Fragment[] tabs, String[] titles) {
            super(manager);
            this.tabs = tabs;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs[position];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
