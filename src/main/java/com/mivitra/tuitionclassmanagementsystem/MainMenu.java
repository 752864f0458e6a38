/*
 * The admin's hub: a toolbar, a side drawer that opens the admin screens, a bottom navigation bar
 * and a fragment area that starts on HomeFragment, as StudentMainMenu and TeacherMainMenu do for
 * their users.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.mivitra.Backup.BackupActivity;
import com.mivitra.Backup.BackupMain;
import com.mivitra.GiantReports.GiantReportMenu;
import com.mivitra.UserAccount.UpdateAccountActivity;
import com.mivitra.OnlineSMS.CreateSenderID;
import com.mivitra.UserAccount.PlansList;
import com.mivitra.attendance.SelectBatch;
import com.mivitra.StudyMaterial.MaterialCategoryList;
import com.mivitra.OnlineExamsAdmin.ExamsCategoryList;
import com.mivitra.staff_manager.StaffAttendance;
import com.mivitra.staff_manager.StaffList;
import com.mivitra.staff_manager.StaffSalaryList;
import com.mivitra.batch_management.BatchesList;
import com.mivitra.student_management.QRScannerSearch;
import com.mivitra.student_management.StudentMain;
import com.mivitra.Settings.Settings;
import com.mivitra.fees.FeesReminderList;
import com.mivitra.fees.SelectFeesBatch;
import com.mivitra.Enquiries.AddEnquiryDetail;
import com.mivitra.Enquiries.EnquiryList;
import com.mivitra.ToDoTask.ToDoTasksList;
import com.mivitra.expenses.ExpenseCategoryList;
import com.mivitra.expenses.ExpenseReport;
import com.mivitra.income.AddIncome;
import com.mivitra.income.IncomeReport;
import com.mivitra.homework.HomeworkList;
import com.mivitra.performance.SelectPerformanceBatch;

/**
 * Both listener interfaces declare the same onNavigationItemSelected(MenuItem) method, so one
 * method here serves both the drawer and the bottom bar.
 */
public class MainMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Replaces whatever fragment the container holds, so only one fragment shows at a time. The
     * true it returns is ignored here.
     */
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
        // The title is the stored academy name, or empty when none is stored.
        setTitle(getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, MODE_PRIVATE).getString("user_academy_name", ""));

        BottomNavigationView bottomNavigation = findViewById(R.id.navigation);
        // Bottom-bar taps reach the same handler as drawer items.
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's home icon. syncState, called after the listener is
        // added, makes the icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer items share the handler with the bottom bar.
        navigationView.setNavigationItemSelectedListener(this);

        // onCreate does not check savedInstanceState, so after a recreation this replaces any
        // restored fragment with HomeFragment.
        loadFragment(new HomeFragment());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Ids from both menus go through one chain. main_menu and user_account swap fragments in
        // place; most other ids only choose a screen class.
        int id = item.getItemId();
        // Stays null for fragment, dialog and logout items, so nothing is started for them below.
        Class<?> screen = null;
        if (id == R.id.main_menu) {
            loadFragment(new HomeFragment());
        } else if (id == R.id.user_account) {
            loadFragment(new ProfileFragment());
        }
        // batches and students
        if (id == R.id.nav_batches) screen = BatchesList.class;
        if (id == R.id.nav_students) screen = StudentMain.class;
        if (id == R.id.nav_qr_search) screen = QRScannerSearch.class;

        // attendance and messages
        if (id == R.id.nav_attendance) screen = SelectBatch.class;

        // fees and settings
        if (id == R.id.nav_fees) screen = SelectFeesBatch.class;
        if (id == R.id.nav_fees_reminder) screen = FeesReminderList.class;
        if (id == R.id.nav_settings) screen = Settings.class;

        // exams, performance and homework
        if (id == R.id.nav_exams_performance) screen = SelectPerformanceBatch.class;
        if (id == R.id.nav_homework) screen = HomeworkList.class;

        // staff
        if (id == R.id.nav_staff) screen = StaffList.class;
        if (id == R.id.nav_staff_attendance) screen = StaffAttendance.class;
        if (id == R.id.nav_salaries) screen = StaffSalaryList.class;

        // expenses, income, enquiries and tasks
        if (id == R.id.nav_expenses) screen = ExpenseReport.class;
        if (id == R.id.nav_add_expense) screen = ExpenseCategoryList.class;
        if (id == R.id.nav_income) screen = IncomeReport.class;
        if (id == R.id.nav_add_income) screen = AddIncome.class;
        if (id == R.id.nav_enquiries) screen = EnquiryList.class;
        // Started directly because this item needs the ENQUIRY_STATUS extra, which the generic
        // start below can't add.
        if (id == R.id.nav_closed_enquiries) startActivity(new Intent(this, EnquiryList.class).putExtra("ENQUIRY_STATUS", "CLOSED"));
        if (id == R.id.nav_add_enquiry) screen = AddEnquiryDetail.class;
        if (id == R.id.nav_tasks) screen = ToDoTasksList.class;

        // reports and backup
        if (id == R.id.nav_reports) screen = GiantReportMenu.class;
        if (id == R.id.nav_backup) screen = BackupMain.class;
        if (id == R.id.nav_drive_backup) screen = BackupActivity.class;

        // study material and online exams
        if (id == R.id.nav_study_material) screen = MaterialCategoryList.class;
        if (id == R.id.nav_online_exams) screen = ExamsCategoryList.class;

        // plans, account and the other screens
        if (id == R.id.nav_update_account) screen = UpdateAccountActivity.class;
        if (id == R.id.nav_reset_password) screen = ResetPasswordActivity.class;
        if (id == R.id.nav_plans) screen = PlansList.class;
        if (id == R.id.nav_sender_id) screen = CreateSenderID.class;
        if (id == R.id.nav_signature) screen = SignatureActivity.class;
        // Handled by constructing AcademyQrCode with this activity instead of starting a screen.
        if (id == R.id.nav_academy_qr) new AcademyQrCode(this);
        if (id == R.id.nav_help) screen = HelpActivity.class;
        if (id == R.id.nav_sms_help) screen = SMSHelp.class;
        if (id == R.id.nav_about) screen = AboutApp.class;
        if (id == R.id.nav_billing) screen = Billing.class;
        // Opens the confirmation dialog; the screen class stays null.
        if (id == R.id.nav_logout) logoutButton();

        // Only the branches that set a screen class reach this start, and those screens get no
        // extras.
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true lets the menu show the tapped item as selected.
        return true;
    }

    /** Asks first, then clears the admin session and starts MainActivity, which offers the logins, on a fresh task. */
    public void logoutButton() {
        // Not cancellable, so the user must answer; only Yes logs out.
        new AlertDialog.Builder(this).setMessage("Are you sure you want to logout?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the admin flag is cleared. commit writes it before MainActivity starts and
                // reads it; if it were still true, MainActivity would reopen this menu.
                getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, MODE_PRIVATE).edit()
                        .putBoolean(PreferencesConstants.SessionManager.ACCOUNT_SESSION, false).commit();
                Intent intent = new Intent(MainMenu.this, MainActivity.class);
                // Clearing the task removes the back stack, so Back cannot return to admin
                // screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }).setNegativeButton("No", null).show();
    }
}
