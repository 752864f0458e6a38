/*
 * Serves as the base for activities that require an active subscription. onCreate loads the shared
 * preferences, and each onResume checks today against the stored plan start and end dates; when
 * the check fails, it shows a dialog that can't be cancelled and whose button finishes the
 * activity.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseActivity extends AppCompatActivity {

    public SharedPreferences preferences;

    /**
     * Both comparisons are strict and the parsed dates fall at midnight, so any moment after
     * midnight on the start date counts as active, while any moment on the end date itself is not
     * before endDate and returns false.
     */
    public boolean checkSubscription() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date startDate = null;
        Date endDate = null;
        try {
            // A missing key gives a default that lenient parsing turns into a date far in the
            // past, so the check fails.
            startDate = sdf.parse(preferences.getString("user_plan_start_date", "0000-00-00"));
            endDate = sdf.parse(preferences.getString("user_plan_end_date", "0000-00-00"));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure leaves a date null and falls through to false.
        if (startDate != null && endDate != null) {
            if (d.after(startDate) && d.before(endDate)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded here because onResume reads them through checkSubscription
        // right after.
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //CHECK EXPIRY
        if (!checkSubscription()) {
           subscriptionAlert();
        }
    }

    public void subscriptionAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Subscription Expired");
        builder.setMessage("Please check your account details and upgrade the subscription.");
        builder.setNegativeButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish() closes only the current activity, so the user lands on whatever screen
                // is below it.
                finish();
            }
        });
        builder.create().show();
    }
}
