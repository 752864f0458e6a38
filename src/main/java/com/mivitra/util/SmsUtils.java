/*
 * Sends SMS directly from the device's own SIM through SmsManager, choosing a subscription on
 * dual-SIM phones from a stored slot preference. The constructor needs SEND_SMS and
 * READ_PHONE_STATE granted to build the sent and delivered PendingIntents and register their
 * receivers. Without them it shows a dialog that opens SMSHelp and leaves the intents null.
 * sendDirectSMS then attaches those intents to each message it sends, single or multipart.
 */
package com.mivitra.util;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mivitra.tuitionclassmanagementsystem.PreferencesConstants.SessionManager;
import com.mivitra.tuitionclassmanagementsystem.SMSHelp;

import java.util.ArrayList;
import java.util.List;

public class SmsUtils {

    public SharedPreferences prefs;
    public Context context;
    public PendingIntent sentIntent;
    public PendingIntent deliveredIntent;

    /**
     * Hold one copy of the sent or delivered intent per message segment; they are never cleared,
     * so repeated sendDirectSMS calls on one instance keep adding, e.g. a 2-part then a 3-part
     * message leaves 5 entries.
     */
    public ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
    public ArrayList<PendingIntent> deliveredIntents = new ArrayList<PendingIntent>();

    /**
     * Static, so the receivers are registered once per process no matter how many instances are
     * created.
     */
    private static boolean receiversRegistered = false;

    public SmsUtils(Context cntx) {
        this.context = cntx;
        prefs = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            // Request code 0 is shared by both intents; the distinct actions keep them separate
            // PendingIntents.
            sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                    "SMS_SENT"), 0);

            deliveredIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("SMS_DELIVERED"), 0);

            //---when the SMS has been sent---
            BroadcastReceiver br_sms_sent = new BroadcastReceiver() {
                public void onReceive(Context _context, Intent _intent) {
                    // The result code is read but not stored, so sent and delivered outcomes have
                    // no visible effect.
                    getResultCode();
                }
            };

            //---when the SMS has been delivered---
            BroadcastReceiver br_sms_delivered = new BroadcastReceiver() {
                public void onReceive(Context _context, Intent _intent) {
                    getResultCode();
                }
            };
            // The class lock makes the check-and-set of the static flag atomic across threads;
            // later instances build receivers that are never registered.
            synchronized (SmsUtils.class) {
                if (!receiversRegistered) {
                    // Registering on the application context ties the receivers to the application
                    // rather than to the passed-in context.
                    Context appContext = context.getApplicationContext();
                    appContext.registerReceiver(br_sms_sent, new IntentFilter("SMS_SENT"));
                    appContext.registerReceiver(br_sms_delivered,
                            new IntentFilter("SMS_DELIVERED"));
                    receiversRegistered = true;
                }
            }
        } else {
            // On API levels below M nothing is shown and the intents stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context);
                // Not cancelable, so the only way out is OK, which starts SMSHelp.
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle("SMS Permission Necessary");
                alertBuilder.setMessage("TCMS need sms permission to send message. Please follow some steps");

                alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent otpViewIntent = new Intent(context, SMSHelp.class);
                        context.startActivity(otpViewIntent);

                    }
                });

                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        }
    }

    /**
     * Same two-permission test the constructor uses; true only when both are granted.
     */
    public boolean checkPermission(){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }
    }

    public void sendDirectSMS(String phone_number, String msg){

        SmsManager smsm = SmsManager.getDefault();
        // Segment count decides between single and multipart sending below.
        ArrayList<String> parts = smsm.divideMessage(msg);
        for(int i=0; i<parts.size(); i++){
            sentIntents.add(i,sentIntent);
            deliveredIntents.add(i,deliveredIntent);
        }

        // Subscription lookup needs API 22 and READ_PHONE_STATE; otherwise the default SmsManager
        // sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            Log.i("DualSim", subscriptionManager.getActiveSubscriptionInfoCount() + " SIM "+prefs.getInt("dual_sim_selection", SessionManager.DEAFULT_SIM));
            // With one or no active subscription the default manager is used.
            if (subscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                SubscriptionInfo simInfo0 = subscriptionInfoList.get(0);
                SubscriptionInfo simInfo1 = subscriptionInfoList.get(1);

                SubscriptionInfo simInfoSelected = null;

                // Only the first two active subscriptions are considered: the first wins if its
                // slot index equals the stored dual_sim_selection, otherwise the second is used
                // even if its slot does not match, e.g. stored 1 with slots 0 and 1 picks the
                // second.
                if (simInfo0.getSimSlotIndex() == prefs.getInt("dual_sim_selection", SessionManager.DEAFULT_SIM)){
                    simInfoSelected = simInfo0;
                }else{
                    simInfoSelected = simInfo1;
                }

                // Multipart sending takes the per-segment intent lists; a single segment sends msg
                // unchanged with the single intents.
                if (parts.size() >1) {
                    SmsManager.getSmsManagerForSubscriptionId(simInfoSelected.getSubscriptionId()).sendMultipartTextMessage(phone_number, null, parts, sentIntents, deliveredIntents);
                } else {
                    SmsManager.getSmsManagerForSubscriptionId(simInfoSelected.getSubscriptionId()).sendTextMessage(phone_number, null, msg, sentIntent, deliveredIntent);
                }
            }else{
                if (parts.size() >1) {
                    SmsManager.getDefault().sendMultipartTextMessage(phone_number, null, parts, sentIntents, deliveredIntents);
                } else {
                    SmsManager.getDefault().sendTextMessage(phone_number, null, msg, sentIntent, deliveredIntent);
                }
            }
        }else{
            if (parts.size() >1) {
                SmsManager.getDefault().sendMultipartTextMessage(phone_number, null, parts, sentIntents, deliveredIntents);
            } else {
                SmsManager.getDefault().sendTextMessage(phone_number, null, msg, sentIntent, deliveredIntent);
            }
        }
    }

}
