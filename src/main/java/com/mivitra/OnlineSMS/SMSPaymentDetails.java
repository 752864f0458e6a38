/*
 * Shows the result of an SMS plan payment passed in through intent extras and records the
 * transaction on the portal. onCreate reads the plan and payment values, fills the views from them
 * and from stored user data, then starts InsertOrder. InsertOrder posts an insert_sms_transaction
 * form, and on a JSON reply whose "response" is true it shows the server date and overwrites the
 * stored account fields from each "data" entry. A failed insert is retried up to two more times
 * before an alert appears. The share menu captures the window as a PNG named by the transaction ID
 * and shares it through a FileProvider URI.
 */
package com.mivitra.OnlineSMS;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSPaymentDetails extends AppCompatActivity {

    /**
     * Built once in onCreate, shown by each InsertOrder constructor, and dismissed on failure or
     * after a reply is parsed.
     */
    private ProgressDialog mProgress;
    SharedPreferences preferences;

    /**
     * Plan values come from the launching intent and are sent unchanged in the insert form.
     */
    String planId;
    String planName;
    String planTime;
    String planAmount;
    String planDiscount;
    String planFinalAmount;
    String couponCode;

    /**
     * Payment values also come from the intent. transactionId additionally names the screenshot
     * file.
     */
    String orderId;
    String paymentStatus;
    private String cancelReason;
    String message;
    String transactionId;
    String paymentId;
    String senderId;
    private String requestAction;

    private TextView messageTextView;
    private TextView academyTextView;
    private TextView nameTextView;
    private TextView transactionIdTextView;
    private TextView transactionStatusTextView;
    private TextView orderIdTextView;
    private TextView planNameTextView;
    private TextView planAmountTextView;
    TextView transactionDateTextView;
    private TextView emailTextView;
    private TextView mobileTextView;

    /**
     * Counts retries of InsertOrder. With the check against 2, the insert is attempted at most
     * three times.
     */
    int retryCount = 0;

    private File screenshotFile;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            planId = extras.getString("PLAN_ID");
            planName = extras.getString("PLAN_NAME");
            planTime = extras.getString("PLAN_TIME");
            planAmount = extras.getString("PLAN_AMOUNT");
            planDiscount = extras.getString("PLAN_DISCOUNT");
            planFinalAmount = extras.getString("PLAN_FINAL_AMOUNT");
            couponCode = extras.getString("COUPON_CODE");
            orderId = extras.getString("ORDER_ID");
            paymentStatus = extras.getString("PAYMENT_STATUS");
            cancelReason = extras.getString("CANCEL_REASON");
            message = extras.getString("MESSAGE");
            transactionId = extras.getString("TRANSACTION_ID");
            paymentId = extras.getString("PAYMENT_ID");
            senderId = extras.getString("SENDER_ID");
            requestAction = extras.getString("REQUEST_ACTION");
        }

        mProgress = new ProgressDialog(SMSPaymentDetails.this);
        String loading_info = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_info);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        academyTextView = (TextView) findViewById(R.id.academyTextView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        transactionIdTextView = (TextView) findViewById(R.id.transactionIdTextView);
        transactionStatusTextView = (TextView) findViewById(R.id.transactionStatusTextView);
        planNameTextView = (TextView) findViewById(R.id.planNameTextView);
        planAmountTextView = (TextView) findViewById(R.id.planAmountTextView);
        orderIdTextView = (TextView) findViewById(R.id.orderIDTextView);
        transactionDateTextView = (TextView) findViewById(R.id.transactionDateTextView);
        emailTextView = (TextView) findViewById(R.id.emailTextView);
        mobileTextView = (TextView) findViewById(R.id.mobileTextView);

        // Only a PENDING status changes the heading. Other statuses keep the layout's text.
        if (paymentStatus.equals("PENDING")) {
            messageTextView.setText("Payment Pending");
        }

        academyTextView.setText(preferences.getString("user_academy_name", ""));
        nameTextView.setText(preferences.getString("user_name", ""));
        emailTextView.setText(preferences.getString("use_mail", ""));
        mobileTextView.setText(preferences.getString("user_mobile", ""));
        planNameTextView.setText(planName);
        planAmountTextView.setText(planFinalAmount);
        transactionIdTextView.setText(transactionId);
        transactionStatusTextView.setText(paymentStatus);
        orderIdTextView.setText(orderId);
        new InsertOrder().execute();

    }

    /**
     * CLEAR_TOP removes the screens above an existing main menu, so going back does not return to
     * this payment screen.
     */
    public void okButton(View view) {
        Intent intent = new Intent(SMSPaymentDetails.this, MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // initiate the menu
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // saveBitmap sets screenshotFile to null when the write fails, so sharing only happens
        // when a file was written.
        if (item.getItemId() == R.id.share) {

            saveBitmap(takeScreenshot());
            if (screenshotFile != null) {
                shareIt();
            }


            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the transaction to the portal and refreshes the stored account data from the reply.
     */
    public class InsertOrder extends AsyncTask<Void, Void, JSONObject> {

        /**
         * The constructor runs on the creating thread. Here that is the UI thread, both in
         * onCreate and in the retry runnable, so each attempt shows the dialog again.
         */
        public InsertOrder() {
            mProgress.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            String charset = "UTF-8";

            String requestURL = "https://sms-portal.example/API/TCMS_NEW/tcms_plans.php";

            String lines = "";

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                // All plan, payment and user fields are sent. ip_address is always sent empty.
                multipart.addFormField("action", "insert_sms_transaction");
                multipart.addFormField("academy_name", preferences.getString("user_academy_name", ""));
                multipart.addFormField("user_name", preferences.getString("user_name", ""));
                multipart.addFormField("user_mobile", preferences.getString("user_mobile", ""));
                multipart.addFormField("user_email", preferences.getString("use_mail", ""));
                multipart.addFormField("plan_id", planId);
                multipart.addFormField("plan_name", planName);
                multipart.addFormField("plan_time", planTime);
                multipart.addFormField("plan_amount", planAmount);
                multipart.addFormField("plan_discount", planDiscount);
                multipart.addFormField("plan_final_amount", planFinalAmount);
                multipart.addFormField("coupon_code", couponCode);
                multipart.addFormField("ip_address", "");
                multipart.addFormField("transaction_id", transactionId);
                multipart.addFormField("sender_id", senderId);
                multipart.addFormField("payment_id", paymentId);
                multipart.addFormField("order_id", orderId);
                multipart.addFormField("transaction_status", paymentStatus);
                multipart.addFormField("transaction_message", message);
                multipart.addFormField("close", "close");

                // The reply comes back as lines, and only the last one is parsed as JSON.
                List<String> serarrayresponse = multipart.finish();

                Log.v("rht", "SERVER REPLIED:");

                // Each pass overwrites lines and logs the line, so every line is logged but only
                // the last is kept.
                for (String line : serarrayresponse) {
                    lines = line;
                    Log.v("rht", "Line : " + line);
                }
                return new JSONObject(lines);
            } catch (final Exception ex) {
                // On the UI thread the dialog is dismissed, then the task either retries or gives
                // up. Example: the first failure moves retryCount from 0 to 1 and the second from
                // 1 to 2, both starting a new task. The third failure shows the alert and a toast.
                runOnUiThread(new Runnable() {
                    public void run() {

                        mProgress.dismiss();

                        // Retry the insert up to two more times before giving up
                        if (retryCount < 2) {
                            retryCount++;
                            new InsertOrder().execute();
                        } else {
                            orrderInsertFailed();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            // A null result makes onPostExecute skip everything, and the failure path has already
            // dismissed the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(final JSONObject response) {
            if (response != null) {

                /********Check And Parse Response*****************/
                try {

                    // True means the insert was accepted. False leaves the screen unchanged apart
                    // from dismissing the dialog.
                    boolean servererror = response.getBoolean("response");
                    String servermessage = response.getString("message");

                    if (servererror) {
                        transactionDateTextView.setText(MyFunctions.formatDateApp(response.getString("date"),getApplicationContext()));
                        // Every entry writes the same keys, so with several entries the last one
                        // wins.
                        JSONArray dataArray1 = response.optJSONArray("data");
                        int dataArraysize = dataArray1.length();
                        for (int k = 0; k < dataArraysize; k++) {
                            JSONObject dataObject = dataArray1.getJSONObject(k);

                            SharedPreferences.Editor editor = preferences.edit();
                            // Marks the account session as active along with the refreshed values.
                            editor.putBoolean("my_account_session", true);
                            editor.putString("user_name", dataObject.optString("user_name").toString());
                            editor.putString("user_academy_name", dataObject.optString("user_academy_name").toString());
                            editor.putString("use_mail", dataObject.optString("user_email").toString());
                            editor.putString("user_mobile", dataObject.optString("user_mobile").toString());
                            editor.putString("user_plan_name", dataObject.optString("user_plan_name").toString());
                            editor.putString("user_plan_start_date", dataObject.optString("user_plan_start_date").toString());
                            editor.putString("user_plan_end_date", dataObject.optString("user_plan_end_date").toString());
                            editor.putString("user_sender_id", dataObject.optString("user_sender_id").toString());
                            editor.putString("user_sms_balance", dataObject.optString("user_sms_balance").toString());
                            // The same balance is stored under both user_sms_balance and
                            // original_user_sms_balance.
                            editor.putString("original_user_sms_balance", dataObject.optString("user_sms_balance").toString());
                            editor.commit();
                        }

                    }

                } catch (JSONException e) {
                    // Parse errors are only printed, and the dialog is still dismissed below.
                    e.printStackTrace();
                }
                /********Check And Parse Response*****************/
                mProgress.dismiss();
            }

        }
    }

    private void shareIt() {
        Uri uri = FileProvider.getUriForFile(this, "com.mivitra.tuitionclassmanagementsystem.provider", screenshotFile);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Share screen shot");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
    /**
     * Shown after the last insert attempt fails. Its OK button only closes the alert.
     */
    public void orrderInsertFailed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SMSPaymentDetails.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getResources().getString(R.string.insert_opd_fail_alert));
        alertDialogBuilder.setMessage(getResources().getString(R.string.insert_opd_fail_alert_message));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //end Pos button

        /**********Show Alert**************/
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        /*********Show Alert**************/
    }

    /**
     * Converts a 24-hour "HH:mm:ss" time to 12-hour "hh:mm a", for example "14:05:00" to "02:05
     * PM", with the AM/PM text following the default locale. Input that cannot be parsed returns
     * "".
     */
    public String timeFormat(String timeIn) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
        Date dt;
        String time = "";
        try {
            dt = sdf.parse(timeIn);
            time = sdfs.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Writes to a TCMS folder at the external storage root. mkdir() simply returns false when the
     * folder already exists. Because the file is named after transactionId, sharing the same
     * transaction again overwrites the earlier file.
     */
    public void saveBitmap(Bitmap bitmap) {
        File imagePath = new File(Environment.getExternalStorageDirectory() + "/TCMS");
        imagePath.mkdir();

        screenshotFile = new File(imagePath + "/" + transactionId.toString() + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(screenshotFile);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
            screenshotFile = null;
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            screenshotFile = null;
        }
    }

    /**
     * Enables the drawing cache on the root view and returns its cached bitmap, which covers the
     * whole window, including the action bar.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }
}
