/*
 * Tests expense categories from the list screen through saving, reports, PDF export, alarms,
 * notifications and rescheduling after a boot. addExpense fills in the add screen and passes its
 * result back to the list. shown and clickRow read and press rows, and alarmDays reduces the
 * scheduled alarms to sorted week days. The tests show frequency spinner index 0 giving a 30-day
 * alarm, 1 a daily one and 2 a weekly one per ticked day. Alarms are read and fired through
 * ShadowAlarmManager, and a reboot is imitated by cancelling the alarms and then broadcasting
 * ACTION_BOOT_COMPLETED.
 */
package com.mivitra.expenses;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static com.mivitra.expenses.AdminScreens.idle;
import static com.mivitra.expenses.AdminScreens.open;
import static com.mivitra.expenses.AdminScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    /**
     * The expense category list, reached through its drawer item with a valid plan stored.
     */
    static ExpenseCategoryList expenses() {
        return open(R.id.nav_add_expense, ExpenseCategoryList.class);
    }

    /** Adds an expense through the list's add button; the list gets the result. */
    static EditExpenseCategory addExpense(ExpenseCategoryList list, String name, int frequency, String time, String amount, int... weekDays) {
        list.findViewById(R.id.fab).performClick();
        // The started intent is kept so that the same request can be answered with receiveResult
        // below.
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The screen is built with AsyncTasks running inline, so it is ready to be filled in.
        EditExpenseCategory screen = start(intent, EditExpenseCategory.class);
        ((EditText) screen.findViewById(R.id.expenseNameET)).setText(name);
        ((Spinner) screen.findViewById(R.id.frequencySpinner)).setSelection(frequency);
        ((EditText) screen.findViewById(R.id.timeET)).setText(time);
        ((EditText) screen.findViewById(R.id.expenseAmountET)).setText(amount);
        // weekDays are the view ids of the day checkboxes to tick, such as R.id.mondayCB; each one
        // is clicked once.
        for (int day : weekDays) {
            screen.findViewById(day).performClick();
        }
        screen.findViewById(R.id.saveButton).performClick();
        // idle() lets the save's background work and its alarm setup finish before the result is
        // read.
        idle();
        // The list gets whatever result code and intent the screen set. It receives them even when
        // the save was refused, and the screen is returned so that callers can check it.
        shadowOf(list).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** The text of each row of the list, in order. */
    static String shown(ExpenseCategoryList list, int textId) {
        // The rows are taken from the adapter rather than from the laid-out children, so rows that
        // are off screen count too.
        ListView rows = list.findViewById(R.id.categoryListview);
        StringBuilder text = new StringBuilder();
        // Each row's text is followed by "|": two rows give "Hall Rent|Electricity|", and an empty
        // list gives "".
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row each time, so no row view is
            // reused.
            text.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(textId)).getText()).append("|");
        }
        return text.toString();
    }

    static void clickRow(ExpenseCategoryList list, int row) {
        ListView rows = list.findViewById(R.id.categoryListview);
        // A real row view and its position are passed, so the list's item-click listener sees the
        // same arguments it would get from a tap; the id passed is 0.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
    }

    /** Expenses added through the list are listed; one is paid through its row and reported once, one is deleted with its alarm. */
    @Test
    public void categoriesListedPaidAndDeleted() {
        ExpenseCategoryList list = expenses();
        // Hall Rent is set up monthly and Electricity daily, both with an empty amount. The report
        // later holds only the payment entered on edit, so an empty amount books no expense entry.
        addExpense(list, "Hall Rent", 0, "09:00", "");
        addExpense(list, "Electricity", 1, "09:30", "");
        assertEquals("Hall Rent|Electricity|", shown(list, R.id.expenseNameTextView));

        clickRow(list, 0);
        // The row's first menu item opens the edit screen for that category.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        EditExpenseCategory hallRent = start(edit, EditExpenseCategory.class);
        assertEquals("Hall Rent", ((EditText) hallRent.findViewById(R.id.expenseNameET)).getText().toString());
        ((EditText) hallRent.findViewById(R.id.expenseAmountET)).setText("12000");
        hallRent.findViewById(R.id.saveButton).performClick();
        idle();
        shadowOf(list).receiveResult(edit, shadowOf(hallRent).getResultCode(), shadowOf(hallRent).getResultIntent());
        // Saving an edit keeps the category list as it was: it neither adds a row nor reorders
        // them.
        assertEquals("Hall Rent|Electricity|", shown(list, R.id.expenseNameTextView));
        ExpenseReport report = open(R.id.nav_expenses, ExpenseReport.class);
        assertEquals(1, ((ListView) report.findViewById(R.id.expenseListview)).getAdapter().getCount());
        assertEquals("12000.0", ((TextView) report.findViewById(R.id.totalAmountTV)).getText().toString());

        // deleting Electricity cancels its daily alarm; Hall Rent's monthly one stays
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Each category has one alarm: Hall Rent's 30-day one and Electricity's daily one.
        assertEquals(2, alarms.getScheduledAlarms().size());
        clickRow(list, 1);
        // The row's second menu item is delete, which asks for confirmation before it acts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Hall Rent|", shown(list, R.id.expenseNameTextView));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm that remains repeats every 30 days, which is Hall Rent's monthly alarm.
        assertEquals(30 * AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);
    }

    /** An expense entered through the app shows in the report over its period, with its total and PDF. */
    @Test
    public void expenseShowsInReportAndPdf() {
        // An amount given when the category is created is booked straight away, and the screen
        // finishes.
        assertTrue(addExpense(expenses(), "Rent", 0, "09:30", "1500").isFinishing());

        ExpenseReport report = open(R.id.nav_expenses, ExpenseReport.class);
        ListView list = report.findViewById(R.id.expenseListview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1500.0", ((TextView) report.findViewById(R.id.totalAmountTV)).getText().toString());
        // The category filter lists Rent at index 1, after the entry at index 0.
        assertEquals("Rent", ((Spinner) report.findViewById(R.id.expenseCategorySpinner)).getAdapter().getItem(1));

        // The report's export menu item is triggered; it writes the PDF and starts a viewer for
        // it.
        BarMenu.click(report, R.id.action_export_pdf);
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The export is checked by its file under external storage being non-empty.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "TCMS/Reports/Expense Reports/Expense.pdf").length() > 0);

        // a period starting tomorrow holds no expense
        report.findViewById(R.id.dateFromET).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        from.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the period starting tomorrow, today's expense falls outside it, so the list is
        // empty and the total drops to 0.0.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0.0", ((TextView) report.findViewById(R.id.totalAmountTV)).getText().toString());
    }

    /** An expense without a name is refused and nothing is saved. */
    @Test
    public void expenseWithoutNameRefused() {
        // The name and the time are both left empty; the refusal being checked is the one for the
        // name.
        EditExpenseCategory screen = addExpense(expenses(), "", 0, "", "100");
        assertEquals("Please Enter Expense Name", ((EditText) screen.findViewById(R.id.expenseNameET)).getError().toString());
        // The refused save must leave the screen open.
        assertTrue(!screen.isFinishing());
    }

    /** A daily expense alert is set for its time, shows a notification when it fires and is listed until removed, and is set again after a reboot. */
    @Test
    public void alertFiresAtItsTimeAndAfterReboot() {
        ExpenseCategoryList list = expenses();
        addExpense(list, "Electricity", 1, "09:30", "");
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Electricity is the only category, so the next scheduled alarm is its daily one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        // Both times are compared in whole seconds, because at keeps the current milliseconds
        // while the alarm is set on the second: 09:30:00.437 and 09:30:00.000 compare equal.
        assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Firing sends the alarm's PendingIntent, and idle() lets the receiver post its
        // notification.
        alarms.fireAlarm(alarm);
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Electricity", shadowOf(notification).getContentTitle().toString());

        // the notification opens the expense, where the amount paid is booked
        Intent pay = shadowOf(notification.contentIntent).getSavedIntent();
        EditExpenseCategory screen = start(pay, EditExpenseCategory.class);
        assertEquals("Electricity", ((EditText) screen.findViewById(R.id.expenseNameET)).getText().toString());

        // the alert is listed among the expense alerts until it is removed
        BarMenu.click(list, R.id.action_alerts);
        ExpenseCategoryList alerts = start(shadowOf(list).getNextStartedActivity(), ExpenseCategoryList.class);
        assertEquals("Electricity|", shown(alerts, R.id.alertNameTextView));
        clickRow(alerts, 0);
        // Clicking an alert row asks for confirmation, and the positive button removes the alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", shown(alerts, R.id.alertNameTextView));

        // a reboot drops the alarms
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // Once its one alarm is cancelled, the shadow has nothing left scheduled, which is the
        // state the device is in after a restart.
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot broadcast alone must set the alarm again for 09:30.
        assertEquals(at.getTimeInMillis() / 1000, alarms.getNextScheduledAlarm().triggerAtTime / 1000);
    }

    /** The week days that the expense alarms fall on, each repeating weekly. */
    static List<Integer> alarmDays(ShadowAlarmManager alarms) {
        List<Integer> days = new ArrayList<>();
        Calendar at = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Every alarm counted here must repeat every seven days; an alarm of any other kind
            // fails the test.
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
            at.setTimeInMillis(alarm.triggerAtTime);
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        // The days are sorted, so the result does not depend on the order the alarms were set in.
        // MONDAY (2) and THURSDAY (5) give [2, 5].
        Collections.sort(days);
        return days;
    }

    /** A weekly expense with Monday and Thursday ticked has an alarm on each day, after saving and after a reboot. */
    @Test
    public void weeklyAlertOnEachTickedDay() {
        // Frequency index 2 is weekly, and Monday and Thursday are ticked for 18:00.
        addExpense(expenses(), "Cleaning", 2, "18:00", "", R.id.mondayCB, R.id.thursdayCB);
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.THURSDAY), alarmDays(alarms));

        // a reboot drops the alarms
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            manager.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // After the boot broadcast, there is again one weekly alarm on each ticked day.
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.THURSDAY), alarmDays(alarms));
    }

    /** A weekly expense that started weeks ago gets its alarm on the coming ticked day, not one already past (which would fire at once). */
    @Test
    public void weeklyAlertStartedWeeksAgoIsSetAhead() {
        // The time is taken before the expense is saved, as the lower bound for the trigger
        // checked below.
        long now = Calendar.getInstance().getTimeInMillis();
        ExpenseCategoryList list = expenses();
        list.findViewById(R.id.fab).performClick();
        EditExpenseCategory screen = start(shadowOf(list).getNextStartedActivity(), EditExpenseCategory.class);
        ((EditText) screen.findViewById(R.id.expenseNameET)).setText("Cleaning");
        ((Spinner) screen.findViewById(R.id.frequencySpinner)).setSelection(2);
        ((EditText) screen.findViewById(R.id.timeET)).setText("18:00");
        screen.findViewById(R.id.mondayCB).performClick();
        // The start date is set to 21 days ago through the picker, three weeks before today.
        screen.findViewById(R.id.startDateET).performClick();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -21);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.saveButton).performClick();
        idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Only the Monday alarm exists, since only Monday is ticked.
        assertEquals(Arrays.asList(Calendar.MONDAY), alarmDays(alarms));
        long trigger = alarms.getScheduledAlarms().get(0).triggerAtTime;
        // The trigger must fall within the next seven days. For example, on a Wednesday the next
        // Monday at 18:00 is five days ahead, and no Monday from the past three weeks is used.
        assertTrue(trigger >= now && trigger <= now + 7 * AlarmManager.INTERVAL_DAY);
    }
}
