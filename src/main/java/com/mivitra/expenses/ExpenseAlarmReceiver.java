/*
 * Fires at an expense category's alert time (scheduled by BootBroadcastReceiver), records the
 * alert (listed by ExpenseCategoryList's Expense Alerts) and shows a notification; tapping it opens
 * EditExpenseCategory for that expense, where the amount paid is booked.
 */
package com.mivitra.expenses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mivitra.db.ExpenseAlertDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

public class ExpenseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The request id arrives as a string and is parsed, so a missing or non-numeric extra
        // throws here. The same id keys the notification and its PendingIntent, so a later alarm
        // with this id replaces the shown notification and, through FLAG_UPDATE_CURRENT, refreshes
        // the tap intent's extras instead of adding another.
        int requestId = Integer.parseInt(intent.getStringExtra("REQUEST_ID"));
        ContentValues alert = new ContentValues();
        alert.put("expense_alert_name", intent.getStringExtra("EXPENSE_NAME"));
        alert.put("expense_alert_remarks", intent.getStringExtra("EXPENSE_REMARKS"));
        alert.put("expense_alert_frequency", intent.getStringExtra("EXPENSE_FREQUENCY"));
        // Date and datetime are taken when the alarm fires, while the time is the scheduled one
        // from the extra; the alerts list shows this date joined with that time.
        alert.put("expense_alert_date", MyFunctions.getDate());
        alert.put("expense_alert_time", intent.getStringExtra("EXPENSE_TIME"));
        alert.put("expense_alert_datetime", MyFunctions.getDateTime());
        ExpenseAlertDbAdapter db = new ExpenseAlertDbAdapter(context);
        db.open();
        db.insertAlertData(alert);
        db.close();

        Intent expense = new Intent(context, EditExpenseCategory.class);
        expense.putExtra("EXPENSE_ID", intent.getStringExtra("EXPENSE_ID"));
        expense.putExtra("EXPENSE_NAME", intent.getStringExtra("EXPENSE_NAME"));
        // A receiver's context has no activity task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        expense.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel whose id already
        // exists does not create a second one, so this runs on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("expense_alerts", "Expense Alerts", NotificationManager.IMPORTANCE_HIGH));
        }
        // With setAutoCancel the notification goes away once it is tapped.
        manager.notify(requestId, new NotificationCompat.Builder(context, "expense_alerts")
                .setSmallIcon(R.drawable.icon_small)
                .setContentTitle(intent.getStringExtra("EXPENSE_NAME"))
                .setContentText(intent.getStringExtra("EXPENSE_FREQUENCY") + " expense due. " + intent.getStringExtra("EXPENSE_REMARKS"))
                .setContentIntent(PendingIntent.getActivity(context, requestId, expense, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }
}
