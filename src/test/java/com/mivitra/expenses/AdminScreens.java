/*
 * Helpers that bring a test to an admin screen and keep it moving. open stores a plan running from
 * yesterday to a year ahead in the app's preferences, then builds MainMenu and fires a drawer
 * item. start builds the activity that an intent names. idle drains the main looper in steps, so
 * work posted by other posted work also runs. The expense and fee tests call these helpers before
 * they act on any view.
 */
package com.mivitra.expenses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import com.google.android.material.navigation.NavigationView;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The admin's way in: a valid plan, MainMenu, a drawer item, the screen it opens. */
public class AdminScreens {

    /**
     * The date a number of days from today as yyyy-MM-dd: -1 gives yesterday and 365 a year ahead.
     * Locale.US keeps the digits in the form the app stores.
     */
    public static String date(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /**
     * navId is a drawer menu item, and screen is the activity that item is expected to start.
     */
    public static <T extends Activity> T open(int navId, Class<T> screen) {
        // The plan is written with commit(), which finishes before MainMenu is built and reads the
        // dates.
        RuntimeEnvironment.getApplication().getSharedPreferences("TuitionClassManagementSystem", 0).edit()
                .putString("user_plan_start_date", date(-1)).putString("user_plan_end_date", date(365)).commit();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        return start(shadowOf(menu).getNextStartedActivity(), screen);
    }

    /** Starts the screen an intent of the app names; AsyncTasks run at once, their results on idle(). */
    public static <T extends Activity> T start(Intent intent, Class<T> screen) {
        // The test fails here, with both class names shown, if the intent leads to a different
        // screen than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs the activity up to resumed, so its views and first loads exist before
        // idle().
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Five idle steps of 20 ms advance the clock by 100 ms in total. Callbacks posted during
        // one step run in a later step, and delayed posts come due within that time.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
