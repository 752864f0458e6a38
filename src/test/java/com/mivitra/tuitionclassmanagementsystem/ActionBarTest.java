/*
 * Opens every listed screen with an admin session and a running plan stored. For each one it
 * checks four things: there is a support action bar; exactly one Toolbar is shown in the window;
 * that Toolbar's title equals the screen's title; and each item of the screen's options menu is
 * also on that Toolbar's menu. The bar is found through BarMenu.bar, which idles the main looper
 * briefly and returns the first Toolbar in the view tree. bars counts shown Toolbars, so a screen
 * showing both the window's bar and one of its own fails with a count of 2.
 */
package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

    /** Each screen opens with one bar that shows its title and offers each item of its options menu. */
    @Test
    public void screensShowOneBarWithTitleAndMenu() {
        // The session flag and a plan from 2020-01-01 to 2099-12-31 cover the run date, so screens
        // that check for a signed-in admin or a current plan open normally.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE).edit()
                .putBoolean("my_account_session", true).putString("user_plan_start_date", "2020-01-01")
                .putString("user_plan_end_date", "2099-12-31").commit();
        List<Class<? extends AppCompatActivity>> screens = Arrays.asList(com.mivitra.Backup.BackupMain.class, com.mivitra.Enquiries.AddEnquiryDetail.class, com.mivitra.Exams.ExamMain.class,
                com.mivitra.GiantReports.GiantReportMenu.class, com.mivitra.GiantReports.SelectReportBatch.class, com.mivitra.OnlineExamsAdmin.AddExamCategory.class,
                com.mivitra.OnlineExamsAdmin.AddOnlineExams.class, com.mivitra.OnlineExamsAdmin.AddQuestions.class, com.mivitra.OnlineExamsAdmin.EditExamCategory.class,
                com.mivitra.Settings.InstallmentsPreset.class, com.mivitra.StudentSection.MyAcadmeyActivity.class, com.mivitra.StudentSection.StudentAttendanceHistory.class,
                com.mivitra.StudentSection.StudentExamHistory.class, com.mivitra.StudentSection.StudentFeesHistory.class, com.mivitra.StudentSection.StudentSectionProfile.class,
                com.mivitra.StudyMaterial.AddMaterial.class, com.mivitra.StudyMaterial.AddMaterialCategory.class, com.mivitra.StudyMaterial.AddSubMaterialCategory.class,
                com.mivitra.StudyMaterial.EditMaterialCategory.class, com.mivitra.TeacherSection.SelectTeacherBatch.class, com.mivitra.TeacherSection.TeacherSectionProfile.class,
                com.mivitra.TeacherSocial.PostLoad.class, com.mivitra.UserAccount.PaymentActivity.class, com.mivitra.UserAccount.PlansList.class,
                com.mivitra.UserAccount.UpdateAccountActivity.class, com.mivitra.attendance.SelectBatch.class, com.mivitra.attendance.TakeAttendance.class,
                com.mivitra.homework.AddHomework.class, com.mivitra.homework.TakeHomeworkStatus.class, com.mivitra.performance.AddPerformance.class,
                com.mivitra.performance.SelectPerformanceBatch.class, com.mivitra.staff_manager.AddStaffDetail.class, com.mivitra.student_management.FamilyGroupsList.class,
                com.mivitra.student_management.QRScannerSearch.class, com.mivitra.student_management.StudentInstallments.class, com.mivitra.student_management.StudentMain.class,
                SignatureActivity.class,
                // screens with a Toolbar of their own
                MainMenu.class, com.mivitra.batch_management.BatchesList.class, com.mivitra.ToDoTask.ToDoTasksList.class);
        for (Class<? extends AppCompatActivity> screen : screens) {
            // Each screen is built fresh from a plain intent, with no extras.
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            assertNotNull(screen.getSimpleName(), activity.getSupportActionBar());
            // The screen's simple name is the failure message, so a failing screen is named.
            assertEquals(screen.getSimpleName(), 1, bars(activity.getWindow().getDecorView()));
            Toolbar bar = BarMenu.bar(activity);
            // Both titles go through String.valueOf, so a null title compares as "null" rather
            // than throwing.
            assertEquals(screen.getSimpleName(), String.valueOf(activity.getTitle()), String.valueOf(bar.getTitle()));
            Menu options = new MenuBuilder(activity);
            // Fills a fresh MenuBuilder through onCreatePanelMenu, the path the framework uses, so
            // the items are the ones the screen's options-menu code adds.
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
            for (int i = 0; i < options.size(); i++) {
                // Items are matched by id; an item in the bar's overflow is still found by
                // findItem.
                assertNotNull(screen.getSimpleName(), bar.getMenu().findItem(options.getItem(i).getItemId()));
            }
        }
    }

    private static int bars(View view) {
        // isShown is true only when the view and every ancestor are visible and attached, so a
        // hidden or GONE Toolbar adds 0.
        int count = view instanceof Toolbar && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            // Depth-first over all children, summing the counts of nested groups.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += bars(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
