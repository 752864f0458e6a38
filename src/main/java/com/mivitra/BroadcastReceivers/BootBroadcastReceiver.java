/*
 * When the broadcast arrives, this receiver registers a repeating AlarmManager alarm again for
 * every stored expense row. onReceive keeps the context, and getExpenseDetails walks all rows,
 * copying each row's columns into the instance fields. It then calls reSetAlarm, which reads those
 * same fields to build the start calendar and the ExpenseAlarmReceiver intent. reSetAlarm then
 * picks monthly, daily or weekly scheduling by the frequency text. Because the fields are shared
 * per-row state, each row's parsing must finish before reSetAlarm runs for that row.
 */
package com.mivitra.BroadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.mivitra.db.ExpenseCategoryDbAdapter;
import com.mivitra.expenses.ExpenseAlarmReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BootBroadcastReceiver extends BroadcastReceiver {

    /**
     * Filled for the current row in getExpenseDetails and read by reSetAlarm. The "" prefix turns
     * a null column into the text "null" rather than a null reference.
     */
    public String expenseId,expenseName,expenseFrequency,expenseStartDate,expenseRemarks,expenseTime;

    //Date
    public int year = 0;
    /**
     * year, month and day hold the parsed start date. month is 1-based as stored, and reSetAlarm
     * subtracts 1 for Calendar.
     */
    public int month = 0;
    public int day = 0;
    public int cnt = 0;

    //Checkboxes
    public boolean sundayEnabled;
    /**
     * These weekday flags, together with the Sunday flag above, come from the row's expense_week_*
     * columns and decide which days weekdaysCheck schedules.
     */
    public boolean mondayEnabled;
    public boolean tuesdayEnabled;
    public boolean wednesdayEnabled;
    public boolean thursdayEnabled;
    public boolean fridayEnabled;
    public boolean saturdayEnabled;
    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because getExpenseDetails and the scheduling methods take no context
        // parameter.
        this.context = context;
        getExpenseDetails();
    }

    public void getExpenseDetails(){

        ExpenseCategoryDbAdapter db = new ExpenseCategoryDbAdapter(context);

        db.open();

        // Every stored expense is visited, so each row gets its alarm registered again.
        Cursor expenses = db.fetchAllExpenseDetails();

        while (expenses.moveToNext()) {

            // A null column becomes the string "null" here, which is why the start date check
            // below compares against "null".
            expenseId = "" + expenses.getString(expenses.getColumnIndex("expense_id"));
            expenseName = "" + expenses.getString(expenses.getColumnIndex("expense_name"));
            expenseFrequency = "" + expenses.getString(expenses.getColumnIndex("expense_frequency"));
            expenseStartDate = "" + expenses.getString(expenses.getColumnIndex("expense_start_date"));
            expenseRemarks = "" + expenses.getString(expenses.getColumnIndex("expense_remarks"));
            expenseTime = "" + expenses.getString(expenses.getColumnIndex("expense_time"));

            // Any exception in this block, such as a non-numeric expense_id at Integer.parseInt,
            // skips the current row silently and the loop moves on to the next row.
            try {
                // The date needs a '-' and must not be the text "null". Otherwise year, month and
                // day keep the values from the previous row, or 0 for the first row.
                if (expenseStartDate.contains("-") && !expenseStartDate.equals("null")) {


                    // The expected order is year, month, day. For example, a middle part of 3
                    // becomes month 3.
                    String[] date = expenseStartDate.split("-"); // Split the date by '-'

                    // A malformed part stops parsing at that part, and the row is still scheduled
                    // with whatever values the fields hold.
                    try {
                        year = Integer.parseInt(date[0].trim()); // Parse to integer
                        month = Integer.parseInt(date[1].trim()); // Parse to integer
                        day = Integer.parseInt(date[2].trim()); // Parse to integer


                    }catch (Exception e){

                    }


                }

                // Boolean.parseBoolean gives true only for "true", ignoring case. A null or any
                // other text gives false.
                sundayEnabled = Boolean.parseBoolean(expenses.getString(expenses.getColumnIndex("expense_week_sun")));
                mondayEnabled = Boolean.parseBoolean(expenses.getString(expenses.getColumnIndex("expense_week_mon")));
                tuesdayEnabled = Boolean.parseBoolean(expenses.getString(expenses.getColumnIndex("expense_week_tue")));
                wednesdayEnabled = Boolean.parseBoolean(expenses.getString(expenses.getColumnIndex("expense_week_wed")));
                thursdayEnabled = Boolean.parseBoolean(expenses.getString(expenses.getColumnIndex("expense_week_thus")));
                fridayEnabled = Boolean.parseBoolean(expenses.getString(expenses.getColumnIndex("expense_week_fri")));
                saturdayEnabled = Boolean.parseBoolean(expenses.getString(expenses.getColumnIndex("expense_week_sat")));



                // The expense id is used as the request code
                reSetAlarm(Integer.parseInt(expenseId));

            } catch (Exception e) {
            }

        }

        // Closed only after the loop, cursor first, because the cursor belongs to the open adapter.
        expenses.close();
        db.close();

    }


    /**
     * Builds the first trigger time from the parsed date and time, attaches the row's data as
     * extras, and hands off to the scheduler that matches the frequency. The requestCode
     * identifies the PendingIntent for this expense.
     */
    public void reSetAlarm(int requestCode){

        // Drops the expense's earlier alarms first, so a day unticked or a changed frequency
        // leaves none behind.
        cancelAlarms(context, requestCode);

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Calendar months start at 0, so a stored month 3 becomes Calendar.MONTH 2.
        calendar.set(Calendar.MONTH, month-1);
        calendar.set(Calendar.DATE, day);

        //Set Time
        if(expenseTime.length() > 4) {

            // Runs only when the time text is longer than 4 characters. For example, "09:30" gives
            // hour 9, minute 30 and second 0. Shorter text leaves the current time of day in the
            // calendar.
            String[] time = expenseTime.split(":"); // Split the time by ':'

            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0])); // Set the hour
            calendar.set(Calendar.MINUTE, Integer.parseInt(time[1])); // Set the minute
            calendar.set(Calendar.SECOND, 0); // Empty the seconds

        }

        // The extras carry the row's values so the alarm receiver gets them without reading the
        // database. The expense id is sent twice, as EXPENSE_ID and REQUEST_ID.
        Intent myIntent = new Intent(context, ExpenseAlarmReceiver.class);

        myIntent.putExtra("EXPENSE_ID", ""+expenseId);
        myIntent.putExtra("REQUEST_ID", ""+expenseId);
        myIntent.putExtra("EXPENSE_NAME", expenseName);
        myIntent.putExtra("EXPENSE_FREQUENCY", expenseFrequency);
        myIntent.putExtra("EXPENSE_START_DATE", expenseStartDate);
        myIntent.putExtra("EXPENSE_REMARKS", expenseRemarks);
        myIntent.putExtra("EXPENSE_TIME", expenseTime);


        //Set Alarm Here based on the expense frequency
        if(expenseFrequency.equals("Monthly")){
            // Frequencies are compared exactly and case-sensitively. A value other than Monthly,
            // Daily or Weekly schedules nothing.
            atMonth(calendar, requestCode, myIntent);//Set Alarm
        }

        if(expenseFrequency.equals("Daily")){

            daily(calendar, requestCode, myIntent);//Set Alarm
        }

        if(expenseFrequency.equals("Weekly")){

            weekdaysCheck(calendar, requestCode, myIntent);//Set Alarm
        }



    }//End of Set Alarm

    //Method that Repeat the alarm on every same date of every month
    public void atMonth(Calendar calendar, int requestCode, Intent myIntent) {

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The repeat interval is a fixed 30 × INTERVAL_DAY from the first trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 30 * AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    //Method that repeat the alarm on every day
    public void daily(Calendar calendar, int requestCode, Intent myIntent) {

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeats every INTERVAL_DAY from the first trigger time.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    //Method that repeat the alarm based on the checkboxes checked
    public void weekdaysCheck(Calendar calendar, int requestCode, Intent myIntent) {

        // Each enabled day calls weekly with the same calendar object and request code; weekly
        // makes a request code of its own for each day, so every ticked day keeps its alarm. weekly
        // changes that calendar in place, so later days start from the earlier day's adjusted
        // time.
        if (sundayEnabled == true) {
            weekly(calendar, Calendar.SUNDAY,requestCode, myIntent);
        }

        if (mondayEnabled == true) {
            weekly(calendar, Calendar.MONDAY,requestCode, myIntent);
        }

        if (tuesdayEnabled == true) {
            weekly(calendar, Calendar.TUESDAY,requestCode, myIntent);
        }

        if (wednesdayEnabled == true) {
            weekly(calendar, Calendar.WEDNESDAY,requestCode, myIntent);
        }

        if (thursdayEnabled == true) {
            weekly(calendar, Calendar.THURSDAY,requestCode, myIntent);
        }

        if (fridayEnabled == true) {
            weekly(calendar, Calendar.FRIDAY,requestCode, myIntent);
        }

        if (saturdayEnabled == true) {
            weekly(calendar, Calendar.SATURDAY,requestCode, myIntent);
        }

    }

    //Method that repeat the alarm on every specific week day
    public void weekly(Calendar calendar, int days, int requestCode, Intent myIntent) {

        // Setting DAY_OF_WEEK moves within the current week and keeps the time. For example, if
        // today is Wednesday and the target is Monday, the time lands two days back and the check
        // below pushes it to next Monday.
        calendar.set(Calendar.DAY_OF_WEEK, days);
        //if the time you entered already past, it will set for next week
        while (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, weekDayCode(requestCode, days), myIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Repeats every 7 × INTERVAL_DAY from the adjusted first trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 7 * AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    //The request code of an expense's alarm on one week day: negative, so no other day and no
    //monthly or daily alarm (whose code is the expense id) has it
    public static int weekDayCode(int requestCode, int days) {
        return -(requestCode * 8 + days);
    }

    //Method that cancels every alarm of an expense (days 0: the monthly or daily one, then each
    //week day's) and drops its PendingIntent, so that the next one carries the current extras
    public static void cancelAlarms(Context context, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int days = 0; days <= Calendar.SATURDAY; days++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, days == 0 ? requestCode : weekDayCode(requestCode, days),
                    new Intent(context, ExpenseAlarmReceiver.class), 0);
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

}
