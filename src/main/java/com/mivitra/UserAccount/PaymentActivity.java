/*
 * Lets a user pay for a subscription plan chosen on an earlier screen, either through the Paytm
 * SDK or through in-app billing, with an optional coupon discount. onCreate reads the plan from
 * intent extras and the user from shared preferences. couponCodeApply starts ApplyCouponCode,
 * which rewrites finalAmount and discountAmount. On the Paytm path, termsAndConditionAlert starts
 * SendDeviceDetails, which fetches a checksum and starts the SDK transaction; its callback opens
 * PaymentVerification. On the billing path, termsAndConditionPaypalAlert calls
 * BillingProcessor.purchase, and onProductPurchased then opens PaymentDetails. Both paths forward
 * the same plan, discount and coupon fields, so a coupon must be applied before payment for its
 * discount to be carried along.
 */
package com.mivitra.UserAccount;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity and billing callback handler in one object. Its public fields are the shared state read
 * by the inner tasks and dialogs. mProgress is the single progress dialog that SendDeviceDetails
 * shows and that SendDeviceDetails or VerifyPayment dismisses.
 */
@SuppressLint("StaticFieldLeak")
public class PaymentActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    public ProgressDialog mProgress;
    /**
     * Created and initialised in onCreate and released in onDestroy. Every purchase and every
     * activity result passes through it.
     */
    public BillingProcessor billingProcessor;
    public LinearLayout internationalLayout;
    public TextView discountView, userNameView, mobileNumberView, emailView, subscriptionView, amountView;
    public EditText couponCodeField;
    public SharedPreferences prefs;
    public TableRow discountRow;
    /**
     * The Paytm order fields start as fixed strings and are overwritten by
     * SendDeviceDetails.onPostExecute from the checksum response. Any field that response fails to
     * supply keeps its current value. VerifyPayment later reads orderId.
     */
    public String merchantId = "MID",
            planId, planName, paymentCode = "", planTime, planAmount, couponCode,
            orderId = "ORDER_ID", customerId = "CUST_ID", callbackUrl = "CALLBACK",
            industryType = "INDUS_TYPE", txnAmount = "TXN_AMOUNT",
            checksumHash = "CHECKSUM", mobileKey = "MOBILE_NO", email = "EMAIL",
            channelId = "CHANNEL_ID", website = "WEBSITE";
    /**
     * finalAmount equals the plan amount until a coupon is accepted. discountAmount stays "0" and
     * appliedCouponCode stays empty unless ApplyCouponCode accepts a code. All three are forwarded
     * to whichever screen follows payment.
     */
    public String appliedCouponCode = "", finalAmount = "", discountAmount = "0";
    /**
     * Window in milliseconds for the double back press. mBackPressed holds the time of the last
     * unconfirmed press and starts at 0.
     */
    public static final int TIME_INTERVAL = 2000;
    public long mBackPressed;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        setTitle("Payment");
        // getSupportActionBar returns null when the theme provides no action bar, so the
        // NullPointerException is caught and logged instead of crashing the screen.
        try {
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        //Get Intent
        Bundle bundle = getIntent().getExtras();
        // Without extras, every plan field stays null and finalAmount stays empty, so the
        // subscription and amount views show nothing.
        if(bundle!= null){
            planId = bundle.getString("PAYMENT_ID");
            planName = bundle.getString("PAYMENT_NAME");
            paymentCode = bundle.getString("PAYMENT_CODE");
            planTime = bundle.getString("PAYMENT_TIME");
            planAmount = bundle.getString("PAYMENT_AMOUNT");
            finalAmount = bundle.getString("PAYMENT_AMOUNT");
        }
        //Billing Purchase
        billingProcessor = new BillingProcessor(this, getResources().getString(R.string.pu_key), this);
        billingProcessor.initialize();

        // This dialog cannot be cancelled by the user, so whichever task shows it must dismiss it
        // on every path.
        mProgress = new ProgressDialog(this);
        String loading_info = getResources().getString(R.string.loading_info);
        mProgress.setTitle(loading_info);
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        discountRow = findViewById(R.id.discountRow);
        discountRow.setVisibility(View.GONE);
        couponCodeField = findViewById(R.id.couponCodeET);

        userNameView = findViewById(R.id.userNameTV);
        mobileNumberView = findViewById(R.id.mobileNumberTV);
        emailView = findViewById(R.id.emailTV);
        subscriptionView = findViewById(R.id.subsciptionTV);
        amountView = findViewById(R.id.amountTV);
        discountView = findViewById(R.id.discountTV);
        //International Linear Layout
        internationalLayout = findViewById(R.id.internationalLinearLayout);
        // Any stored calling code hides the international section; only a missing or empty value
        // leaves it visible. paymentButton reads the same key but defaults it to +91 instead.
        String countryCode = prefs.getString("country_calling_code", "");
        if(!countryCode.equals("")){
            internationalLayout.setVisibility(View.GONE);
        }
        userNameView.setText(prefs.getString("user_name", ""));
        emailView.setText(prefs.getString("use_mail", ""));
        mobileNumberView.setText(prefs.getString("user_mobile", ""));
        subscriptionView.setText(planName);
        amountView.setText(planAmount);
    }
    //Init Order Id
    public static String getOrderId(PaymentActivity paymentActivity) {
        return paymentActivity.initOrderId();
    }
    //Alert
    public void ErrorAlert(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Shown when the user backs out of the Paytm payment page.
     */
    public void PaymentCancel(){
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.oops_alert));
        builder.setMessage(getResources().getString(R.string.oops_alert_message));
        builder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Click handler. Empty input is rejected locally with a field error; otherwise ApplyCouponCode
     * posts the code together with the user's stored email.
     */
    public void couponCodeApply(View view) {
        couponCode = couponCodeField.getText().toString();
        if(couponCode.equals("")){
            couponCodeField.setError("Please Enter Coupon Code");
            couponCodeField.requestFocus();
        } else {
            new ApplyCouponCode().execute("https://tuition-api.example/API/TCMS_NEW/tcms_plans.php");
        }
    }


    //Coupon Code
    @SuppressLint("StaticFieldLeak")
    private class ApplyCouponCode extends AsyncTask<String, String, JSONObject> {
        /**
         * Shown in onPreExecute. It is closed by the error runnable on failure, or in
         * onPostExecute when a result arrives.
         */
        public ProgressDialog pDialog = null;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PaymentActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... strings) {
            MultipartUtility multipart;
            int pos1 = 0;
            String line = "";
                try {
                    // strings[0] is the endpoint passed to execute. The form carries an action
                    // selector, the user's email and the entered code.
                    multipart = new MultipartUtility(strings[pos1], "UTF-8");
                    multipart.addFormField("action", "check_coupon_code");
                    multipart.addFormField("user_email", prefs.getString("use_mail", ""));
                    multipart.addFormField("coupon_code", couponCode);
                    multipart.addFormField("close", "close");
                    List<String> response = multipart.finish();
                    // Only the last response line is parsed
                    for (String aResponse : response) {
                        // Only the last line survives the loop, so the JSON reply must fit on the
                        // final line of the response.
                        line = aResponse;
                    }
                    // An I/O error, an empty reply or unparseable text lands in the catch. It
                    // dismisses the dialog on the UI thread and returns null, so onPostExecute
                    // does nothing.
                    return new JSONObject(line);
                } catch (final Exception e) {
                   //Connection Error
                    PaymentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            return null;
        }

        //Check Coupon Code Response
        @Override
        public void onPostExecute(JSONObject result) {
            // A null result means the error path has already closed the dialog and shown a toast.
            if (result != null) {
                pDialog.cancel();
                try {
                    // Missing keys or a non-numeric discount throw and are swallowed. The amounts
                    // are then left unchanged and no message is shown.
                    boolean response = result.getBoolean("response");
                    String message = result.getString("message");
                    if(response){
                        String data = result.getString("data");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        // data is either a whole-number percentage or "NON". With "NON" the server
                        // message is still toasted, but no discount is applied.
                        if(!data.equals("NON")){
                            int discount = Integer.parseInt(data), plan = Integer.parseInt(planAmount);
                            // The discount is computed from planAmount, not finalAmount, using
                            // integer arithmetic that truncates. Example: a 20 percent coupon on a
                            // plan of 499 gives 9980/100 = 99 off and a final amount of 400.
                            int Percentage = (discount * plan)/100;
                            discountAmount = Percentage+"";
                            finalAmount = (plan-Percentage)+"";
                            appliedCouponCode = couponCode;
                            //Data
                            discountView.setText(discountAmount);
                            // Disabling the field blocks a second coupon once one has been
                            // applied.
                            couponCodeField.setEnabled(false);
                            discountRow.setVisibility(View.VISIBLE);
                        }
                    }                  
                } catch (Exception e) {

                }
            }
        }
    }
    /*
     * InAppPuchase Android
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The billing library handles its own purchase results; only results it does not recognise
        // reach the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // Requires two presses within TIME_INTERVAL to leave. Example: a press at 5000 ms stores
        // 5000; a press at 6500 ms passes because 7000 > 6500, while a press at 7500 ms only shows
        // the toast again and resets the timer.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.back_press), Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Only codes 1, 3 and 5 show a toast and an alert; any other code is ignored.
        switch (errorCode) {
            case 1:
                Toast.makeText(getApplication(), "onBillingError,User canceled purchase", Toast.LENGTH_LONG).show();
                ErrorAlert("Billing Error", "User canceled purchase");
                break;
            case 3:
                Toast.makeText(getApplication(), "onBillingError,Billing Not Supported", Toast.LENGTH_LONG).show();
                ErrorAlert("Billing Error", "Billing Not Supported");
                break;
            case 5:
                Toast.makeText(getApplication(), "onBillingError,Invalid arguments provided to the API." + "Error code:" + errorCode, Toast.LENGTH_LONG).show();
                ErrorAlert("Billing Error", "Invalid arguments provided to the API." + "Error code:" + errorCode);
                break;
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        try {
            // Consuming the product first lets it be bought again for a later subscription. If
            // consumption fails, only an alert is shown and no details screen opens.
            if (billingProcessor.consumePurchase(productId)) {
                // Throws on malformed purchase data
                new JSONObject(details.purchaseInfo.responseData);
                // Only orders whose id contains GPA continue to PaymentDetails. Any other id
                // produces an alert and nothing else.
                if(details.orderId.contains("GPA")){
                    // Paypal Payment Details
                    Intent intent = new Intent(PaymentActivity.this, PaymentDetails.class);
                    intent.putExtra("USER_NAME", prefs.getString("user_name", ""));
                    intent.putExtra("USER_EMAIL", prefs.getString("use_mail", ""));
                    intent.putExtra("USER_MOBILE", prefs.getString("user_mobile", ""));
                    intent.putExtra("USER_ACADEMY_NAME", prefs.getString("user_academy_name", ""));
                    intent.putExtra("PLAN_ID", planId);
                    intent.putExtra("PLAN_NAME", planName);
                    intent.putExtra("PLAN_TIME", planTime);
                    intent.putExtra("PLAN_AMOUNT", planAmount);
                    intent.putExtra("PLAN_DISCOUNT", discountAmount);
                    intent.putExtra("PLAN_FINAL_AMOUNT", finalAmount);
                    intent.putExtra("COUPON_CODE", appliedCouponCode);
                    intent.putExtra("REQUEST_ACTION", "insert_transaction");
                    intent.putExtra("SENDER_ID", "N/A");
                    intent.putExtra("PAYMENT_STATUS", "TXN_SUCCESS");
                    intent.putExtra("CANCEL_REASON", "");
                    intent.putExtra("MESSAGE", "Txn Success");
                    // The order id is generated fresh here rather than taken from the purchase.
                    // The billing order id goes into TRANSACTION_ID, and the raw purchase JSON
                    // goes into PAYMENT_ID.
                    intent.putExtra("ORDER_ID", initOrderId());
                    intent.putExtra("TRANSACTION_ID", details.orderId);
                    intent.putExtra("PAYMENT_ID", details.purchaseInfo.responseData);
                    //Start Activity
                    startActivity(intent);
                    // Finishing removes this screen, so pressing back on the details screen does
                    // not return to payment.
                    finish();
                } else {
                    ErrorAlert("Billing Error", "Fake Billing");
                }
            } else {
                ErrorAlert("Product Purchased", "Product could not have been consumed. Please contact to Northwind Software");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /*
     * Transaction Status
     * PayTm Integration
     * */
    @SuppressLint("StaticFieldLeak")
    public class VerifyPayment extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Must be assigned before execute. Every step reads the order id, the preferences and the
         * progress dialog through it.
         */
        public PaymentActivity activity;
        @Override
        public JSONObject doInBackground(Void... voids) {
            MultipartUtility multipart;
            String line = "";
            try {
                // Asks the server for the status of activity.orderId, the id taken from the
                // checksum response.
                multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/transaction_status.php", "UTF-8");
                multipart.addFormField("order_id", activity.orderId);
                multipart.addFormField("close", "close");
                // Unlike ApplyCouponCode, this task joins all response lines, so a JSON body split
                // across several lines still parses.
                for (String aResponse : multipart.finish()) {
                    line = line.concat(aResponse);
                }
                return new JSONObject(line);
            } catch (Exception e) {
                // On error, the shared progress dialog is dismissed on the UI thread and null is
                // returned, so onPostExecute skips everything.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PaymentActivity.getProgressDialog(activity).dismiss();
                        Toast.makeText(activity.getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        @Override
        public void onPostExecute(JSONObject result) {
            if (result != null) {
                try {
                    //Verify PayTm Key
                    String PAYTM_KEY = result.getString("STATUS");
                    String RESPCODE = result.getString("RESPCODE");
                    String RESPMSG = result.getString("RESPMSG");
                    // Any status string other than TXN_FAILURE goes to PaymentVerification with
                    // the server's order, transaction and bank ids. A failure goes to
                    // PaymentFailedDetails with only the transaction id, status, codes and user
                    // details.
                    if (!PAYTM_KEY.equals("TXN_FAILURE")) {
                            //Verify Payment Details
                            Intent intent = new Intent(activity, PaymentVerification.class);
                            intent.putExtra("USER_NAME", activity.prefs.getString("user_name", ""));
                            intent.putExtra("USER_EMAIL", activity.prefs.getString("use_mail", ""));
                            intent.putExtra("USER_MOBILE", activity.prefs.getString("user_mobile", ""));
                            intent.putExtra("USER_ACADEMY_NAME", activity.prefs.getString("user_academy_name", ""));
                            intent.putExtra("PLAN_ID", activity.planId);
                            intent.putExtra("PLAN_NAME", activity.planName);
                            intent.putExtra("PLAN_TIME", activity.planTime);
                            intent.putExtra("PLAN_AMOUNT", activity.planAmount);
                            intent.putExtra("PLAN_DISCOUNT", activity.discountAmount);
                            intent.putExtra("PLAN_FINAL_AMOUNT", activity.finalAmount);
                            intent.putExtra("COUPON_CODE", activity.appliedCouponCode);
                            intent.putExtra("PAYMENT_STATUS", PAYTM_KEY);
                            // The server's RESPCODE is passed under the CANCEL_REASON key.
                            intent.putExtra("CANCEL_REASON", RESPCODE);
                            intent.putExtra("MESSAGE", RESPMSG);
                            intent.putExtra("ORDER_ID", result.getString("ORDERID"));
                            intent.putExtra("TRANSACTION_ID", result.getString("TXNID"));
                            intent.putExtra("PAYMENT_ID", result.getString("BANKTXNID"));
                            //Start Activity
                            activity.startActivity(intent);
                            activity.finish();
                    } else {
                            Intent intent = new Intent(activity, PaymentFailedDetails.class);
                            intent.putExtra("TRANSACTION_ID", result.getString("TXNID"));
                            intent.putExtra("PAYMENT_STATUS", PAYTM_KEY);
                            intent.putExtra("CANCEL_REASON", RESPCODE);
                            intent.putExtra("MESSAGE", RESPMSG);
                            intent.putExtra("USER_NAME", activity.prefs.getString("user_name", ""));
                            intent.putExtra("USER_EMAIL", activity.prefs.getString("use_mail", ""));
                            activity.startActivity(intent);//Start Activity
                            activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the next screen starts. If a key is missing, the JSONException skips
                // navigation, but this dismissal still runs.
                getProgressDialog(activity).dismiss();
            }
        }
    }
    /*
     * Paytm Integration
     * */
    public static String buildPostData(PaymentActivity activity, HashMap<String, String> params) throws UnsupportedEncodingException {
        return activity.getPostDataString(params);
    }
    //Get Post Data
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Each key and value is URL-encoded and the pairs are joined with &. Example: amount=400
        // and user_name=A B give amount=400&user_name=A+B, in whatever order the HashMap iterates.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }//Get Data

    //Fetches the checksum and starts the PayTm transaction
    private class SendDeviceDetails extends AsyncTask<String, Void, String> {
        /**
         * url is the checksum endpoint and postData is the already encoded form body. service is
         * the Paytm service the order is started on.
         */
        public String url, postData;
        public PaytmPGService service;
        public SendDeviceDetails(String url, String postData, PaytmPGService service) {
            this.url = url;
            this.postData = postData;
            this.service = service;
            // The shared progress dialog is shown at construction, so the task must be built on
            // the UI thread. onPostExecute dismisses it.
            PaymentActivity.getProgressDialog(PaymentActivity.this).show();
        }

        @Override
        public String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String response= "";
            try {
                //Open Connection
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                //Writer
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes keeps only the low byte of each char. That is enough for the
                // ASCII-only URL-encoded body produced by getPostDataString.
                wr.writeBytes(postData);
                wr.flush();
                wr.close();
                //Input Stream
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                // Reads one char at a time, using the platform default charset, until end of
                // stream.
                int data = isw.read();
                while (data != -1) {
                    //noinspection RedundantCast
                    char current = (char) data;
                    data = isw.read();
                    response += current;
                }
            } catch (Exception e) {
                // On any failure the partial or empty response is still returned, and the JSON
                // parse in onPostExecute then fails.
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            PaymentActivity.getProgressDialog(PaymentActivity.this).dismiss();
            try {
                // Keys are read in order, and a missing key stops the copying. Fields read before
                // it are updated; later ones keep their previous values.
                JSONObject jsonObject = new JSONObject(s);
                orderId = jsonObject.getString("ORDER_ID");
                customerId = jsonObject.getString("CUST_ID");
                checksumHash = jsonObject.getString("CHECKSUMHASH");
                merchantId = jsonObject.getString("MID");
                txnAmount = jsonObject.getString("TXN_AMOUNT");
                industryType = jsonObject.getString("INDUSTRY_TYPE_ID");
                channelId = jsonObject.getString("CHANNEL_ID");
                website = jsonObject.getString("WEBSITE");
                callbackUrl = jsonObject.getString("CALLBACK_URL");
                email = jsonObject.getString("EMAIL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The map repeats the values the checksum server returned, so the order sent to the
            // SDK matches what was signed. MOBILE_NO comes from preferences, with a fixed fallback
            // number.
            final HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("MID", merchantId);
            paramMap.put("ORDER_ID", orderId);
            paramMap.put("CUST_ID", customerId);
            paramMap.put("INDUSTRY_TYPE_ID", industryType);
            paramMap.put("CHANNEL_ID", channelId);
            paramMap.put("TXN_AMOUNT", txnAmount);
            paramMap.put("WEBSITE", website);
            paramMap.put("EMAIL", email);
            paramMap.put("MOBILE_NO", prefs.getString("user_mobile", "9000000000"));
            paramMap.put("CALLBACK_URL", callbackUrl);
            paramMap.put("CHECKSUMHASH", checksumHash);
            PaytmOrder order = new PaytmOrder(paramMap);
            // The order has to be attached to the service before startPaymentTransaction, which
            // opens the SDK payment flow on this activity.
            service.initialize(order, null);
            //Start Transaction
            service.startPaymentTransaction(PaymentActivity.this, true, true,
                    new PaytmPaymentTransactionCallback() {
                        @Override
                        public void someUIErrorOccurred(String inErrorMessage) {
                            Toast.makeText(getApplicationContext(), "Payment Transaction response "+inErrorMessage.toString(), Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onTransactionResponse(Bundle inResponse) {
                            Log.d("LOG", "Payment Transaction :" + inResponse);
                            //Verify
                            String PAYTM_KEY = inResponse.getString("STATUS");
                            // Only TXN_SUCCESS opens PaymentVerification, carrying the order id
                            // from the checksum response. Every other status shows an alert with
                            // the SDK's RESPMSG.
                            if(PAYTM_KEY.equals("TXN_SUCCESS")){
                                Intent intent = new Intent(PaymentActivity.this, PaymentVerification.class);
                                intent.putExtra("USER_NAME", prefs.getString("user_name", ""));
                                intent.putExtra("USER_EMAIL", prefs.getString("use_mail", ""));
                                intent.putExtra("USER_MOBILE", prefs.getString("user_mobile", ""));
                                intent.putExtra("USER_ACADEMY_NAME", prefs.getString("user_academy_name", ""));
                                intent.putExtra("PLAN_ID", planId);
                                intent.putExtra("PLAN_NAME", planName);
                                intent.putExtra("PLAN_TIME", planTime);
                                intent.putExtra("PLAN_AMOUNT", planAmount);
                                intent.putExtra("PLAN_DISCOUNT", discountAmount);
                                intent.putExtra("PLAN_FINAL_AMOUNT", finalAmount);
                                intent.putExtra("COUPON_CODE", appliedCouponCode);
                                intent.putExtra("ORDER_ID", orderId);
                                startActivity(intent);
                                finish();
                            } else {
                                ErrorAlert("Payment Failed", inResponse.getString("RESPMSG"));
                            }
                        }
                        @Override
                        public void networkNotAvailable() {
                           ErrorAlert("Network", "Network Not Available");
                        }

                        @Override
                        public void clientAuthenticationFailed(String inErrorMessage) {
                            ErrorAlert("Payment Failed", "Client Authentication Failed");
                        }
                        @Override
                        public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                            ErrorAlert("Payment Failed", "Error Loading Web Page");
                        }
                        @Override
                        public void onBackPressedCancelTransaction() {
                           PaymentCancel();
                        }
                        @Override
                        public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                            Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                            ErrorAlert("Payment Failed", "Payment Transaction Failed");
                        }
                    });
        } //On Post Execute
    }

    //Init Order Id
    private String initOrderId() {
        // The generator is seeded with the current time. String concatenation runs left to right,
        // so the id is TCMS, then 10000 or 20000, then 0 to 9999 appended as digits; for example,
        // 20000 and 42 give TCMS2000042.
        Random r = new Random(System.currentTimeMillis());
        return "TCMS" + (1 + r.nextInt(2)) * 10000 + r.nextInt(10000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen; every other item goes to the default handling.
        switch (item.getItemId()) {
            //Back Navigation
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection. The null check covers an onCreate that failed before
        // the processor was created.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    //Payment Button
    public void paymentButton(View view) {
        // A missing calling code defaults to +91 and takes the Paytm path; any other code uses
        // in-app billing.
        String country_calling_code = prefs.getString("country_calling_code", "+91");
        if(country_calling_code.equals("+91")){
            termsAndConditionAlert();
        } else {
            termsAndConditionPaypalAlert();
        }
    }
    //Payment Button
    public void paypalButton(View view) {
        // Always uses in-app billing, whatever the stored country.
        termsAndConditionPaypalAlert();
    }
    //Terms And Condition Alert
    public void termsAndConditionAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.terms_and_condition_alert));
        // finalAmount is captured when the dialog is built, so the coupon-adjusted amount is both
        // shown and posted.
        final String totalAmount = ""+finalAmount;
        builder.setMessage(Html.fromHtml("<b>"+getString(R.string.terms_and_condition_alert_message_total_charges)+ "</b>")+
                totalAmount+" "+getResources().getString(R.string.terms_and_condition_alert_message));
        builder.setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HashMap<String, String> paramMap = new HashMap<>();
                // This order id is sent only to the checksum server. The id used afterwards is the
                // ORDER_ID the server returns.
                paramMap.put("order_id", initOrderId());
                paramMap.put("user_name", prefs.getString("user_name", ""));
                paramMap.put("amount", totalAmount);
                paramMap.put("mobile", prefs.getString("user_mobile", ""));
                paramMap.put("email", prefs.getString("use_mail", ""));
                paramMap.put("academy", prefs.getString("user_academy_name", ""));
                // Uses the SDK's production environment rather than its staging one.
                PaytmPGService Service = PaytmPGService.getProductionService();
                try {
                    new SendDeviceDetails("https://tuition-api.example/API/TCMS_NEW/generateChecksum.php", buildPostData(PaymentActivity.this, paramMap), Service).execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    //Terms And Condition Alert
    public void termsAndConditionPaypalAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.terms_and_condition_alert));
        // Shows planAmount, not finalAmount. The amount actually charged is the store price of the
        // product named by paymentCode.
        final String totalAmount = ""+planAmount;
        builder.setMessage(Html.fromHtml("<b>"+getString(R.string.terms_and_condition_alert_message_total_charges_paypal)+ "</b>")+
                totalAmount+" "+getResources().getString(R.string.terms_and_condition_alert_message_paypal));
        builder.setPositiveButton(getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The outcome returns through onActivityResult to onProductPurchased or
                // onBillingError.
                billingProcessor.purchase(PaymentActivity.this, paymentCode);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    //24 hr to 12 hr Coversion
    public String timeFormat(String stringTime){
        String timeString = "";
        String _24HourTime = stringTime;
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
        Date _24HourDt;
        try {
            _24HourDt = _24HourSDF.parse(_24HourTime);
            timeString = _12HourSDF.format(_24HourDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeString;
    }

    /**
     * Static accessor the inner tasks use to reach the shared progress dialog.
     */
    public static ProgressDialog getProgressDialog(PaymentActivity paymentActivity) {
        return paymentActivity.mProgress;
    }
}
