/*
 * Tests fee collection, history, reminders, message settings, course installments and installment
 * presets from the admin's drawer. setUp runs AsyncTasks inline and stores a plan and the academy
 * name "Bright Academy" that the message texts use. It also inserts one ACTIVE batch, Maths. Each
 * test adds students through addStudent and then walks the drawer with drawer, open and click.
 * Results are checked both in the views and with SQL on the shared db handle. The fee screen shows
 * one row per period that is due, and a payment writes rows to fees_register and an entry to
 * income_details.
 */
package com.mivitra.fees;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.Settings.InstallmentsPreset;
import com.mivitra.Settings.Settings;
import com.mivitra.student_management.StudentInstallments;
import com.mivitra.tuitionclassmanagementsystem.InstallmentsPresetList;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.PreferencesCustomSms;
import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Fee screens from the admin's drawer, on students entered through the app's own db adapters. */
@RunWith(RobolectricTestRunner.class)
public class FeesTest {
    /**
     * The application every adapter, preference and package manager here is taken from.
     */
    final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * A writable handle on the app's database, used for direct inserts, updates and checks.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // Background work runs inline, so screens have loaded their data once setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.getSharedPreferences("TuitionClassManagementSystem", 0).edit().putString("user_plan_start_date", day(-1))
                .putString("user_plan_end_date", day(365)).putString("user_academy_name", "Bright Academy").commit();
        db = new DatabaseHelper(app).getWritableDatabase();
        // The Maths batch that every student made by addStudent refers to as batch id "1".
        db.execSQL("INSERT INTO batch_details (batch_name, batch_time, batch_status) VALUES ('Maths', '10:00', 'ACTIVE')");
    }

    /**
     * A date that many days from today in yyyy-MM-dd, the form compared with stored and shown
     * dates.
     */
    public static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** A monthly student of batch 1 (Maths) paying 500 a month since the given day. */
    String addStudent(String name, String mobile, String startDate) {
        ContentValues v = new ContentValues();
        v.put("student_name", name);
        v.put("student_mobile", mobile);
        v.put("student_batch_id", "1");
        v.put("student_batch_name", "Maths");
        v.put("student_fees_type", "Monthly");
        v.put("student_fees", "500");
        v.put("student_class_subject", "10th");
        v.put("student_status", "ACTIVE");
        v.put("student_start_date", startDate);
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(app).open();
        // The row id returned by the insert, turned into a String for use in SQL arguments and
        // updates.
        String id = "" + students.insertStudentData(v);
        students.close();
        return id;
    }

    /** The screen that `from` started, built and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The test fails early if `from` started a different screen than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        // One pass of the main looper lets the new screen finish posting its views.
        ShadowLooper.idleMainLooper();
        return next;
    }

    /**
     * Builds a MainMenu and fires the drawer item. The screen it starts is picked up by open.
     */
    public static MainMenu drawer(int item) {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return menu;
    }

    public static void click(ListView list, int position) {
        // The position is passed as the id too, since the lists here are clicked by position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** MainMenu → Fees → batch → student: the fee screen with one row per month due. */
    AddFees addFees() {
        // The drawer path goes from Fees to the first batch in the list and then the first student
        // shown. Each test holds a single batch, and callers keep the student they mean in that
        // first place.
        SelectFeesBatch batches = open(drawer(R.id.nav_fees), SelectFeesBatch.class);
        click(batches.batchListView, 0);
        FeesStudentList students = open(batches, FeesStudentList.class);
        click(students.listView, 0);
        return open(students, AddFees.class);
    }

    @Test
    public void recordPaymentAndSendReceipt() {
        String id = addStudent("Asha", "9876543210", day(-40));
        AddFees fees = addFees();
        // A monthly start 40 days ago leaves two periods due, each of 500.
        assertEquals(2, fees.feesContainer.getChildCount());
        ((EditText) fees.feesContainer.getChildAt(0).findViewById(R.id.discountET)).setText("100");
        // The first row's discount of 100 lowers the total: 500 + 500 - 100 = 900.0.
        assertEquals("900.0", fees.totalAmountView.getText().toString());

        fees.findViewById(R.id.payFees).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        ((Spinner) pay.findViewById(R.id.paymentModeSpinner)).setSelection(3);
        ((EditText) pay.findViewById(R.id.remarksEditText)).setText("first term");
        pay.findViewById(R.id.payBT).performClick();
        // An app is registered for smsto: to the student's number, so the receipt step has an app
        // to send through.
        Intent smsApp = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:9876543210"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "sms.app";
        info.activityInfo.name = "Sms";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(smsApp, info);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(fees.isFinishing());
        assertEquals("Fees Rs. 900.0 received from Asha(Maths) on date : " + day(0) + ". Thanks and Regards Bright Academy",
                shadowOf(fees).getNextStartedActivity().getStringExtra("sms_body"));
        Cursor rows = db.rawQuery("SELECT fees_from_date, amount, discount, payment_mode, remarks FROM fees_register WHERE student_id=? ORDER BY fees_id", new String[]{id});
        // One fees_register row is written for each period paid, so there are two rows here.
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        // The first row holds that period's 500 with its discount of 100, plus the mode and
        // remarks from the dialog.
        assertEquals(day(-40) + " 500.0 100.0 UPI first term", rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3) + " " + rows.getString(4));
        Cursor income = db.rawQuery("SELECT income_amount, income_category_name FROM income_details", null);
        income.moveToFirst();
        // The whole payment of 900.0 is also booked as one income entry in the FEES category.
        assertEquals("900.0 FEES", income.getString(0) + " " + income.getString(1));
    }

    /** The code blocks a payment with nothing to pay (no amount row) and never removes the last row. */
    @Test
    public void paymentWithoutAmountIsRefused() {
        // A student starting in five days has nothing due, so the fee screen opens with no rows.
        addStudent("Ravi", "9876500000", day(5));
        AddFees fees = addFees();
        assertEquals(0, fees.feesContainer.getChildCount());
        fees.findViewById(R.id.payFees).performClick();
        assertEquals("Please add at least one fees", ShadowToast.getTextOfLatestToast());
        // The refusal shows only a toast; no payment dialog is opened.
        assertEquals(null, ShadowDialog.getLatestDialog());

        fees.findViewById(R.id.addFeesButton).performClick();
        // Removing the only row is refused, so at least one row always stays.
        fees.feesContainer.getChildAt(0).findViewById(R.id.removeImageView).performClick();
        assertEquals("Not Allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, fees.feesContainer.getChildCount());
    }

    @Test
    public void feeHistoryWithReceiptPdf() throws Exception {
        String id = addStudent("Asha", "9876543210", day(-40));
        // One paid month is stored directly: 500 less a discount of 50, so 450 has been paid.
        ContentValues paid = new ContentValues();
        paid.put("student_id", id);
        paid.put("student_name", "Asha");
        paid.put("batch_name", "Maths");
        paid.put("fees_from_date", day(-40));
        paid.put("fees_to_date", day(-11));
        paid.put("fees_amount", "500");
        paid.put("amount", "500");
        paid.put("discount", "50");
        paid.put("payment_mode", "CASH");
        paid.put("added_datetime", day(-30) + " 10:00:00");
        new FeesRegisterDbAdapter(app).open().insertFeesData(paid);
        // the academy's picture heads the receipt
        File academy = new File(Environment.getExternalStorageDirectory(), "TCMS/Academy");
        academy.mkdirs();
        // A 4×4 RGB image is written in PNG form under the name the receipt looks for.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", new File(academy, "academy.jpg"));
        // the signature file is there but is no image: the receipt comes out without it
        java.nio.file.Files.write(new File(academy, "sign.png").toPath(), "not an image".getBytes("US-ASCII"));

        AddFees fees = addFees();
        // With the first month paid, only the second is left due.
        assertEquals(1, fees.feesContainer.getChildCount());
        BarMenu.click(fees, R.id.history);
        FeesHistory history = open(fees, FeesHistory.class);
        // Paid is 500 - 50 = 450.0, and the one month still due leaves 500.0 pending.
        assertEquals("450.0", ((TextView) history.findViewById(R.id.totalPaidTV)).getText().toString());
        assertEquals("500.0", ((TextView) history.findViewById(R.id.totalPendingTV)).getText().toString());
        ListView list = history.findViewById(R.id.feesListview);
        // The history lists two rows.
        assertEquals(2, list.getAdapter().getCount());

        click(list, 0);
        // Item 1 of the row's dialog makes the receipt PDF for that payment and starts a viewer
        // for it.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pdf = shadowOf(history).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        File receipt = new File(Environment.getExternalStorageDirectory(), "TCMS/Reports/Earning Reports/FeeReceipt.pdf");
        assertTrue(receipt.length() > 0);
        BarMenu.click(history, R.id.action_export_pdf);
        // The history export writes FeesHistory.pdf and starts a viewer on that file.
        assertTrue(shadowOf(history).getNextStartedActivity().getData().toString().endsWith("FeesHistory.pdf"));
    }

    @Test
    public void remindersForStudentsWhoAreDue() throws Exception {
        addStudent("Asha", "9876543210", day(-40));
        addStudent("Ravi", "9876500000", day(5));
        FeesReminderList reminders = open(drawer(R.id.nav_fees_reminder), FeesReminderList.class);
        // Only Asha is listed: Ravi's start in five days leaves him with nothing due.
        assertEquals(1, reminders.reminderList.size());
        // Asha owes two months of 500, so the pending amount is 1000.0.
        assertEquals("Asha 2 1000.0", reminders.reminderList.get(0).getStudentName() + " " + reminders.reminderList.get(0).getFeesMonthsCount()
                + " " + reminders.reminderList.get(0).getPendingFees());

        reminders.findViewById(R.id.sendReminderButton).performClick();
        ReminderSmsSend send = open(reminders, ReminderSmsSend.class);
        // The student is ticked so that the send has a recipient.
        send.findViewById(R.id.selectionCheckBox).performClick();
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        // A WhatsApp activity is registered for https links, so the api.whatsapp.com link resolves
        // to an app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, links);
        send.findViewById(R.id.sendSmsButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("https://api.whatsapp.com/send?phone=9876543210&text=Gentle Fee Reminder. A fee of Rs. 1000.0 of 2 month(s) is pending"
                        + " for Asha (Maths). Kindly clear your dues by time. Thanks and Regards Bright Academy",
                URLDecoder.decode(shadowOf(send).getNextStartedActivity().getDataString(), "UTF-8"));
    }

    @Test
    public void messageTextsAndDateFormatFromSettings() {
        addStudent("Asha", "9876543210", day(-40));
        Settings settings = open(drawer(R.id.nav_settings), Settings.class);
        ListView items = settings.findViewById(R.id.settingsListview);
        // The entry three places after the fixed settings entries opens the fee reminder message
        // editor, which shows the default text.
        click(items, settings.fixedItems + 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(PreferencesCustomSms.FeeReminderSms.DEFAULT_SMS, ((EditText) dialog.findViewById(R.id.smsET)).getText().toString());
        ((EditText) dialog.findViewById(R.id.smsET)).setText("Dear [STUDENT_NAME], please pay Rs. [FEES_AMOUNT] for [FEES_MONTHS] month(s).");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settings entry 1 opens the date format choice, and dialog item 1 selects day-month-year.
        click(items, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        AddFees fees = addFees();
        // The expected text reorders the yyyy-MM-dd parts: substring(8) is the day, (5, 7) the
        // month and (0, 4) the year.
        assertEquals(day(-40).substring(8) + "-" + day(-40).substring(5, 7) + "-" + day(-40).substring(0, 4),
                ((TextView) fees.feesContainer.getChildAt(0).findViewById(R.id.dateFromTV)).getText().toString());
        BarMenu.click(fees, R.id.send_message);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The reminder shows two months due, for a total of 1000.0.
        assertEquals("Dear Asha, please pay Rs. 1000.0 for 2 month(s).", shadowOf(fees).getNextStartedActivity().getStringExtra("sms_body"));
    }

    /** The row the add button made: its label, raw from and to dates. */
    static String installmentRow(AddFees fees, int row) {
        // A row's label, its from and to dates, and its amount, joined with spaces.
        android.view.View r = fees.feesContainer.getChildAt(row);
        return ((TextView) r.findViewById(R.id.pendingfeesMessageTV)).getText() + " " + ((TextView) r.findViewById(R.id.dateFromST)).getText()
                + " " + ((TextView) r.findViewById(R.id.dateToST)).getText() + " " + ((EditText) r.findViewById(R.id.feesAmountET)).getText();
    }

    /** A course-basis student with no installment due yet adds them one by one; a paid one is not offered again. */
    @Test
    public void courseInstallmentsAddedOneByOne() {
        String id = addStudent("Meera", "9876511111", day(-5));
        ContentValues course = new ContentValues();
        // The student is turned into a course-basis student with 3000 in two installments.
        course.put("student_fees_type", "Course Basis");
        course.put("student_fees", "3000");
        course.put("student_end_date", day(60));
        // The installments are stored as date=amount pairs joined by "&": 1000 due in 10 days and
        // 2000 in 40 days.
        course.put("student_fees_installments", day(10) + "=1000&" + day(40) + "=2000");
        db.update("student_profile", course, "student_id=?", new String[]{id});

        AddFees fees = addFees();
        // No installment is due yet, so the screen opens empty.
        assertEquals(0, fees.feesContainer.getChildCount());
        fees.findViewById(R.id.addFeesButton).performClick();
        fees.findViewById(R.id.addFeesButton).performClick();
        // The first installment runs from the student's start date to its own due date.
        assertEquals("Installment No. 1 " + day(-5) + " " + day(10) + " 1000.0", installmentRow(fees, 0));
        // The second installment starts the day after the first ends, day(11), and runs to its due
        // date, day(40).
        assertEquals("Installment No. 2 " + day(11) + " " + day(40) + " 2000.0", installmentRow(fees, 1));

        // The second row is removed, so only installment 1 is paid.
        fees.feesContainer.getChildAt(1).findViewById(R.id.removeImageView).performClick();
        fees.findViewById(R.id.payFees).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.payBT).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fees.isFinishing());

        AddFees again = addFees();
        again.findViewById(R.id.addFeesButton).performClick();
        assertEquals(1, again.feesContainer.getChildCount());
        // The paid installment is not offered again, so the first row added is installment 2 with
        // the same dates.
        assertEquals("Installment No. 2 " + day(11) + " " + day(40) + " 2000.0", installmentRow(again, 0));
    }

    @Test
    public void installmentPresetsAddEditAndApply() {
        Settings settings = open(drawer(R.id.nav_settings), Settings.class);
        // Settings entry 0 opens the installment preset list.
        click(settings.findViewById(R.id.settingsListview), 0);
        InstallmentsPresetList presets = open(settings, InstallmentsPresetList.class);
        presets.findViewById(R.id.fab).performClick();
        InstallmentsPreset preset = open(presets, InstallmentsPreset.class);
        preset.presetNameEditText.setText("Two parts");
        ((EditText) preset.feesContainer.getChildAt(0).findViewById(R.id.daysET)).setText("0");
        preset.findViewById(R.id.saveButton).performClick();
        assertEquals("Please Enter Amount", ((EditText) preset.feesContainer.getChildAt(0).findViewById(R.id.feesAmountET)).getError());
        assertFalse(preset.isFinishing());
        ((EditText) preset.feesContainer.getChildAt(0).findViewById(R.id.feesAmountET)).setText("3000");
        preset.findViewById(R.id.addFeesBT).performClick();
        ((EditText) preset.feesContainer.getChildAt(1).findViewById(R.id.feesAmountET)).setText("2000");
        ((EditText) preset.feesContainer.getChildAt(1).findViewById(R.id.daysET)).setText("30");
        preset.findViewById(R.id.saveButton).performClick();
        assertTrue(preset.isFinishing());

        // The result is delivered through the list's own requestCode, so the list reloads and
        // shows the new preset.
        presets.onActivityResult(presets.requestCode, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        click(presets.categoryListView, 0);
        // Item 0 of the row's dialog opens the preset for editing, with its total of 3000 + 2000 =
        // 5000.0.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        InstallmentsPreset edit = open(presets, InstallmentsPreset.class);
        assertEquals("5000.0", edit.totalAmountView.getText().toString());
        ((EditText) edit.feesContainer.getChildAt(1).findViewById(R.id.feesAmountET)).setText("2500");
        edit.findViewById(R.id.saveButton).performClick();
        Cursor saved = db.rawQuery("SELECT installment_preset_name, installments FROM installment_preset", null);
        // Saving the edit leaves one stored preset; the change does not add a second row.
        assertEquals(1, saved.getCount());

        // A schedule screen is opened with no installments and a fixed start date, so that a
        // preset can be applied to it.
        Intent schedule = new Intent(app, StudentInstallments.class).putExtra("INSTALLMENTS", "").putExtra("START_DATE", "2026-01-01");
        StudentInstallments installments = Robolectric.buildActivity(StudentInstallments.class, schedule).setup().get();
        BarMenu.click(installments, R.id.preset_installments);
        Intent pick = shadowOf(installments).getNextStartedActivity();
        InstallmentsPresetList picker = Robolectric.buildActivity(InstallmentsPresetList.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        click(picker.categoryListView, 0);
        // Item 2 of the picker row's dialog chooses the preset, and the picker's result intent
        // carries it back.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        shadowOf(installments).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The applied preset gives 3000 + 2500 = 5500.0.
        assertEquals("5500.0", ((TextView) installments.findViewById(R.id.totalAmountTV)).getText().toString());
    }
}
