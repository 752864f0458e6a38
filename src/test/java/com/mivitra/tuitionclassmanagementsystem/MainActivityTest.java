/*
 * Checks the start screen two ways. With no session it shows the three login choices and the
 * student choice opens StudentLogin. With the teacher session flag it forwards to TeacherMainMenu
 * and finishes. texts gathers the visible, non-empty texts of a view tree in depth-first order;
 * MainMenuTest reuses it to check the screen after logout.
 */
package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.mivitra.StudentSection.StudentLogin;
import com.mivitra.TeacherSection.TeacherMainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked, not its ancestors'. Buttons are TextView
        // subclasses, so their labels are included.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Pre-order recursion keeps the list in layout order, which the exact-list
                // assertions depend on.
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The start: with no session the first screen offers the three logins (the README prints it). */
    @Test
    public void firstScreen() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> shown = texts(activity.getWindow().getDecorView());
        System.out.println("First screen: " + shown);
        // The order is the tree order: the three buttons come before the title text.
        assertEquals(List.of("Admin", "Teacher", "Student", "Tuition Class Management System"), shown);

        activity.findViewById(R.id.onStudentLogin).performClick();
        assertEquals(StudentLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacherSessionOpensTeacherMenu() {
        // This key alone marks a teacher session; no admin session is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE)
                .edit().putBoolean("teacher_account_teacher_account_session", true).commit();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherMainMenu.class.getName(), next.getComponent().getClassName());
        // The start screen finishes, so Back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
