package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.StudentDetailsDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** With an admin session, the start opens the admin's home, which shows the numbers of batches and students. */
    @Test
    public void homeShowsBatchAndStudentCounts() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE).edit()
                .putBoolean("my_account_session", true).putString("user_plan_start_date", "2020-01-01")
                .putString("user_plan_end_date", "2099-12-31").commit();
        new DatabaseHelper(context).getWritableDatabase().execSQL("INSERT INTO batch_details (batch_name, batch_status) "
                + "VALUES ('Maths', 'ACTIVE'), ('Physics', 'ACTIVE'), ('Old', 'INACTIVE')");
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(context).open();
        ContentValues values = new ContentValues();
        values.put("student_name", "Asha");
        values.put("student_status", "ACTIVE");
        students.insertStudentData(values);
        students.close();

        Intent start = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), start.getComponent().getClassName());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, start).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("2", ((TextView) menu.findViewById(R.id.batchActiveTV)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.batchInactiveTV)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.studentsActiveTV)).getText().toString());
    }
}
