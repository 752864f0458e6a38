package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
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

    /** The admin's home shows the numbers of batches and students that are in the database. */
    @Test
    public void homeShowsBatchAndStudentCounts() {
        Context context = RuntimeEnvironment.getApplication();
        new DatabaseHelper(context).getWritableDatabase().execSQL("INSERT INTO batch_details (batch_name, batch_status) "
                + "VALUES ('Maths', 'ACTIVE'), ('Physics', 'ACTIVE'), ('Old', 'INACTIVE')");
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(context).open();
        ContentValues values = new ContentValues();
        values.put("student_name", "Asha");
        values.put("student_status", "ACTIVE");
        students.insertStudentData(values);
        students.close();

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("2", ((TextView) menu.findViewById(R.id.batchActiveTV)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.batchInactiveTV)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.studentsActiveTV)).getText().toString());
    }
}
