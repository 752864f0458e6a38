/*
 * Asks the server for an order's payment status and routes to the matching result screen. onCreate
 * copies the plan fields and order id from the Intent extras, shows the order id and starts
 * VerifyPayment, which posts the order id and parses the whole reply as JSON. A TXN_FAILURE status
 * or an exception on the first request leads to one more request. On the second attempt, a failure
 * opens PaymentFailedDetails and an exception ends the screen with a toast, while any other status
 * on either attempt opens PaymentDetails with the plan fields and the returned ids. Back presses
 * are ignored, so these routes are the only ways out.
 */
package com.mivitra.UserAccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentVerification extends AppCompatActivity {

    /**
     * Copied from the extras only to be passed on to PaymentDetails.
     */
    public String planId, planName, planTime, planAmount, planDiscount, planFinalAmount, orderId, couponCode;
    public TextView orderIdTextView;
    public SharedPreferences preferences;
    /**
     * Incremented at the start of each request in doInBackground and compared with 2 on the UI
     * thread; it counts network errors and failure statuses together.
     */
    public int attemptCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_verification);


        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        setTitle("Verifying Payment");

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
        }

        orderIdTextView = findViewById(R.id.orderIDTextView);
        orderIdTextView.setText("ORDER ID : " + orderId);

        new VerifyPayment().execute();
    }

    public class VerifyPayment extends AsyncTask<Void, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(Void... voids) {
            attemptCount++;
            JSONObject verifyTransactionResponse = null;
            String charset = "UTF-8";
            MultipartUtility multipartUtility;
            try {
                multipartUtility = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/transaction_status.php", charset);

                multipartUtility.addFormField("order_id", orderId);
                multipartUtility.addFormField("close", "close");

                List<String> apiResponse = multipartUtility.finish();

                StringBuilder response = new StringBuilder();
                for (String line : apiResponse) {
                    // Lines are joined with no separator and parsed as one JSON object, whereas
                    // PaymentDetails parses only the last line.
                    response.append(line);
                }

                verifyTransactionResponse = new JSONObject(response.toString());

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: an exception on the first request (attemptCount 1) starts a
                        // second request; an exception on the second shows a toast and closes the
                        // screen.
                        if (attemptCount == 2) {
                            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            new PaymentVerification.VerifyPayment().execute();
                        }
                    }
                });
            }
            return verifyTransactionResponse;
        }

        @Override
        public void onPostExecute(JSONObject verifyTransactionResponse) {
            if (verifyTransactionResponse != null) {
                try {
                    // getString throws JSONException when any of these keys is missing, which
                    // leads to the catch below that closes the screen.
                    String status = verifyTransactionResponse.getString("STATUS");
                    String respCode = verifyTransactionResponse.getString("RESPCODE");
                    String respMsg = verifyTransactionResponse.getString("RESPMSG");

                    // Trace: TXN_FAILURE on attempt 1 asks again, and on attempt 2 it opens
                    // PaymentFailedDetails; a first-attempt exception followed by TXN_FAILURE also
                    // reaches attempt 2 and the failed screen.
                    if (status.equals("TXN_FAILURE")) {
                        if (attemptCount == 2) {
                            Intent intent = new Intent(PaymentVerification.this, PaymentFailedDetails.class);
                            intent.putExtra("TRANSACTION_ID", verifyTransactionResponse.getString("TXNID"));
                            intent.putExtra("PAYMENT_STATUS", status);
                            intent.putExtra("CANCEL_REASON", respCode);
                            intent.putExtra("MESSAGE", respMsg);
                            intent.putExtra("USER_NAME", preferences.getString("user_name", ""));
                            intent.putExtra("USER_EMAIL", preferences.getString("use_mail", ""));
                            startActivity(intent);
                            finish();
                        } else {
                            new PaymentVerification.VerifyPayment().execute();
                        }
                    } else {
                        // Every status other than TXN_FAILURE goes here, and PaymentDetails itself
                        // checks for PENDING; it reads none of the USER_ extras and takes contact
                        // details from the preferences instead.
                        Intent intent = new Intent(PaymentVerification.this, PaymentDetails.class);
                        intent.putExtra("USER_NAME", preferences.getString("user_name", ""));
                        intent.putExtra("USER_EMAIL", preferences.getString("use_mail", ""));
                        intent.putExtra("USER_MOBILE", preferences.getString("user_mobile", ""));
                        intent.putExtra("USER_ACADEMY_NAME", preferences.getString("user_academy_name", ""));
                        intent.putExtra("PLAN_ID", planId);
                        intent.putExtra("PLAN_NAME", planName);
                        intent.putExtra("PLAN_TIME", planTime);
                        intent.putExtra("PLAN_AMOUNT", planAmount);
                        intent.putExtra("PLAN_DISCOUNT", planDiscount);
                        intent.putExtra("PLAN_FINAL_AMOUNT", planFinalAmount);
                        intent.putExtra("COUPON_CODE", couponCode);
                        intent.putExtra("PAYMENT_STATUS", status);
                        // The response code travels under CANCEL_REASON, and BANKTXNID under
                        // PAYMENT_ID.
                        intent.putExtra("CANCEL_REASON", respCode);
                        intent.putExtra("MESSAGE", respMsg);
                        intent.putExtra("ORDER_ID", verifyTransactionResponse.getString("ORDERID"));
                        intent.putExtra("TRANSACTION_ID", verifyTransactionResponse.getString("TXNID"));
                        intent.putExtra("PAYMENT_ID", verifyTransactionResponse.getString("BANKTXNID"));
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to verify payment", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        //disabling back button
    }

}
