/*
 * The admin's hub: a toolbar, a side drawer that opens the admin screens, a bottom navigation bar
 * and a fragment area that starts on HomeFragment, as StudentMainMenu and TeacherMainMenu do for
 * their users.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.mivitra.homework.HomeworkList;
import com.mivitra.performance.SelectPerformanceBatch;

public class MainMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    private boolean loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, MODE_PRIVATE).getString("user_academy_name", ""));

        BottomNavigationView bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        loadFragment(new HomeFragment());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Class<?> screen = null;
        if (id == R.id.main_menu) {
            loadFragment(new HomeFragment());
        } else if (id == R.id.user_account) {
            loadFragment(new ProfileFragment());
        }
        // batches and students

        // attendance and messages

        // fees and settings

        // exams, performance and homework
        if (id == R.id.nav_exams_performance) screen = SelectPerformanceBatch.class;
        if (id == R.id.nav_homework) screen = HomeworkList.class;

        // staff

        // expenses, income, enquiries and tasks

        // reports and backup

        // study material and online exams

        // plans, account and the other screens


        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }
}
