/*
 * Shows the outcome of a successful or pending payment and records the transaction on the server.
 * onCreate copies the plan and payment fields from the launching Intent extras, fills the text
 * views from them and from the shared preferences, then starts InsertOrder. InsertOrder shows the
 * progress dialog from its constructor, posts every field as a multipart form and, on a positive
 * reply, shows the server's date and rewrites the stored account preferences. A failed request is
 * retried on the UI thread until retryCount reaches 2, and after that an alert and a toast are
 * shown. The share menu item captures the window as a PNG under external storage and offers it
 * through a chooser.
 */
package com.mivitra.UserAccount;

import android.annotation.SuppressLint;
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
import android.view.MenuInflater;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetails extends AppCompatActivity {

    public TextView nameTextView, academyTextView, emailTextView, mobileTextView, planNameTextView, planAmountTextView, transactionIdTextView,
            transactionStatusTextView, orderIdTextView, messageTextView, transactionDateTextView;
    /**
     * Filled from the Intent extras in onCreate and read later by InsertOrder on its background
     * thread; each stays null when its extra is absent.
     */
    public String planId, planName, planTime, planAmount, planDiscount, planFinalAmount, orderId, paymentStatus, cancelReason, message, couponCode,
            transactionId, paymentId, senderId, requestAction;

    public SharedPreferences preferences;
    public ProgressDialog mProgress;
    /**
     * Set by saveBitmap to the PNG just written, or to null when writing failed; shareIt runs only
     * when it is non-null.
     */
    public File img;
    /**
     * Counts InsertOrder retries after an exception; it starts at 0 and stops at 2, which allows
     * up to three requests in all.
     */
    public int retryCount = 0;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing MainMenu in the task is brought forward and the
     * activities above it are closed; finish removes this screen even when no such MainMenu
     * exists.
     */
    public void okButton(View view) {
        Intent intent = new Intent(PaymentDetails.this, MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);

        // This is the same preferences file that onPostExecute rewrites, so the contact lines
        // shown below hold the values stored before this payment's reply arrives.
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

        // Created before InsertOrder is started, because its constructor shows this dialog through
        // getProgressDialog.
        mProgress = new ProgressDialog(this);
        String loading_info = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_info);

        String please_wait = getResources().getString(R.string.please_wait);
        mProgress.setMessage(please_wait);

        messageTextView = findViewById(R.id.messageTextView);
        academyTextView = findViewById(R.id.academyTextView);
        nameTextView = findViewById(R.id.nameTextView);
        transactionIdTextView = findViewById(R.id.transactionIdTextView);
        transactionStatusTextView = findViewById(R.id.transactionStatusTextView);
        planNameTextView = findViewById(R.id.planNameTextView);
        planAmountTextView = findViewById(R.id.planAmountTextView);
        orderIdTextView = findViewById(R.id.orderIDTextView);
        transactionDateTextView = findViewById(R.id.transactionDateTextView);
        emailTextView = findViewById(R.id.emailTextView);
        mobileTextView = findViewById(R.id.mobileTextView);

        // Only the PENDING status replaces the message text; any other status leaves whatever text
        // the view already has.
        if (paymentStatus.equals("PENDING")) {
            messageTextView.setText("Payment Pending");
        }

        academyTextView.setText(preferences.getString("user_academy_name", ""));
        nameTextView.setText(preferences.getString("user_name", ""));
        // Email is read from the key use_mail, the same key onPostExecute writes the server's
        // user_email into.
        emailTextView.setText(preferences.getString("use_mail", ""));
        mobileTextView.setText(preferences.getString("user_mobile", ""));

        planNameTextView.setText(planName);
        planAmountTextView.setText(planFinalAmount);
        transactionIdTextView.setText(transactionId);
        transactionStatusTextView.setText(paymentStatus);
        orderIdTextView.setText(orderId);

        // The transaction is posted each time onCreate runs; the transaction date view stays empty
        // until a positive reply fills it.
        new PaymentDetails.InsertOrder().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.share:
                // Screenshot, save and share run in sequence on the UI thread; a failed save
                // leaves img null and the chooser is not opened.
                Bitmap bitmap = takeScreenshot();
                saveBitmap(bitmap);
                if (img != null) {
                    shareIt();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareIt() {
        // The authority string must match a FileProvider declared for the app, and the file's
        // folder must be one that provider exposes, otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(PaymentDetails.this,
                "com.mivitra.tuitionclassmanagementsystem.provider", img);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The image travels in the stream extra; a subject and an empty text body are sent
        // alongside it.
        String shareBody = "";
        String shareSub = "Share screen shot";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    public void saveBitmap(Bitmap bitmap) {
        // mkdir returns false when the folder already exists, which is harmless here; if the
        // folder cannot be created, opening the stream below fails with FileNotFoundException and
        // img becomes null.
        File imagePath = new File(Environment.getExternalStorageDirectory() + "/TCMS");
        imagePath.mkdir();
        // The file is named after the transaction id, so sharing the same transaction again
        // overwrites one file, e.g. TCMS/<id>.png.
        img = new File(imagePath + "/" + transactionId.toString() + ".png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(img);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
            // Clearing img tells onOptionsItemSelected to skip sharing.
            img = null;
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            img = null;
        }
    }

    public Bitmap takeScreenshot() {
        // getRootView climbs to the top of the view hierarchy, so the bitmap includes views
        // outside the content area such as the action bar.
        View rootView = findViewById(android.R.id.content).getRootView();
        // The drawing cache is turned on and left on; getDrawingCache returns the cached bitmap of
        // the view as currently drawn.
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    /**
     * Runs one insert_transaction request; each retry creates a new instance, since an AsyncTask
     * can be executed only once.
     */
    public class InsertOrder extends AsyncTask<Void, Void, JSONObject> {

        public InsertOrder() {
            // Because the dialog is shown in the constructor, it appears on the thread that
            // creates the task, which here is the UI thread in both onCreate and the retry
            // Runnable.
            getProgressDialog(PaymentDetails.this).show();
        }

        @Override
        public JSONObject doInBackground(Void... voids) {
            JSONObject insertResponse = null;
            String charset = "UTF-8";
            MultipartUtility multipartUtility;
            try {
                multipartUtility = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/tcms_plans.php", charset);

                String action = "insert_transaction";
                // Contact fields come from the preferences; plan and payment fields come from the
                // values copied out of the extras.
                String TuitionClass = preferences.getString("user_academy_name", "");
                String UserName = preferences.getString("user_name", "");
                String Mobile = preferences.getString("user_mobile", "");
                String Email = preferences.getString("use_mail", "");

                String PlanId = planId;
                String PlanName = planName;
                String PlanTime = planTime;
                String PlanAmount = planAmount;
                String PlanDiscount = planDiscount;
                String PlanFinalAmount = planFinalAmount;
                String CouponCode = couponCode;
                String IP_address = "";

                String transaction_id = transactionId;
                String sender_id = senderId;
                String payment_id = paymentId;
                String order_id = orderId;
                String transaction_status = paymentStatus;
                String transaction_message = message;

                multipartUtility.addFormField("action", action);
                multipartUtility.addFormField("academy_name", TuitionClass);
                multipartUtility.addFormField("user_name", UserName);
                multipartUtility.addFormField("user_mobile", Mobile);
                multipartUtility.addFormField("user_email", Email);
                multipartUtility.addFormField("plan_id", PlanId);
                multipartUtility.addFormField("plan_name", PlanName);
                multipartUtility.addFormField("plan_time", PlanTime);
                multipartUtility.addFormField("plan_amount", PlanAmount);
                multipartUtility.addFormField("plan_discount", PlanDiscount);
                multipartUtility.addFormField("plan_final_amount", PlanFinalAmount);
                multipartUtility.addFormField("coupon_code", CouponCode);
                multipartUtility.addFormField("ip_address", IP_address);

                multipartUtility.addFormField("transaction_id", transaction_id);
                multipartUtility.addFormField("sender_id", sender_id);
                multipartUtility.addFormField("payment_id", payment_id);
                multipartUtility.addFormField("order_id", order_id);
                multipartUtility.addFormField("transaction_status", transaction_status);
                multipartUtility.addFormField("transaction_message", transaction_message);

                multipartUtility.addFormField("close", "close");

                List<String> apiResponse = multipartUtility.finish();

                String response_data_line = "";

                // Only the last line of the reply is parsed
                Log.v("rht", "SERVER REPLIED:");
                for (String line : apiResponse) {
                    response_data_line = line;
                    Log.v("rht", "Line : " + line);
                }

                // Any parse failure here is caught below and handled like a network error, so it
                // is retried as well.
                insertResponse = new JSONObject(response_data_line);

            } catch (Exception e) {
                // Retry decisions are posted to the UI thread, where execute and the dialog calls
                // must run; doInBackground then returns null, so onPostExecute does nothing for
                // this attempt.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(PaymentDetails.this).dismiss();
                        // Trace: the first failure sees 0 and retries with 1, the second sees 1
                        // and retries with 2, and the third sees 2 and shows the failure alert and
                        // toast.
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
            return insertResponse;
        }

        @Override
        public void onPostExecute(JSONObject insertResponse) {
            // A null result means the exception path has already dismissed the dialog and decided
            // on any retry.
            if (insertResponse != null) {
                try {
                    boolean response = insertResponse.getBoolean("response");
                    String _message = insertResponse.getString("message");
                    if (response) {
                        // Only a positive response is read for date and data; a negative one shows
                        // the server message as a toast.
                        String date = insertResponse.getString("date");
                        transactionDateTextView.setText(date);
                        JSONArray data = insertResponse.optJSONArray("data");
                        int length = data.length();
                        // Each array entry writes the same keys, so with several entries the last
                        // one's values remain; user_sms_balance is stored under two keys.
                        for (int i = 0; i < length; i++) {
                            JSONObject responseObject = data.getJSONObject(i);
                            @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("my_account_session", true);
                            editor.putString("user_name", responseObject.optString("user_name").toString());
                            editor.putString("user_academy_name", responseObject.optString("user_academy_name").toString());
                            editor.putString("use_mail", responseObject.optString("user_email").toString());
                            editor.putString("user_mobile", responseObject.optString("user_mobile").toString());
                            editor.putString("user_plan_name", responseObject.optString("user_plan_name").toString());
                            editor.putString("user_plan_start_date", responseObject.optString("user_plan_start_date").toString());
                            editor.putString("user_plan_end_date", responseObject.optString("user_plan_end_date").toString());
                            editor.putString("user_sender_id", responseObject.optString("user_sender_id").toString());
                            editor.putString("user_sms_balance", responseObject.optString("user_sms_balance").toString());
                            editor.putString("original_user_sms_balance", responseObject.optString("user_sms_balance").toString());
                            // commit writes synchronously on the UI thread; the lint warning about
                            // an editor not being committed is suppressed on the declaration
                            // above.
                            editor.commit();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), _message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after both the positive and the negative branch, and also after a
                // JSONException, because it sits outside the try.
                getProgressDialog(PaymentDetails.this).dismiss();
            }
        }
    }

    /**
     * The alert cannot be cancelled, so it closes only through its OK button, whose listener does
     * nothing beyond closing it.
     */
    public void orrderInsertFailed() {
        AlertDialog.Builder create_group_builder = new AlertDialog.Builder(PaymentDetails.this);
        create_group_builder.setCancelable(false);
        String insert_opd_fail_alert = getResources().getString(R.string.insert_opd_fail_alert);
        create_group_builder.setTitle(insert_opd_fail_alert);
        String insert_opd_fail_alert_message = getResources().getString(R.string.insert_opd_fail_alert_message);
        create_group_builder.setMessage(insert_opd_fail_alert_message);
        String ok_button = getResources().getString(R.string.ok_button);
        create_group_builder.setPositiveButton(ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog invalid_group_name = create_group_builder.create();
        invalid_group_name.show();
    }

    /**
     * Static accessor the inner task uses to reach the activity's single dialog instance.
     */
    public static ProgressDialog getProgressDialog(PaymentDetails details) {
        return details.mProgress;
    }

    /**
     * Converts a 24-hour time to 12-hour form with an AM/PM marker from the default locale, e.g.
     * 14:05:00 becomes 02:05 PM; an unparsable input returns an empty string.
     */
    public String timeFormat(String str_date) {
        DateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        Date date = null;
        String str = "";

        try {
            date = inputFormat.parse(str_date);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

}
