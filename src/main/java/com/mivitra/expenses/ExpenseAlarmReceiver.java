/*
 * Fires at an expense category's alert time (scheduled by BootBroadcastReceiver) and shows a
 * notification; tapping it opens EditExpenseCategory for that expense, where the amount paid is
 * booked.
 */
package com.mivitra.expenses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mivitra.tuitionclassmanagementsystem.R;

public class ExpenseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int requestId = Integer.parseInt(intent.getStringExtra("REQUEST_ID"));
        Intent expense = new Intent(context, EditExpenseCategory.class);
        expense.putExtra("EXPENSE_ID", intent.getStringExtra("EXPENSE_ID"));
        expense.putExtra("EXPENSE_NAME", intent.getStringExtra("EXPENSE_NAME"));
        expense.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("expense_alerts", "Expense Alerts", NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(requestId, new NotificationCompat.Builder(context, "expense_alerts")
                .setSmallIcon(R.drawable.icon_small)
                .setContentTitle(intent.getStringExtra("EXPENSE_NAME"))
                .setContentText(intent.getStringExtra("EXPENSE_FREQUENCY") + " expense due. " + intent.getStringExtra("EXPENSE_REMARKS"))
                .setContentIntent(PendingIntent.getActivity(context, requestId, expense, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }
}
