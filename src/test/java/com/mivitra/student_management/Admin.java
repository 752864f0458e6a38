package com.mivitra.student_management;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.mivitra.batch_management.AddBatch;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;

/** Test steps shared by the batch and student tests: a valid plan, the drawer, the next screen. */
public class Admin {

    /** Sets a plan running from yesterday to a year ahead and runs AsyncTasks on the calling thread. */
    public static void plan() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TuitionClassManagementSystem", 0).edit()
                .putString("user_plan_start_date", LocalDate.now().minusDays(1).toString())
                .putString("user_plan_end_date", LocalDate.now().plusYears(1).toString()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens MainMenu, taps the drawer item and starts the screen it opens. */
    public static <T extends Activity> T drawer(int itemId, Class<T> screen) {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        return next(menu, screen);
    }

    /** Adds an active batch through the AddBatch form. */
    public static void addBatch(String name) {
        AddBatch add = Robolectric.buildActivity(AddBatch.class).setup().get();
        add.batchNameEditText.setText(name);
        add.saveButton(null);
    }

    /** Admits a student through StudentMain's AddStudentDetail form, into the batch at spinner position batch. */
    public static AddStudentDetail addStudent(StudentMain main, String name, String mobile, String dob, int batch) {
        main.addStudent(null);
        AddStudentDetail add = next(main, AddStudentDetail.class);
        add.nameEditText.setText(name);
        add.guardianNameEditText.setText("Parent of " + name);
        add.mobileEditText.setText(mobile);
        add.addressEditText.setText("1 Main Road");
        add.dobEditText.setText(dob);
        add.batchSpinner.setSelection(batch);
        add.feesEditText.setText("500");
        add.classEditText.setText("X");
        add.schoolEditText.setText("City School");
        add.saveButton(null);
        org.junit.Assert.assertTrue(add.isFinishing());
        return add;
    }

    /** Installs WhatsApp's conversation screen, which opens https links. */
    public static void whatsApp() throws Exception {
        android.content.ComponentName whatsApp = new android.content.ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
    }

    /** Taps the list row showing the text, then the option of the list dialog that opens. */
    public static void option(android.widget.ListView listView, String text, int option) {
        shadowOf(listView).populateItems();
        shadowOf(listView).clickFirstItemContainingText(text);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /** Starts the screen that the given one started last, with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
