/*
 * Drives the report screens end to end under Robolectric. Before each test, one active batch and
 * one active student are seeded through the app's own database helper, and a plan window is
 * written to the shared preferences. Each test opens the reports menu from MainMenu's navigation
 * drawer and follows every started intent into the next activity: reports() reaches the menu,
 * next() builds whatever screen was launched, and studentOf() goes through the batch picker to a
 * student on a report screen. waitFor() pumps the main looper until asynchronous loads show up.
 * PDF tests place an academy logo file first, then check the view intent and the written file.
 */
package com.mivitra.GiantReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.google.android.material.navigation.NavigationView;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The reports of GiantReportMenu, reached from MainMenu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * The Robolectric application context, which every test uses for both the database helper and
     * the preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * ISO date (yyyy-MM-dd) of the run day, used as the date of every seeded row.
     */
    private final String today = LocalDate.now().toString();

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms after each failed check,
     * which gives background work about ten seconds; the closing assertion fails the test if the
     * condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void data() {
        // Runs from yesterday to one year ahead, so the current date lies inside the plan window.
        app.getSharedPreferences("TuitionClassManagementSystem", 0).edit()
                .putString("user_plan_start_date", LocalDate.now().minusDays(1).toString())
                .putString("user_plan_end_date", LocalDate.now().plusYears(1).toString()).commit();
        // The student row below names batch id '1' and the same batch name, to match this single
        // batch.
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO batch_details (batch_name, batch_time, batch_status) VALUES ('Maths', '10:00', 'ACTIVE')");
        // Exactly one active student starting today: studentOf waits for one row, and the
        // report-card share test reads back this mobile number.
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO student_profile (student_name, student_guardian_name, student_mobile, "
                + "student_address, student_gender, student_batch_id, student_batch_name, student_fees, student_class_subject, "
                + "student_school_college, student_status, student_start_date) VALUES ('Asha', 'Meena', '+919812345678', 'Pune', "
                + "'Female', '1', 'Maths', '500', '10th', 'City School', 'ACTIVE', '" + today + "')");
    }

    /**
     * Builds and sets up MainMenu, fires the drawer's reports item as if tapped, and returns the
     * GiantReportMenu built from the intent that the tap started.
     */
    private static GiantReportMenu reports() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reports, 0);
        return next(menu, GiantReportMenu.class);
    }

    /**
     * Takes the next intent the given activity started, asserts it names the expected class, and
     * builds the activity with that same intent so its extras arrive; a missing intent fails with
     * a NullPointerException.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks the batch in SelectReportBatch and taps the student on the report screen it opens. */
    private static <T extends Activity> T studentOf(GiantReportMenu menu, int button, Class<T> screen) throws InterruptedException {
        menu.findViewById(button).performClick();
        SelectReportBatch batches = next(menu, SelectReportBatch.class);
        ListView list = batches.findViewById(R.id.batchListview);
        // The batch list fills asynchronously, so the click waits until the adapter holds the
        // single seeded batch.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // performItemClick needs a row view; a fresh one from the adapter is enough to reach the
        // item listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        T report = next(batches, screen);
        LinearLayout students = report.findViewById(R.id.broadcastSmsLayout);
        // Student rows are added to this layout after a background load; one child is expected for
        // the one seeded student.
        waitFor(() -> students.getChildCount() == 1);
        // Tapping the student starts the report. For the report card, the tap opens a choice
        // dialog that callers answer afterwards.
        students.getChildAt(0).performClick();
        return report;
    }

    /** The academy's logo, as UpdateAccountActivity stores it; the PDFs carry it. */
    private static void academyLogo() throws Exception {
        File logo = new File(Environment.getExternalStorageDirectory(), "TCMS/Academy/academy.jpg");
        // External storage starts empty in each test, so the TCMS/Academy folders must be created
        // before writing.
        logo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // A blank 20x20 bitmap compressed to JPEG gives a small logo that decodes.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** An academy.jpg that exists but does not decode: the reports come out without the logo. */
    private static void academyLogo(byte[] content) throws Exception {
        File logo = new File(Environment.getExternalStorageDirectory(), "TCMS/Academy/academy.jpg");
        logo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // The bytes are written exactly as given, with no check that they form an image.
            out.write(content);
        }
    }

    private static void assertWholePdf(String name) throws Exception {
        // Throws if the report was never written under TCMS/Reports/Earning Reports.
        byte[] pdf = java.nio.file.Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "TCMS/Reports/Earning Reports/" + name).toPath());
        // ISO-8859-1 maps each byte to one char, so binary content decodes without loss; a
        // complete PDF ends with %%EOF, so a truncated write fails here.
        assertTrue(new String(pdf, "ISO-8859-1").trim().endsWith("%%EOF"));
    }

    private static void assertPdfShown(Activity activity) {
        // Only the action and MIME type of the viewing intent are checked, not its URI.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void profitAndLossOfTheLastMonth() throws InterruptedException {
        // Income 1500 against expense 2000 leaves 1500 − 2000 = −500, which the screen shows as
        // "Loss" with the unsigned difference "500.0".
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO income_details (income_name, income_amount, income_date) VALUES ('Fees', '1500', '" + today + "')");
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO expense_details (expense_name, expense_amount, expense_date) VALUES ('Rent', '2000', '" + today + "')");
        GiantReportMenu menu = reports();
        menu.findViewById(R.id.ProfitLoseData).performClick();
        ProfitLoseData report = next(menu, ProfitLoseData.class);
        TextView status = report.findViewById(R.id.statusTextView);
        // The status text stays empty until the calculation finishes, so its first non-empty value
        // marks completion.
        waitFor(() -> status.getText().length() > 0);
        assertEquals("Loss", status.getText().toString());
        assertEquals("500.0", ((TextView) report.findViewById(R.id.diffTextView)).getText().toString());
    }

    @Test
    public void attendanceReportOfAStudentIsAPdf() throws Exception {
        academyLogo();
        new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO attendance_register (student_id, student_name, batch_id, batch_name, status, date) "
                + "VALUES ('1', 'Asha', '1', 'Maths', 'Present', '" + today + "')");
        assertPdfShown(studentOf(reports(), R.id.AttendanceReport, StudentAttendanceData.class));
    }

    @Test
    public void reportCardAsPdfAndOnWhatsApp() throws Exception {
        academyLogo();
        StudentPerformanceData report = studentOf(reports(), R.id.studentReportCard, StudentPerformanceData.class);
        // Item 0 of the student's choice dialog produces and opens the PDF.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertPdfShown(report);

        ((LinearLayout) report.findViewById(R.id.broadcastSmsLayout)).getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The jid expected is the stored mobile without its plus sign, followed by the messaging
        // domain; the test also expects a non-empty report image under TCMS/Reports.
        Intent whatsApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("919812345678@s.whatsapp.net", whatsApp.getStringExtra("jid"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TCMS/Reports/report_image.png").length() > 0);
    }

    @Test
    public void attendanceReportWithAnUnreadableLogo() throws Exception {
        // Plain text saved as academy.jpg exists but cannot decode; the attendance PDF must still
        // be written completely.
        academyLogo("not an image".getBytes("US-ASCII"));
        assertPdfShown(studentOf(reports(), R.id.AttendanceReport, StudentAttendanceData.class));
        assertWholePdf("Attendance.pdf");
    }

    @Test
    public void reportCardWithACorruptLogo() throws Exception {
        StudentPerformanceData report = studentOf(reports(), R.id.studentReportCard, StudentPerformanceData.class);
        // The logo is broken only after the report screen has loaded, so it is the PDF step that
        // meets it.
        academyLogo(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16}); // a JPEG start, then a broken JFIF marker
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertPdfShown(report);
        assertWholePdf("Performance.pdf");
    }

    @Test
    public void reportCardTotalsSkipAnExamWithoutMaximumMarks() throws Exception {
        academyLogo();
        // Geometry has a blank maximum. The expected line "Total 40.0 50.0" is Algebra alone (40
        // of 50), so Geometry's 30 marks are left out of the totals too.
        for (String[] exam : new String[][]{{"Algebra", "50", "40"}, {"Geometry", "", "30"}}) {
            // Bound arguments store the empty max-marks string exactly as given.
            new DatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO exam_register (student_id, student_name, batch_id, batch_name, exam_topic, "
                    + "exam_max_marks, exam_marks, exam_date, exam_remarks) VALUES ('1', 'Asha', '1', 'Maths', ?, ?, ?, ?, 'ok')",
                    new Object[]{exam[0], exam[1], exam[2], today});
        }
        StudentPerformanceData report = studentOf(reports(), R.id.studentReportCard, StudentPerformanceData.class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertPdfShown(report);
        // iText's text extractor reads page 1 of the written Performance.pdf.
        String text = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(new com.itextpdf.text.pdf.PdfReader(
                new File(Environment.getExternalStorageDirectory(), "TCMS/Reports/Earning Reports/Performance.pdf").getPath()), 1);
        // On failure, the message is the extracted page text.
        assertTrue(text, text.contains("Total 40.0 50.0"));
    }

    @Test
    public void wholeDatabaseExportsToExcel() throws InterruptedException {
        reports().findViewById(R.id.ExcelExport).performClick();
        File xls = new File(Environment.getExternalStorageDirectory(), "TCMS/Backup/TCMS.xls");
        // The export runs in the background, so the test waits for the .xls file under TCMS/Backup
        // to appear.
        waitFor(xls::exists);
    }
}
