/*
 * Walks the attendance screens of the admin app under Robolectric, with a batch and two students
 * written into the app's database in setUp. openBatch goes from MainMenu through the drawer's
 * attendance item and SelectBatch to the option dialog, and next checks each started screen's
 * class before building it. Attendance is then marked with buttons, segment groups or scanned
 * codes, and read back from the register with status. Sending goes through chooseSend, and
 * installWhatsApp gives the WhatsApp option an activity to resolve to.
 */
package com.mivitra.attendance;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mivitra.attendance.barcode.BarcodeScanner;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

/** Attendance from MainMenu: take it, change it, scan it, send it; on a batch and students entered through the app's adapters. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    Application app;
    /**
     * asha and ravi hold the student ids returned by the inserts, as strings; today is
     * LocalDate.now() in its ISO form, yyyy-MM-dd.
     */
    String batchId, asha, ravi, today = LocalDate.now().toString();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stored plan runs from yesterday to a year ahead, so it covers today.
        app.getSharedPreferences("TuitionClassManagementSystem", 0).edit()
                .putString("user_plan_start_date", LocalDate.now().minusDays(1).toString())
                .putString("user_plan_end_date", LocalDate.now().plusYears(1).toString()).commit();
        // Written with raw SQL; the next line assumes this row gets id 1.
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO batch_details (batch_name, batch_time, batch_status) VALUES ('Maths', '10:00', 'ACTIVE')");
        batchId = "1";
        asha = student("Asha", "9876500001");
        ravi = student("Ravi", "9876500002");
    }

    /**
     * Inserts an active Maths student in the batch through StudentDetailsDbAdapter and returns the
     * new id as text, closing the adapter first.
     */
    String student(String name, String mobile) {
        StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(app).open();
        ContentValues v = new ContentValues();
        v.put("student_name", name);
        v.put("student_mobile", mobile);
        v.put("student_batch_id", batchId);
        v.put("student_batch_name", "Maths");
        v.put("student_status", "ACTIVE");
        v.put("student_start_date", "2020-01-01");
        String id = "" + db.insertStudentData(v);
        db.close();
        return id;
    }

    /**
     * Each round idles the main looper and sleeps 10 ms, for up to 500 rounds, which is about five
     * seconds plus the idling, and stops early once done holds. The final assertion puts the
     * latest toast in its message, to show what the app reported.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /**
     * Takes the intent the screen started, fails unless it targets type, and builds that activity
     * from it through setup.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainMenu → Attendance → the batch → the option; returns the started screen. */
    <T extends Activity> T openBatch(int option, Class<T> type) {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_attendance, 0);
        SelectBatch select = next(menu, SelectBatch.class);
        ListView list = select.findViewById(R.id.batchListview);
        // The batch list fills later, so its single row is awaited before it is clicked.
        waitFor(() -> list.getAdapter().getCount() == 1);
        select.onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // Option 0 of the batch's dialog opens TakeAttendance and option 1 opens
        // AllAttendanceSend, as the callers use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        return next(select, type);
    }

    TakeAttendance takeAttendance() {
        TakeAttendance take = openBatch(0, TakeAttendance.class);
        // Waits for both rows, one for each student in the batch.
        waitFor(() -> rows(take).getChildCount() == 2);
        return take;
    }

    /** Marks the first student Absent and opens the send screen, which lists only students marked Present or Absent. */
    AttendanceSmsSend sendForOneAbsent() {
        TakeAttendance take = takeAttendance();
        ((SegmentedGroup) rows(take).getChildAt(0).findViewById(R.id.segmented2)).check(R.id.absentRB);
        // Only Asha, in row 0, is marked, so the send screen awaited below holds one row.
        BarMenu.click(take, R.id.sendSms);
        AttendanceSmsSend send = next(take, AttendanceSmsSend.class);
        waitFor(() -> ((LinearLayout) send.findViewById(R.id.absentSmsLayout)).getChildCount() == 1);
        return send;
    }

    static LinearLayout rows(Activity a) {
        return a.findViewById(R.id.studentsAttendanceLayout);
    }

    /**
     * Reads the register for the batch and date and returns column 5 of the row whose column 0
     * equals studentId. It gives null when no row matches, and the last match when several do.
     */
    String status(String studentId, String date) {
        AttendanceRegisterDbAdapter db = new AttendanceRegisterDbAdapter(app).open();
        Cursor c = db.showAttendanceDetails(batchId, date);
        String status = null;
        while (c.moveToNext()) if (c.getString(0).equals(studentId)) status = c.getString(5);
        db.close();
        return status;
    }

    @Test
    public void markEachStudentOnAChosenDay() {
        TakeAttendance take = takeAttendance();
        // Moving forward from today is refused with a toast; moving back shows yesterday.
        take.findViewById(R.id.nextDateBT).performClick();
        assertEquals("Not Allowed", ShadowToast.getTextOfLatestToast());
        take.findViewById(R.id.previousDateBT).performClick();
        waitFor(() -> rows(take).getChildCount() == 2);
        String yesterday = LocalDate.now().minusDays(1).toString();
        ((SegmentedGroup) rows(take).getChildAt(0).findViewById(R.id.segmented2)).check(R.id.absentRB);
        ((SegmentedGroup) rows(take).getChildAt(1).findViewById(R.id.segmented2)).check(R.id.leaveRB);
        // The marks are read straight after checking, with no wait, so the register is written as
        // each segment changes; today's row stays unmarked.
        assertEquals("Absent", status(asha, yesterday));
        assertEquals("Leave", status(ravi, yesterday));
        assertEquals(null, status(asha, today));
    }

    @Test
    public void changeADaysAttendanceAndPrintIt() {
        TakeAttendance take = takeAttendance();
        ((SegmentedGroup) take.findViewById(R.id.segmented_all)).check(R.id.presentRB);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Marking all Present asks for confirmation, and after the positive button both students
        // read Present.
        waitFor(() -> "Present".equals(status(asha, today)) && "Present".equals(status(ravi, today)));
        waitFor(() -> rows(take).getChildCount() == 2);
        ((SegmentedGroup) rows(take).getChildAt(1).findViewById(R.id.segmented2)).check(R.id.absentRB);
        // Changing one row afterwards updates only Ravi.
        assertEquals("Absent", status(ravi, today));
        assertEquals("Present", status(asha, today));

        BarMenu.click(take, R.id.report);
        Intent pdf = shadowOf(take).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The report is offered as a PDF intent and written under external storage at this path,
        // and the file must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TCMS/Reports/Earning Reports/Attendance.pdf").length() > 0);
    }

    @Test
    public void markByScanningStudentCodes() {
        TakeAttendance take = takeAttendance();
        // The scan then applies to yesterday, the date the screen shows.
        take.findViewById(R.id.previousDateBT).performClick();
        BarMenu.click(take, R.id.barcode);
        BarcodeScanner scanner = next(take, BarcodeScanner.class);
        // The scanned text is the student id itself, and the app replies with a toast naming the
        // student.
        scanner.handleResult(new Result(ravi, null, null, BarcodeFormat.QR_CODE));
        assertEquals("Ravi is Present", ShadowToast.getTextOfLatestToast());
        assertEquals("Present", status(ravi, LocalDate.now().minusDays(1).toString()));
        assertEquals(null, status(asha, LocalDate.now().minusDays(1).toString()));

        // An id with no student in the batch gets the not-found toast.
        scanner.handleResult(new Result("999", null, null, BarcodeFormat.QR_CODE));
        assertEquals("Student Not Found In Maths", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendTheDaysAttendanceByGatewayAndWhatsApp() {
        AttendanceSmsSend send = sendForOneAbsent();
        LinearLayout list = send.findViewById(R.id.absentSmsLayout);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.sendSmsCB)).setChecked(true);

        // through the SMS gateway (sms4india): the balance goes down by the messages sent
        app.getSharedPreferences("TuitionClassManagementSystem", 0).edit().putBoolean("attendance_sms_enable", true)
                .putString("user_sms_balance", "5").putString("sms_way", "WAY").putString("api_key", "k1").putString("secret_key", "s1").commit();
        // Option 1 sends through the gateway: one checked student means one message, so the
        // balance of 5 becomes 4.
        chooseSend(send, 1);
        waitFor(() -> "Message Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", app.getSharedPreferences("TuitionClassManagementSystem", 0).getString("user_sms_balance", ""));

        // without a balance nothing is sent
        app.getSharedPreferences("TuitionClassManagementSystem", 0).edit().putString("user_sms_balance", "0").commit();
        // With the balance at 0 the same choice only shows the low-balance toast.
        chooseSend(send, 1);
        waitFor(() -> "SMS Balance Low".equals(ShadowToast.getTextOfLatestToast()));

        // through WhatsApp
        installWhatsApp();
        chooseSend(send, 0);
        // Option 0 opens a WhatsApp link to the checked student's mobile, with the message as a
        // query parameter.
        assertTrue(shadowOf(send).getNextStartedActivity().getData().toString().startsWith("https://api.whatsapp.com/send?phone=9876500001&text=Student"));
    }

    /** A long press on a student's send button sends the SMS and is not also taken as a tap. */
    @Test
    public void longPressSendsOneStudentsSms() {
        AttendanceSmsSend send = sendForOneAbsent();
        LinearLayout list = send.findViewById(R.id.absentSmsLayout);
        shadowOf(app).grantPermissions(android.Manifest.permission.SEND_SMS, android.Manifest.permission.READ_PHONE_STATE);
        android.view.View button = list.getChildAt(0).findViewById(R.id.sendSmsIMB);
        // A press down at time 0, then two seconds of idled looper time, then the release at 2000
        // ms: long enough to count as a long press.
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("SMS Sent To Asha", ShadowToast.getTextOfLatestToast());
        // The shadow SmsManager's last sent message went to Asha's mobile.
        assertEquals("9876500001", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    void installWhatsApp() {
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // Registers a WhatsApp activity that accepts VIEW intents for https links, so a link
        // intent has an activity to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
    }

    static void chooseSend(Activity screen, int option) {
        screen.findViewById(R.id.sendSmsButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicks the dialog's list at position option, with option also as the row id, then idles
        // the looper to run what the choice posted.
        dialog.getListView().performItemClick(null, option, option);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sendAStudentsAttendanceOverAPeriod() {
        AttendanceRegisterDbAdapter db = new AttendanceRegisterDbAdapter(app).open();
        // Asha's register gets Present 1 and 3 days ago, Absent 2 days ago and Present 40 days
        // ago. The expected counts, Present 2 and Absent 1, leave out the day 40 days back, so
        // that day falls outside the period the screen uses.
        for (String[] day : new String[][]{{"1", "Present"}, {"2", "Absent"}, {"3", "Present"}, {"40", "Present"}}) {
            ContentValues v = new ContentValues();
            v.put("student_id", asha);
            v.put("batch_id", batchId);
            v.put("status", day[1]);
            v.put("date", LocalDate.now().minusDays(Integer.parseInt(day[0])).toString());
            db.insertAttendanceData(v, asha, batchId, v.getAsString("date"));
        }
        db.close();
        AllAttendanceSend send = openBatch(1, AllAttendanceSend.class);
        LinearLayout list = send.findViewById(R.id.broadcastSmsLayout);
        // The batch's two students each get a row.
        waitFor(() -> list.getChildCount() == 2);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.sendSmsCB)).setChecked(true);
        installWhatsApp();
        chooseSend(send, 0);
        String text = shadowOf(send).getNextStartedActivity().getData().getQueryParameter("text");
        assertTrue(text, text.startsWith("Asha(Maths)") && text.contains("Present : 2\nAbsent : 1\nLeave : 0"));
        assertEquals("Send Attendance", send.getTitle().toString());
    }
}
