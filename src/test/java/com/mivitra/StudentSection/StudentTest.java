/*
 * End-to-end tests of the student's side. Each test signs an academy up, admits students in the
 * admin's device database and uploads it. It then logs in from MainActivity as a student with the
 * academy code, the student id and the date of birth. Login and family-switch results are read
 * back from the preference keys the app writes, and each menu action is followed by next, which
 * checks and builds the screen it started. Some tests change the server tables with Academy.sql
 * after the upload, so the values they check can only have come from the server.
 */
package com.mivitra.StudentSection;

import static com.mivitra.StudentSection.Academy.next;
import static com.mivitra.StudentSection.Academy.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mivitra.OnlineExamStudent.StudentExamsCategoryList;
import com.mivitra.OnlineExamStudent.StudentOnlineExamsList;
import com.mivitra.OnlineExamsAdmin.StartTestActivity;
import com.mivitra.StudyMaterial.StudentMaterialCategoryList;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.MainActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs every test in Robolectric's Android environment, with the app's screens, databases and
 * preferences inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {

    /** From the start: Student → academy code, id and date of birth → Login. */
    static StudentLogin login(String code, String id) {
        StudentLogin login = Academy.login(R.id.onStudentLogin, StudentLogin.class);
        ((EditText) login.findViewById(R.id.academyIdEditText)).setText(code);
        ((EditText) login.findViewById(R.id.studentIDEditText)).setText(id);
        // Clicking the date field opens a DatePickerDialog, which is then the latest dialog.
        login.findViewById(R.id.DOBEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 4 is May and the picked date is 2012-05-17, the date of birth
        // the tests give Asha and Ravi.
        picker.updateDate(2012, 4, 17);
        // The positive button writes the date into the field; the idle that follows runs any
        // posted update.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Calls the button's handler directly, with null as the view.
        login.LoginButton(null);
        // Runs what the login posted to the main looper, so the screen it started or the toast it
        // showed can be checked on return.
        ShadowLooper.idleMainLooper();
        return login;
    }

    @Test
    public void studentLogsInSeesHomeAndLogsOut() throws Exception {
        // The order matters: the student row must exist before upload, and upload clears the
        // preferences so the login starts with no session.
        String code = Academy.signUp();
        String id = Academy.student("Asha", "2012-05-17", "9800000001", "ACTIVE");
        Academy.upload();

        StudentMainMenu menu = next(login(code, id), StudentMainMenu.class);
        assertEquals("Asha", ((TextView) menu.findViewById(R.id.studentNameTV)).getText().toString());
        // The title is the academy name the sign-up sent.
        assertEquals("Bright Academy", menu.getTitle().toString());
        // Polls every 50 ms for up to 10 seconds until glide_student_image_id appears. On timeout
        // the loop just ends and the test carries on.
        for (long end = System.currentTimeMillis() + 10000; !prefs().contains("glide_student_image_id") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50); // the menu's background refresh of the login
        }

        // Calls the drawer's handler directly with the logout item, without opening the drawer.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The default is true, so this check passes only if the key is stored as false.
        assertFalse(prefs().getBoolean("student_account_student_account_session", true));
        // After logout, the menu must have started MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentSeesFeesAndExamsTheAdminRecordedAndOpensHerScreens() throws Exception {
        String code = Academy.signUp();
        String id = Academy.student("Asha", "2012-05-17", "9800000001", "ACTIVE");
        // A 500 fee with a 50 discount and an exam result go into the device tables before upload,
        // as the admin would record them.
        FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(Academy.app()).open();
        fees.insertFeesData(Academy.values("student_id", id, "student_name", "Asha", "batch_id", "1", "batch_name", "Maths",
                "fees_from_date", "2026-01-01", "fees_to_date", "2026-01-31", "fees_amount", "500", "amount", "500",
                "discount", "50", "payment_mode", "Cash", "remarks", "", "added_datetime", "2026-01-05 10:00:00"));
        fees.close();
        ExamRegisterDbAdapter exams = new ExamRegisterDbAdapter(Academy.app()).open();
        exams.insertExamData(Academy.values("student_id", id, "student_name", "Asha", "batch_id", "1", "batch_name", "Maths",
                "exam_date", "2026-02-01", "exam_topic", "Rank and nullity", "exam_max_marks", "50", "exam_marks", "42",
                "exam_remarks", "Good", "added_datetime", "2026-02-01 10:00:00"));
        exams.close();
        Academy.upload();

        StudentMainMenu menu = next(login(code, id), StudentMainMenu.class);
        menu.onFees(null);
        // The expected 450.0 matches the 500 amount less the 50 discount recorded above, shown as
        // a double.
        assertEquals("450.0", ((TextView) next(menu, StudentFeesHistory.class).findViewById(R.id.totalPaidTV)).getText().toString());
        menu.onExams(null);
        StudentExamHistory examHistory = next(menu, StudentExamHistory.class);
        assertEquals(1, ((ListView) examHistory.findViewById(R.id.examsListview)).getAdapter().getCount());
        // The screen's exams field holds the loaded rows; the topic of the one recorded exam must
        // be there.
        assertEquals("Rank and nullity", examHistory.exams.get(0).getExamTopic());

        // Each remaining menu action must start its own screen. next fails on any other class and
        // builds the screen, so each screen must also set up without throwing.
        menu.onAttendance(null);
        next(menu, StudentAttendanceHistory.class);
        menu.onHomework(null);
        next(menu, StudentHomeworkList.class);
        menu.studyMaterial(null);
        next(menu, StudentMaterialCategoryList.class);
        menu.onlineExams(null);
        next(menu, StudentExamsCategoryList.class);
        menu.onStudentsProfile(null);
        next(menu, StudentSectionProfile.class);
    }

    @Test
    public void studentSwitchesToAFamilyMember() throws Exception {
        String code = Academy.signUp();
        // Asha and Kiran share a mobile number, and the family list is expected to show both of
        // them.
        String id = Academy.student("Asha", "2012-05-17", "9800000009", "ACTIVE");
        Academy.student("Kiran", "2014-08-02", "9800000009", "ACTIVE");
        Academy.upload();

        StudentMainMenu menu = next(login(code, id), StudentMainMenu.class);
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.my_family));
        FamilyStudentList family = next(menu, FamilyStudentList.class);
        ListView list = family.findViewById(R.id.studentsListview);
        assertEquals(2, list.getAdapter().getCount());
        // The list's order is not assumed; Kiran's row is found by name.
        int kiran = family.students.get(0).getStudentName().equals("Kiran") ? 0 : 1;
        // Clicking the row opens a framework AlertDialog, and its positive button makes the
        // switch.
        list.performItemClick(list.getAdapter().getView(kiran, null, list), kiran, kiran);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The switch starts a new StudentMainMenu for the chosen student.
        next(family, StudentMainMenu.class);
        assertEquals("Kiran", prefs().getString("student_account_student_name", ""));
    }

    /** The roll number the admin gave is kept at login and when switching to a family member. */
    @Test
    public void loginAndFamilySwitchKeepTheRollNumber() throws Exception {
        String code = Academy.signUp();
        String id = Academy.student("Asha", "2012-05-17", "9800000009", "ACTIVE");
        String kiran = Academy.student("Kiran", "2014-08-02", "9800000009", "ACTIVE");
        Academy.upload();
        // student() leaves roll numbers empty, so A-7 and K-9 exist only in the server table,
        // which is named after the academy code.
        Academy.sql(code, "UPDATE `" + code + "_student_profile` SET student_roll_number='A-7' WHERE student_id='" + id + "'");
        Academy.sql(code, "UPDATE `" + code + "_student_profile` SET student_roll_number='K-9' WHERE student_id='" + kiran + "'");

        StudentLogin login = login(code, id);
        // The login has already stored Asha's roll number before the menu opens.
        assertEquals("A-7", prefs().getString("student_account_student_roll_number", ""));
        assertEquals("Asha", prefs().getString("student_account_student_name", ""));
        StudentMainMenu menu = next(login, StudentMainMenu.class);
        // Waits as in the first test, so the menu's refresh has finished before the switch.
        for (long end = System.currentTimeMillis() + 10000; !prefs().contains("glide_student_image_id") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50); // the menu's background refresh of the login
        }

        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.my_family));
        FamilyStudentList family = next(menu, FamilyStudentList.class);
        ListView list = family.findViewById(R.id.studentsListview);
        int row = family.students.get(0).getStudentName().equals("Kiran") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The switch also takes Kiran's roll number from the server.
        assertEquals("K-9", prefs().getString("student_account_student_roll_number", ""));
        assertEquals("Kiran", prefs().getString("student_account_student_name", ""));
    }

    @Test
    public void studentTakesAnOnlineExamOnceAndSeesTheResult() throws Exception {
        String code = Academy.signUp();
        String id = Academy.student("Asha", "2012-05-17", "9800000001", "ACTIVE");
        Academy.upload();
        // A category for batch 1 "Maths", the student's batch, inserted straight into the server
        // tables after upload.
        Academy.sql(code, "INSERT INTO `" + code + "_online_exam_category` (category_name, category_batches_id, category_batches_name, "
                + "category_status, added_datetime) VALUES ('Weekly', ':1:', 'Maths', 'ACTIVE', '2026-01-01 10:00:00')");
        // An exam in that category with a single question, so the result can only count 0 or 1
        // correct answers.
        Academy.sql(code, "INSERT INTO `" + code + "_online_exams` (exam_name, category_id, total_time, negative_marking, questions, "
                + "exam_status, added_datetime) VALUES ('Test 1', '1', '10', '0', "
                + "'[{\"Q\":\"2+2?\",\"A\":\"3\",\"B\":\"4\",\"C\":\"5\",\"D\":\"6\",\"U\":\"2\",\"R\":\"four\"}]', 'ACTIVE', '2026-01-01 10:00:00')");

        StudentMainMenu menu = next(login(code, id), StudentMainMenu.class);
        menu.onlineExams(null);
        StudentExamsCategoryList categories = next(menu, StudentExamsCategoryList.class);
        ListView list = categories.findViewById(R.id.categoryListview);
        // The first row is the Weekly category.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StudentOnlineExamsList exams = next(categories, StudentOnlineExamsList.class);
        list = exams.findViewById(R.id.examsListview);
        // Clicking the exam shows a list dialog, and its first item starts the test.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // Start Test
        StartTestActivity test = next(exams, StartTestActivity.class);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Ready
        ShadowLooper.idleMainLooper();
        ((RadioButton) test.findViewById(R.id.questionsLoadLayout).findViewById(R.id.choice2RadioButton)).setChecked(true);
        // Submitting asks for confirmation; its positive button ends the test and shows the result
        // dialog.
        test.SubmitAlert(null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With the second choice checked, the result dialog must show one correct answer.
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.correctTextView)).getText().toString());

        // list still points at the exam list, so this opens the same exam again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // a second attempt finds no questions
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The second StartTestActivity is expected to load no question views.
        assertEquals(0, ((LinearLayout) next(exams, StartTestActivity.class).findViewById(R.id.questionsLoadLayout)).getChildCount());
    }

    @Test
    public void wrongAcademyCodeAndDeactivatedStudentAreRefused() throws Exception {
        String code = Academy.signUp();
        // The student exists but has the status INACTIVE.
        String id = Academy.student("Ravi", "2012-05-17", "9800000002", "INACTIVE");
        Academy.upload();

        // An unknown code starts no screen and shows a toast; each login call builds a new
        // MainActivity and login screen.
        assertNull(shadowOf(login("NOSUCHCODE", id)).getNextStartedActivity());
        assertEquals("Academy ID does not exist", ShadowToast.getTextOfLatestToast());

        // The right code still fails for an inactive student.
        assertNull(shadowOf(login(code, id)).getNextStartedActivity());
        assertEquals("Your account is deactived by admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedAcademyCodeFillsTheLogin() {
        Academy.scanAcademyCode(Academy.login(R.id.onStudentLogin, StudentLogin.class), "ABC123");
    }
}
