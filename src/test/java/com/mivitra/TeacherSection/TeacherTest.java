/*
 * Drives the teacher side of the app from the launch screen through login into the teacher's menu,
 * under Robolectric. Each test first sets up an academy through Academy (sign-up, teachers,
 * upload). It then calls login, which fills the academy code and mobile and hands over to
 * enterOtp, and enterOtp reads the OTP back from the PhoneAuthProvider log. The tests follow the
 * screens each step starts with next, and check labels, toasts and started screens.
 */
package com.mivitra.TeacherSection;

import static com.mivitra.StudentSection.Academy.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.mivitra.OnlineExamStudent.TeacherExamsCategoryList;
import com.mivitra.StudentSection.Academy;
import com.mivitra.StudyMaterial.TeacherMaterialCategoryList;
import com.mivitra.TeacherSocial.PostLoad;
import com.mivitra.homework.HomeworkList;
import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

    /** From the start: Teacher → academy code and mobile → Login → the OTP from the SMS → Verify OTP. */
    static TeacherLogin login(String code, String mobile) {
        // Academy.login reaches the teacher login through the start screen's R.id.onTeacherLogin
        // choice; both fields must be filled before enterOtp asks for the code.
        TeacherLogin login = Academy.login(R.id.onTeacherLogin, TeacherLogin.class);
        ((EditText) login.findViewById(R.id.academyIdEditText)).setText(code);
        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText(mobile);
        enterOtp(login);
        return login;
    }

    /** Taps the button for an OTP, types the one the SMS carried and taps again to log in. */
    static void enterOtp(TeacherLogin login) {
        // The same button is tapped twice: the first tap asks for an OTP and the second verifies
        // the typed one.
        Button button = login.findViewById(R.id.LoginButton);
        button.performClick();
        // Only the newest entry under PhoneAuthProvider is read. The regex keeps the six digits
        // after ": ", so "code: 123456 sent" types 123456; a message without that pattern is typed
        // whole, since replaceAll then leaves it unchanged.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        ((EditText) login.findViewById(R.id.OTPEditText)).setText(sms.get(sms.size() - 1).msg.replaceAll(".*: (\\d{6}) .*", "$1"));
        button.performClick();
        // Runs the work posted by the verify tap, so the next screen has been started before the
        // caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** A signed-up academy that has uploaded one active teacher, Meena (9811111111); returns its code. */
    static String academyWithMeena() throws Exception {
        // Teachers are added after sign-up and sent with upload; login depends on the uploaded
        // list, as deactivatedTeacherIsRefused shows.
        String code = Academy.signUp();
        Academy.teacher("Meena", "9811111111", "ACTIVE");
        Academy.upload();
        return code;
    }

    @Test
    public void teacherLogsInToTheBatchTheAdminGave() throws Exception {
        String code = academyWithMeena();

        TeacherMainMenu menu = next(login(code, "9811111111"), TeacherMainMenu.class);
        assertEquals("Meena", ((TextView) menu.findViewById(R.id.studentNameTV)).getText().toString());
        assertEquals("(Maths)", ((TextView) menu.findViewById(R.id.selectedBatchNameTV)).getText().toString());

        // Each menu action is passed null as its view, and next picks up the screen that action
        // started.
        menu.onHomework(null);
        next(menu, HomeworkList.class);
        menu.studyMaterial(null);
        next(menu, TeacherMaterialCategoryList.class);
        menu.onlineExams(null);
        next(menu, TeacherExamsCategoryList.class);

        // The drawer's motivation item opens PostLoad, whose posts arrive later, so the loop below
        // waits for them.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.motivation));
        LinearLayout posts = next(menu, PostLoad.class).findViewById(R.id.broadcastSmsLayout);
        // Idles the main looper until a post row appears or ten seconds of wall-clock time pass;
        // the assertion after it then reports a timeout.
        for (long end = System.currentTimeMillis() + 10000; posts.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(posts.getChildCount() > 0);
    }

    @Test
    public void deactivatedTeacherIsRefused() throws Exception {
        String code = Academy.signUp();
        Academy.teacher("Meena", "9811111111", "ACTIVE");
        Academy.teacher("Old", "9822222222", "INACTIVE");
        Academy.upload(); // only active teachers with access are uploaded

        // No activity is started for the inactive teacher's number, and the refusal is shown as a
        // toast.
        assertNull(shadowOf(login(code, "9822222222")).getNextStartedActivity());
        assertEquals("No teacher with this mobile number in this academy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeInTheBottomBarShowsTheTeacherHome() throws Exception {
        String code = academyWithMeena();

        TeacherMainMenu menu = next(login(code, "9811111111"), TeacherMainMenu.class);
        // Selecting main_menu in the bottom bar should put TeacherHomeFragment into
        // fragment_container once the looper has run.
        menu.onNavigationItemSelected(((BottomNavigationView) menu.findViewById(R.id.navigation)).getMenu().findItem(R.id.main_menu));
        ShadowLooper.idleMainLooper();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TeacherHomeFragment);
    }

    /** A batch name with '_' stays whole and the access flags after it keep their places. */
    @Test
    public void batchNameWithUnderscoreKeepsTheAccessTheAdminGave() throws Exception {
        String code = academyWithMeena();
        // Rewrites Meena's staff_access in the academy's own staff_profile table, whose name has
        // the code as prefix. The batch name Class_10 itself contains an underscore, and the
        // assertions expect it kept whole and online exams refused.
        Academy.sql(code, "UPDATE `" + code + "_staff_profile` SET staff_access='1=Class_10_1_1_1_1_1_0'");

        TeacherMainMenu menu = next(login(code, "9811111111"), TeacherMainMenu.class);
        assertEquals("(Class_10)", ((TextView) menu.findViewById(R.id.selectedBatchNameTV)).getText().toString());
        menu.onlineExams(null);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("You don't have access", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.onSelectBatch).performClick();
        assertEquals("Class_10", next(menu, SelectTeacherBatch.class).batchList.get(0).getBatchName());
    }

    /** Refused for a mistyped academy code, the teacher corrects it, asks for a new OTP and gets in. */
    @Test
    public void mistypedAcademyCodeCanBeCorrected() throws Exception {
        String code = academyWithMeena();

        // login runs the whole OTP step even with a wrong code, and the refusal arrives as a
        // toast; the academy field stays editable for a correction.
        TeacherLogin login = login("NOSUCHCODE", "9811111111");
        assertEquals("Academy ID does not exist", ShadowToast.getTextOfLatestToast());
        EditText academy = login.findViewById(R.id.academyIdEditText);
        assertTrue(academy.isEnabled());
        // The old OTP is cleared, then enterOtp requests and types a fresh one for the corrected
        // code.
        academy.setText(code);
        ((EditText) login.findViewById(R.id.OTPEditText)).setText("");
        enterOtp(login);
        next(login, TeacherMainMenu.class);
    }

    @Test
    public void scannedAcademyCodeFillsTheLogin() {
        // Hands a fresh teacher login and the code ABC123 to Academy.scanAcademyCode; this method
        // makes no assertion of its own.
        Academy.scanAcademyCode(Academy.login(R.id.onTeacherLogin, TeacherLogin.class), "ABC123");
    }
}
