/*
 * Exercises the staff screens under Robolectric by starting each screen from the intent the
 * previous one launched. fromDrawer clicks an item in MainMenu's drawer, and start builds and sets
 * up the activity named in an intent. giveBack copies a screen's result into the screen that asked
 * for it. setUp runs AsyncTasks inline, saves a plan that covers today and an academy name, grants
 * the needed permissions and turns on telephony messaging. Each test then checks its outcome
 * through the views and through SQL on the app database.
 */
package com.mivitra.staff_manager;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;
import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so their database writes are already done when a
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The plan starts yesterday and ends a year from now, so today falls inside it. The
        // academy name is expected in the attendance SMS text.
        context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE).edit()
                .putString("user_plan_start_date", LocalDate.now().minusDays(1).toString())
                .putString("user_plan_end_date", LocalDate.now().plusYears(1).toString())
                .putString("user_academy_name", "Star Academy").commit();
        // These grants let the photo, ID card and SMS actions run without a permission prompt.
        // grantingStoragePermissionOpensThePhotoCrop withdraws storage access again to test the
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        // Telephony messaging is declared so that SMS sending reaches the shadow SmsManager, where
        // the tests read the last message.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
    }

    private static void idle() {
        // Advances the main looper by 100 ms, which runs posted work and short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static <T extends Activity> T start(Intent intent) {
        // Starts a screen when the caller has no need for its controller.
        return start(intent, null);
    }

    /**
     * Builds the activity class named by the intent's component and runs setup, so the screen is
     * created, started and resumed. A one-element array, when given, receives the controller for
     * later lifecycle calls. An intent without a component throws NullPointerException, and an
     * unknown class name fails as an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent, ActivityController<?>[] controller) {
        try {
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            if (controller != null) controller[0] = c;
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the next started intent from the queue and fails the test if the screen started
     * nothing.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Clicks an item of MainMenu's drawer and returns the screen it starts. */
    private static <T extends Activity> T fromDrawer(int item) {
        // A new MainMenu is built on each call, and performIdentifierAction fires the drawer's
        // item handler as a tap would.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return start(next(menu));
    }

    /** Hands what callee set as its result to caller, which started it for a result. */
    private static void giveBack(Activity caller, Activity callee) {
        // The callee's own start intent serves as the request. The result code and data are the
        // ones the callee set before finishing.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row's view from the adapter and passes the position as both the position and
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private SQLiteDatabase db() {
        // Opens the database through DatabaseHelper, so the tests see what the screens wrote
        // through it.
        return new DatabaseHelper(context).getWritableDatabase();
    }

    private String query(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when there are no rows. COUNT
            // queries therefore come back as strings such as "0".
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Adds a staff member through Staff → +, with a salary or a share (percentage) of the first batch's fees. */
    private StaffList addStaff(String name, String percentage, Consumer<AddStaffDetail> more) {
        // Fills every field up to the start date, which the date picker sets to 1 January 2024
        // because its months count from 0. A null percentage gives a fixed salary of 12000. Any
        // other value selects spinner position 2 and sets that share through BatchPercentage. The
        // more callback then adds extra steps before the staff member is saved and the result is
        // handed to the list.
        StaffList list = fromDrawer(R.id.nav_staff);
        list.findViewById(R.id.fab).performClick();
        AddStaffDetail add = start(next(list));
        View form = add.getWindow().getDecorView();
        type(form, R.id.nameEditText, name);
        type(form, R.id.guardianNameEditText, "Guardian");
        type(form, R.id.mobileEditText, "+919876543210");
        type(form, R.id.addressEditText, "Pune");
        type(form, R.id.specialisationEditText, "Maths");
        type(form, R.id.qualificationEditText, "B.Sc");
        add.findViewById(R.id.startDateEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        if (percentage == null) {
            // This salary is what AddSalary later pre-fills in paySalaryAndSeeItsHistory.
            type(form, R.id.salaryEditText, "12000");
        } else {
            ((Spinner) add.findViewById(R.id.salaryTypeSP)).setSelection(2);
            idle();
            add.findViewById(R.id.batchPercentageBT).performClick();
            BatchPercentage share = start(next(add));
            type(share.findViewById(R.id.batchPercentageLayout), R.id.batchPercentageET, percentage);
            share.findViewById(R.id.saveButton).performClick();
            giveBack(add, share);
        }
        // Runs the caller's extra steps after the required fields are set and before saving.
        more.accept(add);
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(add.isFinishing());
        // The list reloads only once it gets this result, and the tests then read its rows.
        giveBack(list, add);
        return list;
    }

    private StaffList addStaff(String name) {
        return addStaff(name, null, add -> { });
    }

    private StaffProfile openProfile(StaffList list) {
        // Opens the first staff row, so the tests that use it have a single staff member.
        clickRow(list.findViewById(R.id.staffListview), 0);
        return start(next(list));
    }

    @Test
    public void addStaffWithPhotoAndBatchAccess() throws Exception {
        // The batch is inserted directly so that the access screen has exactly one batch to show.
        db().execSQL("INSERT INTO batch_details (batch_name, batch_status) VALUES ('Maths', 'ACTIVE')");
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        StaffList list = addStaff("Ravi", null, add -> {
            // The photo button starts the crop screen, which is answered with the temporary
            // photo's URI under CROP_IMAGE_EXTRA_URI. Saving must copy that photo to TCMS/Staff
            // Pics under the new staff id.
            add.findViewById(R.id.medicineImageIMB).performClick();
            shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_URI", Uri.fromFile(photo)));
            add.findViewById(R.id.AccountAccess).performClick();
            BatchAccess access = start(next(add));
            ((CheckBox) access.findViewById(R.id.attendanceCB)).setChecked(true);
            access.findViewById(R.id.saveButton).performClick();
            giveBack(add, access);
        });

        ListView rows = list.findViewById(R.id.staffListview);
        assertEquals(1, rows.getAdapter().getCount());
        // The lookup by both name and salary also checks that the salary was stored as the text
        // 12000.
        String id = query("SELECT staff_id FROM staff_profile WHERE staff_name = 'Ravi' AND staff_salary = '12000'");
        // The expected access value reflects the single batch with only its attendance box ticked.
        assertEquals("1=Maths_1_0_0_0_0_0", query("SELECT staff_access FROM staff_profile"));
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics", id + ".jpg").exists());
    }

    @Test
    public void addStaffRefusesMissingNameAndCountryCode() {
        StaffList list = fromDrawer(R.id.nav_staff);
        list.findViewById(R.id.fab).performClick();
        AddStaffDetail add = start(next(list));
        // The first save with an empty form must flag the name field.
        add.findViewById(R.id.saveButton).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.nameEditText)).getError());
        type(add.getWindow().getDecorView(), R.id.nameEditText, "Ravi");
        type(add.getWindow().getDecorView(), R.id.guardianNameEditText, "Guardian");
        // The number has no leading + and country code, so the second save must flag the mobile
        // field and store nothing.
        type(add.getWindow().getDecorView(), R.id.mobileEditText, "9876543210");
        add.findViewById(R.id.saveButton).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.mobileEditText)).getError());
        assertFalse(add.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM staff_profile"));
    }

    @Test
    public void profileEditDeactivateIdCardAndDelete() {
        StaffProfile profile = openProfile(addStaff("Ravi"));
        // tabs[0] is the details page, whose fields the edit action unlocks.
        View page = profile.tabs[0].getView();
        assertEquals("Ravi", ((TextView) page.findViewById(R.id.nameEditText)).getText().toString());

        BarMenu.click(profile, R.id.action_edit_profile);
        type(page, R.id.qualificationEditText, "M.Sc");
        ((Switch) page.findViewById(R.id.activeSwitch)).setChecked(false);
        page.findViewById(R.id.updateBT).performClick();
        // Turning the switch off and updating must store INACTIVE along with the new
        // qualification.
        assertEquals("INACTIVE M.Sc", query("SELECT staff_status || ' ' || staff_qualification FROM staff_profile"));

        BarMenu.click(profile, R.id.action_id_card);
        // The ID card is written as StaffCard.jpg and shared through a chooser.
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics/StaffCard.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, next(profile).getAction());

        BarMenu.click(profile, R.id.action_delete_profile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM staff_profile"));
    }

    @Test
    public void takeAttendanceSendItAndSeeItInTheProfile() {
        StaffList list = addStaff("Ravi");
        StaffAttendance attendance = fromDrawer(R.id.nav_staff_attendance);
        LinearLayout rows = attendance.findViewById(R.id.studentsAttendanceLayout);
        // One attendance row is shown per staff member, and there is only Ravi.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.studentInfoImageView).performClick();
        assertEquals("Ravi", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.staffNameTV)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.presentRB).performClick();
        // A tap on Present must write the register row for today at once.
        assertEquals("Present", query("SELECT status FROM staff_attendance_register WHERE date = '" + MyFunctions.getDate() + "'"));

        BarMenu.click(attendance, R.id.sendSms);
        StaffAttendanceSmsSend send = start(next(attendance));
        LinearLayout smsRows = send.findViewById(R.id.absentSmsLayout);
        ((CheckBox) smsRows.getChildAt(0).findViewById(R.id.sendSmsCB)).setChecked(true);
        send.findViewById(R.id.sendSmsButton).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+919876543210", sms.getDestinationAddress());
        // The absent-SMS screen sends to the stored mobile number, and its text begins with the
        // staff name, the status and the academy name from setUp.
        assertTrue(sms.getText(), sms.getText().startsWith("Staff : Ravi is Present on Star Academy"));

        StaffProfile profile = openProfile(list);
        ((ViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        assertEquals("1", ((TextView) profile.tabs[1].getView().findViewById(R.id.totalPresentTV)).getText().toString());
    }

    @Test
    public void paySalaryAndSeeItsHistory() {
        addStaff("Ravi");
        StaffSalaryList staff = fromDrawer(R.id.nav_salaries);
        clickRow(staff.findViewById(R.id.staffListview), 0);
        ActivityController<?>[] controller = new ActivityController<?>[1];
        // The controller is kept so that the history screen can be paused and resumed after the
        // payment.
        SalaryHistory history = start(next(staff), controller);
        history.findViewById(R.id.paySalaryButton).performClick();
        Intent pay = next(history);
        AddSalary add = start(pay);
        // The amount is pre-filled with the staff salary of 12000.
        assertEquals("12000", ((EditText) add.findViewById(R.id.amountEditText)).getText().toString());
        type(add.getWindow().getDecorView(), R.id.amountEditText, "");
        add.findViewById(R.id.saveButton).performClick();
        assertFalse("an amount is required", add.isFinishing());
        type(add.getWindow().getDecorView(), R.id.amountEditText, "12000");
        type(add.getWindow().getDecorView(), R.id.deductionEditText, "500");
        // An amount of 12000 with a deduction of 500 is expected to show a total paid of 11500.0.
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(add.isFinishing());

        // The test relies on the history screen reading its totals again when it is resumed.
        controller[0].pause().resume();
        idle();
        assertEquals("11500.0", ((TextView) history.findViewById(R.id.totalPaidTV)).getText().toString());
        // Starting the same pay intent again must propose a period that begins tomorrow, right
        // after the paid one.
        AddSalary next = start(pay);
        assertEquals("the next period starts after the paid one", MyFunctions.getTommorowDate(), next.dates[0]);

        clickRow(history.findViewById(R.id.salaryListview), 0);
        // The first option of the row's menu leads to a confirmation, and confirming it removes
        // the only salary row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", query("SELECT COUNT(*) FROM salary_register"));
    }

    @Test
    public void payATeachersShareOfBatchFees() {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO batch_details (batch_name, batch_status) VALUES ('Maths', 'ACTIVE')");
        // Two fees rows are added for batch 1: 1500 with a 500 discount and 1000 with no discount.
        // The net is (1500 − 500) + (1000 − 0) = 2000, and Meena's 10% share is therefore 200.0.
        db.execSQL("INSERT INTO fees_register (batch_id, batch_name, amount, discount, added_datetime) VALUES "
                + "('1', 'Maths', '1500', '500', ?), ('1', 'Maths', '1000', '0', ?)", new Object[]{MyFunctions.getDateTime(), MyFunctions.getDateTime()});
        addStaff("Meena", "10", add -> { });
        StaffSalaryList staff = fromDrawer(R.id.nav_salaries);
        clickRow(staff.findViewById(R.id.staffListview), 0);
        SalaryHistory history = start(next(staff));
        history.findViewById(R.id.paySalaryButton).performClick();
        BatchPercentageCalculation share = start(next(history));
        assertEquals("200.0", share.totalAmountView.getText().toString());
        share.findViewById(R.id.addFeesButton).performClick();
        AddSalary add = start(next(share));
        add.findViewById(R.id.saveButton).performClick();
        // Saving AddSalary unchanged must store the share amount of 200.
        assertEquals("200", query("SELECT amount FROM salary_register WHERE staff_name = 'Meena'"));
        share.findViewById(R.id.dateFromEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moving the start date to 1 January next year excludes both fees rows, so the share falls
        // to 0.0.
        picker.updateDate(LocalDate.now().getYear() + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("no fees from a later date", "0.0", share.totalAmountView.getText().toString());
    }

    @Test
    public void messageStaff() {
        StaffList list = addStaff("Ravi");
        BarMenu.click(list, R.id.sms_menu);
        BroadcastStaffSmsSend send = start(next(list));
        send.findViewById(R.id.sendSmsButton).performClick();
        // Sending with no message must flag the message field.
        assertNotNull("a message is required", ((EditText) send.findViewById(R.id.messageEditText)).getError());
        // The placeholder [STAFF_NAME] is replaced by each recipient's name, so Ravi receives
        // "Meeting at 5, Ravi".
        type(send.getWindow().getDecorView(), R.id.messageEditText, "Meeting at 5, [STAFF_NAME]");
        send.findViewById(R.id.selectionCheckBox).performClick();
        send.findViewById(R.id.sendSmsButton).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("Meeting at 5, Ravi", sms.getText());

        // With broadcast_sms_enable set, the send takes another path, and the expected outcome is
        // the "SMS Balance Low" toast.
        send.preferences.edit().putBoolean("broadcast_sms_enable", true).commit();
        send.findViewById(R.id.sendSmsButton).performClick();
        idle();
        assertEquals("the gateway needs SMS balance", "SMS Balance Low", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batchAccessOfABatchWithAnUnderscoreReopensAsSaved() {
        // The batch name contains an underscore, the same character that separates parts of the
        // saved access value shown in addStaffWithPhotoAndBatchAccess.
        db().execSQL("INSERT INTO batch_details (batch_name, batch_status) VALUES ('Class_10', 'ACTIVE')");
        StaffList list = fromDrawer(R.id.nav_staff);
        list.findViewById(R.id.fab).performClick();
        AddStaffDetail add = start(next(list));
        add.findViewById(R.id.AccountAccess).performClick();
        BatchAccess access = start(next(add));
        ((CheckBox) access.findViewById(R.id.attendanceCB)).setChecked(true);
        access.findViewById(R.id.saveButton).performClick();
        giveBack(add, access);

        // Reopening access must restore attendance as ticked and leave exam unticked, so the saved
        // value has to parse back to the same choices.
        add.findViewById(R.id.AccountAccess).performClick();
        BatchAccess again = start(next(add));
        assertTrue(((CheckBox) again.findViewById(R.id.attendanceCB)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.examCB)).isChecked());
    }

    @Test
    public void staffRowsShowTheirOwnPhotoWhenScrolled() throws Exception {
        addStaff("Ravi");
        StaffList list = addStaff("Meena");
        // Ravi's photo file is written only after both staff exist. His row index is then found by
        // matching the staff id on a row, because the list order is not fixed.
        String raviId = query("SELECT staff_id FROM staff_profile WHERE staff_name = 'Ravi'");
        File dir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics");
        dir.mkdirs();
        Files.write(new File(dir, raviId + ".jpg").toPath(), new byte[]{1, 2, 3});
        ListView rows = list.findViewById(R.id.staffListview);
        View row = rows.getAdapter().getView(0, null, rows);
        int ravi = raviId.equals(((TextView) row.findViewById(R.id.studentIdTV)).getText().toString()) ? 0 : 1;
        // Binds Meena's row first and keeps its placeholder drawable for the comparison below.
        row = rows.getAdapter().getView(1 - ravi, null, rows);
        ImageView photo = row.findViewById(R.id.imageView);
        Drawable placeholder = photo.getDrawable();
        // Passing the same view as convertView rebinds it the way a scrolled list recycles rows.
        rows.getAdapter().getView(ravi, row, rows); // the row scrolls away and comes back as Ravi's
        assertNull("Ravi's photo is not tinted over", photo.getColorFilter());
        rows.getAdapter().getView(1 - ravi, row, rows); // and back as Meena's, who has no photo
        assertSame("Meena's row doesn't keep Ravi's photo", placeholder, photo.getDrawable());
    }

    @Test
    public void grantingStoragePermissionOpensThePhotoCrop() {
        // Storage is denied after addStaff, so the photo button on the profile must ask for it.
        StaffProfile profile = openProfile(addStaff("Ravi"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        BarMenu.click(profile, R.id.action_edit_profile);
        profile.tabs[0].getView().findViewById(R.id.medicineImageIMB).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The permission result is delivered by hand with both permissions granted, as the system
        // would report it.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        boolean cropOpened = false;
        // Every started intent is drained, because others may be queued ahead of the crop screen.
        for (Intent started; (started = shadowOf(profile).getNextStartedActivity()) != null; ) {
            cropOpened |= started.getComponent() != null && CropImageActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("the crop screen opens once storage is granted", cropOpened);
    }
}
