/*
 * Works on the admin's home screen under an admin session stored in preferences. Each test starts
 * MainActivity, takes the intent it forwards with, and builds MainMenu from it, as a user would
 * reach it. The first test seeds the local database with batches and a student through
 * DatabaseHelper and StudentDetailsDbAdapter, then reads the three counters. The second taps
 * Logout in the drawer and confirms it through SignedUpAdmin.confirm. It then checks that the
 * session flag is false, that the restart clears the task, and that the restarted start screen
 * lists the three logins through MainActivityTest.texts.
 */
package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.StudentDetailsDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** With an admin session, the start opens the admin's home, which shows the numbers of batches and students. */
    @Test
    public void homeShowsBatchAndStudentCounts() {
        Context context = RuntimeEnvironment.getApplication();
        // The plan dates cover the run date, so the home opens with a current plan.
        context.getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE).edit()
                .putBoolean("my_account_session", true).putString("user_plan_start_date", "2020-01-01")
                .putString("user_plan_end_date", "2099-12-31").commit();
        // Two ACTIVE batches and one INACTIVE batch give the expected counters 2 and 1.
        new DatabaseHelper(context).getWritableDatabase().execSQL("INSERT INTO batch_details (batch_name, batch_status) "
                + "VALUES ('Maths', 'ACTIVE'), ('Physics', 'ACTIVE'), ('Old', 'INACTIVE')");
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(context).open();
        ContentValues values = new ContentValues();
        values.put("student_name", "Asha");
        values.put("student_status", "ACTIVE");
        // One ACTIVE student inserted through the app's own adapter gives studentsActiveTV "1".
        // The adapter is opened before the insert and closed after it.
        students.insertStudentData(values);
        students.close();

        // With the session stored, the start forwards straight to MainMenu.
        Intent start = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), start.getComponent().getClassName());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, start).setup().get();
        // Lets any work posted to the main looper run before the counters are read.
        ShadowLooper.idleMainLooper();

        assertEquals("2", ((TextView) menu.findViewById(R.id.batchActiveTV)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.batchInactiveTV)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.studentsActiveTV)).getText().toString());
    }

    /** The drawer's Logout, confirmed, ends the admin session: the start offers the three logins again. */
    @Test
    public void logoutLeadsBackToTheLogins() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE).edit()
                .putBoolean("my_account_session", true).commit();
        Intent start = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, start).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Clicks the confirm dialog's positive button and idles the looper so the logout runs.
        SignedUpAdmin.confirm();

        // The default true means a missing key would also fail; the flag must be stored as false.
        assertFalse(context.getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE).getBoolean("my_account_session", true));
        Intent restart = shadowOf(menu).getNextStartedActivity();
        // The flags must be exactly NEW_TASK|CLEAR_TASK, which empties the back stack so Back
        // cannot return to the menu.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(List.of("Admin", "Teacher", "Student", "Tuition Class Management System"),
                MainActivityTest.texts(main.getWindow().getDecorView()));
    }
}
