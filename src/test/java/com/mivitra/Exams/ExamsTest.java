/*
 * Robolectric tests of the offline exam screens, plus public static helpers that the tests build
 * on. Exam data enters through the screens, via the Admin helpers and the exam screens themselves,
 * and is checked by reading exam_register directly with examsOf. examMain walks the drawer to the
 * batch list and picks the batch's Exams Data entry. Each test then chains screens with next and
 * waits with waitFor, since lists and rows fill in only after the looper runs.
 */
package com.mivitra.Exams;

import static com.mivitra.student_management.Admin.drawer;
import static com.mivitra.student_management.Admin.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.performance.SelectPerformanceBatch;
import com.mivitra.student_management.Admin;
import com.mivitra.student_management.StudentMain;
import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

/** Offline exams, reached from MainMenu → "Exams & Performance" → a batch → "Exams Data". */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A valid plan and a batch "Maths" with the students Asha (id 1) and Ravi (id 2), entered through the app. */
    public static void batchWithStudents() {
        Admin.plan();
        Admin.addBatch("Maths");
        StudentMain students = drawer(R.id.nav_students, StudentMain.class);
        Admin.addStudent(students, "Asha", "9876543210", "2010-01-01", 1);
        Admin.addStudent(students, "Ravi", "9876543211", "2010-01-01", 1);
    }

    public static void waitFor(BooleanSupplier done) {
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
        // round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        // One more idle after the loop runs anything the last round posted before the final check.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void clickRow(ListView list, int position) {
        // Waits until the row exists, since adapters are set only after loading; the position is
        // also passed as the row id.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps an entry of the latest dialog's list, or (negative values) one of its buttons. */
    public static void dialog(int item) {
        // The latest dialog may be either the platform or the AppCompat AlertDialog, each with its
        // own getButton and getListView, so both paths are cast.
        Dialog d = ShadowDialog.getLatestDialog();
        // Negative values are the DialogInterface button constants, for example BUTTON_POSITIVE is
        // -1 and BUTTON_NEGATIVE is -2, so the sign tells a button from a list position.
        if (item < 0) {
            (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(item)
                    : ((androidx.appcompat.app.AlertDialog) d).getButton(item)).performClick();
        } else {
            clickRow(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                    : ((androidx.appcompat.app.AlertDialog) d).getListView(), item);
        }
        ShadowLooper.idleMainLooper();
    }

    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 (April) is passed as 3.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Each exam row becomes topic date marks/max followed by ';', in exam_id order, for example
     * Algebra 2026-04-01 42/50;. A student with no rows gives "".
     */
    public static String examsOf(String studentId) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = new DatabaseHelper(context()).getReadableDatabase().rawQuery(
                "SELECT exam_topic, exam_date, exam_marks, exam_max_marks FROM exam_register WHERE student_id=? ORDER BY exam_id", new String[]{studentId})) {
            while (c.moveToNext()) b.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ')
                    .append(c.getString(2)).append('/').append(c.getString(3)).append(';');
        }
        return b.toString();
    }

    public static ExamMain examMain() {
        SelectPerformanceBatch batches = drawer(R.id.nav_exams_performance, SelectPerformanceBatch.class);
        // Row 0 is the only batch that batchWithStudents makes.
        clickRow(batches.findViewById(R.id.batchListview), 0);
        dialog(1); // "Exams Data"
        // The batch list itself starts ExamMain once the dialog entry is chosen.
        return next(batches, ExamMain.class);
    }

    /** On ExamMain: "Add New Exam", the topic, today's date, max. marks 50 and the first student's marks. */
    public static void addExam(ExamMain main, String topic, String marks) {
        // Button handlers are called directly with a null View, which works only as long as they
        // ignore their argument.
        main.AddNewExam(null);
        AddExamsAll add = next(main, AddExamsAll.class);
        LinearLayout rows = add.findViewById(R.id.allExamsLayout);
        // Two rows, one per student, appear once the batch's students have loaded.
        waitFor(() -> rows.getChildCount() == 2);
        type(add, R.id.testTopicET, topic);
        LocalDate today = LocalDate.now();
        // Today's date is picked so the expected rows can use LocalDate.now().
        pickDate(add.findViewById(R.id.testDateET), today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        type(add, R.id.testMaxMarksET, "50");
        ((EditText) rows.getChildAt(0).findViewById(R.id.obtainedMarksET)).setText(marks);
        // Only the first row gets marks, so the second student has none.
        add.findViewById(R.id.sendSmsButton).performClick();
        dialog(DialogInterface.BUTTON_NEGATIVE); // no marks message
    }

    /** Marks for the whole batch, then one student's mark edited and deleted from the exam's result list. */
    @Test
    public void addExamForBatchThenEditAndDeleteMarks() {
        batchWithStudents();
        ExamMain main = examMain();
        addExam(main, "Algebra", "42");
        String today = LocalDate.now().toString();
        // The test date is stored as yyyy-MM-dd, matching LocalDate.toString.
        assertEquals("Algebra " + today + " 42/50;", examsOf("1"));
        assertEquals("", examsOf("2")); // no marks, no row

        // Opens the exam list, then the exam's result list, then the first result's options
        // dialog.
        main.ExamsList(null);
        AllExamsList exams = next(main, AllExamsList.class);
        clickRow(exams.findViewById(R.id.examsListview), 0);
        StudentExamsAllList results = next(exams, StudentExamsAllList.class);
        ListView resultList = results.findViewById(R.id.studentsListview);
        clickRow(resultList, 0);
        dialog(0); // "Edit Exam"
        EditTestData edit = next(results, EditTestData.class);
        assertEquals("42", ((EditText) edit.findViewById(R.id.testMarksET)).getText().toString());
        type(edit, R.id.testMarksET, "45");
        // Saving writes the new mark over the same exam row rather than adding another one.
        edit.saveButton(null);
        assertEquals("Algebra " + today + " 45/50;", examsOf("1"));

        clickRow(resultList, 0);
        dialog(1); // "Delete Exam"
        // Delete asks for confirmation first.
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", examsOf("1"));
    }

    /** "Send Exam Marks": WhatsApp opens for the ticked student with the marks of the period. */
    @Test
    public void sendExamResults() throws Exception {
        batchWithStudents();
        Admin.whatsApp();
        ExamMain main = examMain();
        addExam(main, "Algebra", "42");
        main.SendExamsMarks(null);
        AllExamsSend send = next(main, AllExamsSend.class);
        LinearLayout rows = send.findViewById(R.id.broadcastSmsLayout);
        waitFor(() -> rows.getChildCount() == 2);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.sendSmsCB)).setChecked(true);
        send.sendSmsButton(null);
        dialog(0); // "WhatsApp"
        // The started Intent's data is the send link; decoding it lets the text be compared in
        // plain form.
        String url = URLDecoder.decode(shadowOf(send).getNextStartedActivity().getDataString(), "UTF-8");
        // The link carries the phone as it was entered, and the message begins with the student
        // name and the batch in brackets.
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=9876543210&text=Asha(Maths)"));
        assertTrue(url, url.contains("Algebra : 42/50"));
        assertEquals(null, shadowOf(send).getNextStartedActivity()); // Ravi not ticked
    }

    /** Without a topic nothing is saved. */
    @Test
    public void examWithoutTopicRefused() {
        batchWithStudents();
        ExamMain main = examMain();
        main.AddNewExam(null);
        AddExamsAll add = next(main, AddExamsAll.class);
        // Save is pressed with every field empty.
        add.findViewById(R.id.sendSmsButton).performClick();
        assertTrue(((EditText) add.findViewById(R.id.testTopicET)).getError() != null);
        assertTrue(!add.isFinishing());
    }

    /** One student's exam list: a result added, shown, edited. */
    @Test
    public void studentExams() {
        batchWithStudents();
        ExamMain main = examMain();
        main.StudentsList(null);
        ExamsStudentList students = next(main, ExamsStudentList.class);
        // Row 1 is Ravi, the second student added.
        clickRow(students.findViewById(R.id.studentsListview), 1);
        StudentExamList list = next(students, StudentExamList.class);
        assertEquals("Ravi", list.getTitle().toString());
        list.findViewById(R.id.fab).performClick();
        AddTestData add = next(list, AddTestData.class);
        type(add, R.id.testTopicET, "Geometry");
        // A fixed date lets the expected row be written out in full.
        pickDate(add.findViewById(R.id.testDateET), 2026, 4, 1);
        type(add, R.id.testMaxMarksET, "20");
        type(add, R.id.testMarksET, "17");
        add.saveButton(null);
        // The negative button declines the marks message.
        dialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Geometry 2026-04-01 17/20;", examsOf("2"));
        // AddTestData's result is delivered by hand so the list reloads as it would on return.
        shadowOf(list).receiveResult(new Intent(list, AddTestData.class), Activity.RESULT_OK, null);
        ListView rows = list.findViewById(R.id.examsListview);
        assertEquals("Geometry", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.examTopicTV)).getText().toString());
    }

    /** With marks messages going through the SMS gateway and no SMS balance left, each send says so. */
    @Test
    public void gatewayMarksMessagesWithoutBalanceAreReported() {
        batchWithStudents();
        // Marks messages are switched to the gateway and the balance is set to 0 before any screen
        // opens.
        context().getSharedPreferences("TuitionClassManagementSystem", 0).edit()
                .putBoolean("exam_data_sms_enable", true).putString("user_sms_balance", "0").commit();
        ExamMain main = examMain();
        main.AddNewExam(null);
        AddExamsAll add = next(main, AddExamsAll.class);
        LinearLayout rows = add.findViewById(R.id.allExamsLayout);
        waitFor(() -> rows.getChildCount() == 2);
        type(add, R.id.testTopicET, "Algebra");
        LocalDate today = LocalDate.now();
        pickDate(add.findViewById(R.id.testDateET), today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        type(add, R.id.testMaxMarksET, "50");
        ((EditText) rows.getChildAt(0).findViewById(R.id.obtainedMarksET)).setText("42");
        add.findViewById(R.id.sendSmsButton).performClick();
        dialog(DialogInterface.BUTTON_POSITIVE); // send the marks message
        // The low-balance toast comes after the send's background work, so the test waits for it.
        waitFor(() -> "SMS Balance Low".equals(ShadowToast.getTextOfLatestToast()));

        main.ExamsList(null);
        AllExamsList exams = next(main, AllExamsList.class);
        clickRow(exams.findViewById(R.id.examsListview), 0);
        StudentExamsAllList results = next(exams, StudentExamsAllList.class);
        // There is one result row, since only Asha got marks.
        waitFor(() -> ((ListView) results.findViewById(R.id.studentsListview)).getAdapter().getCount() == 1);
        // The toast count is taken first because the expected text equals the earlier toast's, so
        // only a new toast proves that this send reported it.
        int shown = ShadowToast.shownToastCount();
        BarMenu.click(results, R.id.action_send_sms);
        dialog(1); // "Message"
        waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
        assertEquals("SMS Balance Low", ShadowToast.getTextOfLatestToast());
    }
}
