/*
 * Robolectric tests that drive the student screens end to end. Before each test the plan dates
 * span today, the batches Maths and Physics exist, and StudentMain is opened from the drawer. Each
 * test fills forms through the Admin helpers and follows each started intent with Admin.next. It
 * then checks the outcome in the database adapters, toasts, shared preferences, started intents or
 * files written to external storage. In the batch spinner, position 1 gives Maths and position 2
 * gives Physics, as the assertions show. Student ids start at 1 within a test, so the first
 * admitted student is id "1".
 */
package com.mivitra.student_management;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.mivitra.Settings.Settings;
import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.fees.FeesReminderList;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class StudentsTest {
    /**
     * Set in openStudents before every test; every test starts its flows from this StudentMain.
     */
    StudentMain main;

    @Before
    public void openStudents() {
        // Runs first so that AsyncTasks run inline on the test thread and the stored plan covers
        // today for everything that follows.
        Admin.plan();
        // Both batches exist before any screen builds its batch spinner, which fixes Maths at
        // position 1 and Physics at position 2.
        Admin.addBatch("Maths");
        Admin.addBatch("Physics");
        main = Admin.drawer(R.id.nav_students, StudentMain.class);
    }

    /**
     * Opens a new adapter on each call and never closes it; tests use it only to read what the
     * screens saved.
     */
    StudentDetailsDbAdapter students() {
        return new StudentDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void addStudentWithPhotoRefusingEmptyFields() throws Exception {
        // With every field empty, the form reports the name first, as an error on the name field.
        main.addStudent(null);
        AddStudentDetail add = Admin.next(main, AddStudentDetail.class);
        add.saveButton(null);
        assertEquals("Please enter the name", add.nameEditText.getError().toString());
        add.nameEditText.setText("Asha");
        add.guardianNameEditText.setText("Ravi");
        add.mobileEditText.setText("+91 98765 43210");
        add.addressEditText.setText("1 Main Road");
        // Name, guardian, mobile and address pass the checks, but with no batch chosen the form
        // stops with a toast instead.
        add.saveButton(null);
        assertEquals("Please select a batch", ShadowToast.getTextOfLatestToast());

        // TakePicture starts an activity for a result. The test answers it directly with a 20x20
        // JPEG in the cache dir, passed as a file Uri under CROP_IMAGE_EXTRA_URI.
        add.TakePicture(null);
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_URI", Uri.fromFile(picked)));

        // Position 2 picks Physics, which the stored batch name confirms below.
        add.batchSpinner.setSelection(2);
        add.feesEditText.setText("500");
        add.classEditText.setText("X");
        add.schoolEditText.setText("City School");
        add.saveButton(null);
        assertTrue(add.isFinishing());

        // The mobile was typed as "+91 98765 43210" but is found as "+919876543210", so the saved
        // number has its spaces removed.
        Cursor cursor = students().fetchAllStudentDetailsMobile("+919876543210");
        assertTrue(cursor.moveToNext());
        assertEquals("Physics", cursor.getString(cursor.getColumnIndex("student_batch_name")));
        assertEquals("ACTIVE", cursor.getString(cursor.getColumnIndex("student_status")));
        String id = cursor.getString(cursor.getColumnIndex("student_id"));
        // The cropped picture is copied to external storage and named after the new student's id.
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics", id + ".jpg").exists());
    }

    /** Each admitted student gets the registration text: by the SMS gateway with its switch on, else by the messaging app. */
    @Test
    public void admissionSendsRegistrationSms() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TuitionClassManagementSystem", 0);
        // With the gateway switch on and a balance of "5", one registration text should leave "4"
        // after the send finishes on the idled looper.
        prefs.edit().putString("user_academy_name", "Bright Academy").putBoolean("registration_sms_enable", true)
                .putString("user_sms_balance", "5").putString("sms_way", "WAY").putString("api_key", "k1").putString("secret_key", "s1").commit();
        Admin.addStudent(main, "Asha", "+919876543210", "2010-01-01", 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("4", prefs.getString("user_sms_balance", ""));

        // With the switch off, the text goes through an ACTION_SENDTO intent. The resolve info
        // gives that intent an app to start, for the space-free number "+919876500000".
        prefs.edit().putBoolean("registration_sms_enable", false).commit();
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "Sms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+919876500000")), smsApp);
        AddStudentDetail add = Admin.addStudent(main, "Bala", "+91 98765 00000", "2010-01-01", 1);
        // The body names the student and the academy from preferences, plus today's date from
        // MyFunctions.getDate.
        assertEquals("Bala is registered successfully with Bright Academy on date " + MyFunctions.getDate(),
                shadowOf(add).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void listFilterProfileEditAndDeactivate() {
        // Asha goes into Maths and Bala into Physics; Bala is the second student admitted, so the
        // attendance rows below use id "2".
        Admin.addStudent(main, "Asha", "+911111", "2010-01-01", 1);
        Admin.addStudent(main, "Bala", "+912222", "2010-01-01", 2);
        AttendanceRegisterDbAdapter attendance = new AttendanceRegisterDbAdapter(RuntimeEnvironment.getApplication()).open();
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        String[] statuses = {"Present", "Absent", "Present", "Leave", "Present", "Holiday"};
        for (int day = 0; day < statuses.length; day++) {
            // Days 0 to 3 fall on the 1st to 4th of this month (Present, Absent, Present, Leave).
            // Days 4 and 5 fall one and two months back (Present, Holiday), so they count only in
            // the totals.
            String date = (day < 4 ? month.plusDays(day) : month.minusMonths(day - 3)).toString();
            ContentValues values = new ContentValues();
            values.put("student_id", "2");
            values.put("batch_id", "2");
            values.put("status", statuses[day]);
            values.put("date", date);
            attendance.insertAttendanceData(values, "2", "2", date);
        }
        attendance.close();
        // Opens the list of active students, which holds both students at this point.
        main.activeStudents(null);
        StudentList list = Admin.next(main, StudentList.class);
        ListView listView = list.findViewById(R.id.studentsListview);
        assertEquals(2, listView.getAdapter().getCount());
        ((androidx.appcompat.widget.SearchView) BarMenu.menu(list).findItem(R.id.search_patient).getActionView()).setQuery("bal", false);
        // Polls for up to five seconds, because the filtered count need not appear after a single
        // idle of the main looper.
        for (long end = System.currentTimeMillis() + 5000; listView.getAdapter().getCount() != 1 && System.currentTimeMillis() < end; )
            ShadowLooper.idleMainLooper();
        assertEquals(1, listView.getAdapter().getCount());
        ((android.widget.Spinner) list.findViewById(R.id.batchSP)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, listView.getAdapter().getCount());

        shadowOf(listView).populateItems();
        shadowOf(listView).clickFirstItemContainingText("Bala");
        StudentProfile profile = Admin.next(list, StudentProfile.class);
        StudentProfileFragment fragment = (StudentProfileFragment) profile.tabs[0];
        assertEquals("Bala", fragment.nameEditText.getText().toString());
        fragment.nameEditText.setText("Balaji");
        // Unchecking the active switch and saving moves the student to INACTIVE, so the renamed
        // row is found under that status.
        fragment.activeSwitch.setChecked(false);
        fragment.updateData();
        Cursor cursor = students().fetchAllStudentDetails("INACTIVE");
        assertTrue(cursor.moveToNext());
        assertEquals("Balaji", cursor.getString(cursor.getColumnIndex("student_name")));

        ((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        StudentAttendanceFragment days = (StudentAttendanceFragment) profile.tabs[2];
        // From the rows above, this month has Present 2, Absent 1, Leave 1, Holiday 0. All time
        // adds one Present and one Holiday, giving totals of 3, 1, 1 and 1.
        assertEquals("2 1 1 0 3 1 1 1", String.join(" ", days.currentPresentText.getText(), days.currentAbsentText.getText(),
                days.currentLeaveText.getText(), days.currentHolidayText.getText(), days.totalPresentText.getText(),
                days.totalAbsentText.getText(), days.totalLeaveText.getText(), days.totalHolidayText.getText()));
        // One calendar event per attendance row: six rows give six events.
        assertEquals(6, days.events.size());
        ((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        // The cursor still sits on Balaji's row, so the fees tab must carry that student's batch
        // id.
        assertEquals(cursor.getString(cursor.getColumnIndex("student_batch_id")), ((StudentFeesFragment) profile.tabs[1]).batchId);
    }

    @Test
    public void messageStudents() throws Exception {
        Admin.addStudent(main, "Asha", "+913333", "2010-01-01", 1);
        // Without a package that handles https views, the WhatsApp option would have nothing to
        // open.
        Admin.whatsApp();
        main.activeStudents(null);
        StudentList list = Admin.next(main, StudentList.class);
        list.findViewById(R.id.fab).performClick();
        StudentBroadcastSmsSend send = Admin.next(list, StudentBroadcastSmsSend.class);
        send.sendSmsButton(null);
        assertEquals("Please enter the message", send.messageEditText.getError().toString());
        // The placeholders are filled per student, so Asha in Maths gets her own name and batch in
        // the text.
        send.messageEditText.setText("Dear [STUDENT_NAME] of [BATCH_NAME], no class tomorrow");
        send.sendSmsButton(null);
        // Option 0 of the send dialog builds an api.whatsapp.com link carrying the stored number
        // and the filled text.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri sent = shadowOf(send).getNextStartedActivity().getData();
        assertTrue(sent.toString().startsWith("https://api.whatsapp.com/send?phone=+913333&"));
        assertEquals("Dear Asha of Maths, no class tomorrow", sent.getQueryParameter("text"));
    }

    @Test
    public void birthdaysAndStudentInfo() {
        // Swaps the first four characters of today's date for 2012, giving a date of birth whose
        // birthday is today.
        Admin.addStudent(main, "Chitra", "+914444", "2012" + MyFunctions.getDate().substring(4), 1);
        main.todayBirthdya(null);
        StudentBirthDayList birthdays = Admin.next(main, StudentBirthDayList.class);
        // Option 0 on the birthday row opens a dialog with the student's details.
        Admin.option(birthdays.findViewById(R.id.studentsListview), "Chitra", 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Chitra", ((TextView) info.findViewById(R.id.studentNameTV)).getText().toString());
        assertEquals("Maths", ((TextView) info.findViewById(R.id.batchNameTV)).getText().toString());
    }

    @Test
    public void familyMembersIncomeAndPendingFees() {
        // Both students share one mobile number, so they form a single family group.
        Admin.addStudent(main, "Asha", "+915555", "2010-01-01", 1);
        Admin.addStudent(main, "Bala", "+915555", "2012-01-01", 2);
        FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor asha = students().fetchAllStudentDetailsMobile("+915555");
        asha.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("student_id", asha.getString(asha.getColumnIndex("student_id")));
        values.put("student_name", "Asha");
        values.put("fees_from_date", MyFunctions.getDate());
        values.put("fees_to_date", MyFunctions.getDate());
        values.put("fees_amount", "500");
        values.put("amount", "500");
        // Fees of 500 with a discount of 50 should produce the 450.0 family total checked below.
        values.put("discount", "50");
        values.put("added_datetime", MyFunctions.getDateTime());
        fees.insertFeesData(values);
        fees.close();

        main.familyGroupList(null);
        FamilyGroupsList groups = Admin.next(main, FamilyGroupsList.class);
        ListView listView = groups.findViewById(R.id.familyListview);
        // Admin.option taps the group row again for each option: 1 lists the members, 2 opens the
        // earnings report and 3 opens the fees reminder list.
        Admin.option(listView, "+915555", 1);
        FamilyStudentList family = Admin.next(groups, FamilyStudentList.class);
        assertEquals(2, ((ListView) family.findViewById(R.id.studentsListview)).getAdapter().getCount());

        Admin.option(listView, "+915555", 2);
        FamilyEarningReport income = Admin.next(groups, FamilyEarningReport.class);
        // 500 paid less the 50 discount gives 450.0; Bala has no fees record.
        assertEquals("Total : 450.0", ((TextView) income.findViewById(R.id.totalAmountTV)).getText().toString());

        Admin.option(listView, "+915555", 3);
        Admin.next(groups, FeesReminderList.class);
    }

    @Test
    public void idCardsAndRegistrationForms() throws Exception {
        // the academy logo that the PDFs print
        File academy = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        // The folder may not exist yet in the test storage, and the JPEG write needs it.
        academy.mkdirs();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(academy, "academy.jpg")));
        Admin.addStudent(main, "Asha", "+916666", "2010-01-01", 1);
        main.studentIDCard(null);
        StudentIDCardGenerate cards = Admin.next(main, StudentIDCardGenerate.class);
        cards.generateButton(null);
        // Each generate screen writes a PDF and then starts a viewer intent of type
        // application/pdf.
        assertEquals("application/pdf", shadowOf(cards).getNextStartedActivity().getType());
        main.registrationForm(null);
        StudentRegistrationsFormGenerate forms = Admin.next(main, StudentRegistrationsFormGenerate.class);
        forms.generateButton(null);
        assertEquals("application/pdf", shadowOf(forms).getNextStartedActivity().getType());
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Earning Reports", "RegistrationForm.pdf").exists());
    }

    /** The height of the card that StudentMain's ID-card screen prints into its PDF. */
    int cardHeight() throws Exception {
        main.studentIDCard(null);
        Admin.next(main, StudentIDCardGenerate.class).generateButton(null);
        // Reads the PDF that the ID-card screen has just written, using iText.
        PdfReader pdf = new PdfReader(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Expense Reports/StudentsCard.pdf");
        // Walks the cross-reference table and returns the height of the first image stream found.
        for (int i = 0; i < pdf.getXrefSize(); i++) {
            PdfObject object = pdf.getPdfObject(i);
            if (object instanceof PRStream && PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE)))
                return ((PRStream) object).getAsNumber(PdfName.HEIGHT).intValue();
        }
        // Zero means the PDF had no image stream.
        return 0;
    }

    /** Two rows (Batch, Mobile) ticked off in Settings are left out of the next ID card. */
    @Test
    public void idCardRowsFromSettings() throws Exception {
        Admin.addStudent(main, "Asha", "+916666", "2010-01-01", 1);
        int allRows = cardHeight();
        Settings settings = Admin.drawer(R.id.nav_settings, Settings.class);
        ListView items = settings.findViewById(R.id.settingsListview);
        // Settings row 4 opens a multi-choice list of card rows. List positions count from 0, so
        // positions 1 and 7 are rows 2 and 8 (Batch and Mobile).
        items.performItemClick(items.getAdapter().getView(4, null, items), 4, 4);
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(rows).populateItems();
        rows.performItemClick(null, 1, 1);
        rows.performItemClick(null, 7, 7);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TuitionClassManagementSystem", 0);
        assertFalse(prefs.getBoolean("id_card_row2", true) || prefs.getBoolean("id_card_row8", true));
        // Leaving out two rows must give a shorter card image than the full card measured before.
        assertTrue(cardHeight() < allRows);
    }

    /**
     * Passes a decoded QR result straight to the scanner; the code text is the id being looked up.
     */
    static void scan(QRScannerSearch scanner, String code) {
        scanner.handleResult(new com.google.zxing.Result(code, null, null, com.google.zxing.BarcodeFormat.QR_CODE));
    }

    /** QR search marks a scanned student present as it opens; with Staff or Student checked it opens the profile. */
    @Test
    public void findByQrCodeAndSetInstallments() {
        Admin.addStudent(main, "Devi", "+917777", "2010-01-01", 1);
        // The staff record also answers to id "1", so the same scan can open a staff profile once
        // Staff is checked.
        com.mivitra.StudentSection.Academy.teacher("Meena", "+918888", "ACTIVE");
        QRScannerSearch scanner = Admin.drawer(R.id.nav_qr_search, QRScannerSearch.class);
        // With neither radio clicked yet, a scan only marks attendance and shows a toast.
        scan(scanner, "1");
        assertEquals("Devi is Present", ShadowToast.getTextOfLatestToast());
        Cursor days = new AttendanceRegisterDbAdapter(RuntimeEnvironment.getApplication()).open().fetchAttendanceDetails("1");
        assertTrue(days.moveToNext());
        assertEquals("Present " + MyFunctions.getDate(), days.getString(days.getColumnIndex("status")) + " " + days.getString(days.getColumnIndex("date")));
        scanner.staffRadio.performClick();
        scan(scanner, "1");
        assertEquals("com.mivitra.staff_manager.StaffProfile", shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        scanner.studentRadio.performClick();
        // An id with no student shows a toast and opens nothing.
        scan(scanner, "999");
        assertEquals("Record Not Fount", ShadowToast.getTextOfLatestToast());
        scan(scanner, "1");
        StudentProfile profile = Admin.next(scanner, StudentProfile.class);

        StudentProfileFragment fragment = (StudentProfileFragment) profile.tabs[0];
        assertEquals("Devi", fragment.nameEditText.getText().toString());
        // Fees type position 1 is saved as "Course Basis", as the stored row shows.
        fragment.feesTypeSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        // Clicking the fees field starts StudentInstallments for a result. The test builds it from
        // that intent, fills its first row and passes its result back to the profile.
        fragment.feesEditText.performClick();
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        StudentInstallments installments = org.robolectric.Robolectric.buildActivity(StudentInstallments.class, open).setup().get();
        android.view.View row = ((android.widget.LinearLayout) installments.findViewById(R.id.add_fees_layout)).getChildAt(0);
        ((TextView) row.findViewById(R.id.dateValueTV)).setText("2030-01-10");
        ((TextView) row.findViewById(R.id.dateET)).setText("2030-01-10");
        ((TextView) row.findViewById(R.id.feesAmountET)).setText("1200");
        installments.saveButton(null);
        shadowOf(profile).receiveResult(open, Activity.RESULT_OK, shadowOf(installments).getResultIntent());
        // The fees field shows the sum of the installments, here the single 1200 as 1200.0.
        assertEquals("1200.0", fragment.feesEditText.getText().toString());
        // The stored end date uses yyyy-MM-dd, while the field shows dd-MM-yyyy; both are set
        // before saving.
        fragment.endDate = "2030-06-30";
        fragment.endDateEditText.setText("30-06-2030");
        fragment.updateData();
        Cursor cursor = students().showStudentDetails("1");
        assertTrue(cursor.moveToNext());
        assertEquals("Course Basis", cursor.getString(cursor.getColumnIndex("student_fees_type")));
        assertTrue(cursor.getString(cursor.getColumnIndex("student_fees_installments")).contains("1200"));
    }
}
