/*
 * Collects the profile for a new account and posts it as multipart form fields on a background
 * AsyncTask; the name and email come from the launching intent. signupBT checks the fields in
 * order and only then copies them into the activity fields that doInBackground reads. A JSON reply
 * whose response is true has its data rows saved to the TuitionClassManagementSystem preferences,
 * after which MainMenu opens and the task's activities are finished. A network or parse failure
 * closes the progress dialog and shows a snackbar whose Retry action sends the same stored values
 * again.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mivitra.Server_Configuration.MultipartUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    public CoordinatorLayout coordinatorLayout;
    /**
     * These fields are shared by signupBT and SendUserData: form values are copied here on the UI
     * thread before the task starts, and the background thread reads them. deviceInfo and deviceId
     * are given no value anywhere in this class.
     */
    public String userName, userEmail, academyName, mobileNumber, location, deviceInfo, deviceId;
    public SharedPreferences preferences;
    public EditText nameET, addressET, emailET, mobileNumberET, academyNameET;
    public Button signUpBT;
    /**
     * Holds the last server reply's response flag and message, set in onPostExecute.
     */
    public boolean success;
    public String message = "";

    /**
     * Called through runOnUiThread from doInBackground's failure path. Retry starts a new
     * SendUserData with the values captured by the last signupBT, without validating the form
     * again.
     */
    public void SnackBar() {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new SendUserData().execute("https://tcms.example/API/TCMS_NEW/users_data.php");
                    }
                });

        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        // snackbar_text is the Material library's id for the message view, looked up here only to
        // recolour the text yellow.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public void exitButton(View v) {
        // This ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Name and email come only from the PROFILE_NAME and PROFILE_EMAIL extras; without extras
        // both fields stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userName = extras.getString("PROFILE_NAME");
            userEmail = extras.getString("PROFILE_EMAIL");
        }

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        nameET = (EditText) findViewById(R.id.nameEditText);
        emailET = (EditText) findViewById(R.id.emailEditText);
        mobileNumberET = (EditText) findViewById(R.id.mobileEditText);
        // The mobile field starts with the saved country calling code so the user types only the
        // rest of the number.
        mobileNumberET.setText(preferences.getString("country_calling_code", ""));
        addressET = (EditText) findViewById(R.id.addressEditText);
        academyNameET = (EditText) findViewById(R.id.academyNameET);
        nameET.setText(userName);
        emailET.setText(userEmail);
        academyNameET.requestFocus();

        // A name supplied by the profile is locked. An empty name leaves the field editable and
        // moves focus to it, overriding the academy-field focus requested above.
        if (!userName.equals("")) {
            nameET.setEnabled(false);
        } else {
            nameET.requestFocus();
        }

        // Email is always read-only because the request sends userEmail from the intent, not this
        // field's text.
        emailET.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from the layout's click handler. The checks run in screen order and stop at the first
     * empty field, which gets the error and the focus; the address may be left empty. The
     * prefilled country code counts as text, so a mobile field holding only that code, say "+91",
     * passes the check.
     */
    public void signupBT(View view) {
        if (nameET.getText().toString().equals("")) {
            nameET.setError(getResources().getString(R.string.enter_valid_user_name));
            nameET.requestFocus();
        } else if (emailET.getText().toString().equals("")) {
            emailET.setError(getResources().getString(R.string.enter_valid_user_email));
            emailET.requestFocus();
        } else if (academyNameET.getText().toString().equals("")) {
            academyNameET.setError(getResources().getString(R.string.enter_valid_user_academy));
            academyNameET.requestFocus();
        } else if (mobileNumberET.getText().toString().equals("")) {
            mobileNumberET.setError(getResources().getString(R.string.enter_valid_user_mobile));
            mobileNumberET.requestFocus();
        } else {
            userName = nameET.getText().toString();
            mobileNumber = mobileNumberET.getText().toString();
            academyName = academyNameET.getText().toString();
            location = addressET.getText().toString();
            // The endpoint string reaches doInBackground as args[0].
            new SignupActivity.SendUserData().execute("https://tcms.example/API/TCMS_NEW/users_data.php");
        }
    }

    private class SendUserData extends AsyncTask<String, String, JSONObject> {
        /**
         * Created in onPreExecute and closed either by the failure Runnable or by onPostExecute on
         * a non-null reply.
         */
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SignupActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the form stays blocked until the request finishes
            // or fails.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject data = null;
            try {
                // Each addFormField adds one named part, and finish sends the request and returns
                // the reply as lines.
                MultipartUtility multipartUtility = new MultipartUtility(args[0], "UTF-8");
                multipartUtility.addFormField("action", "insert_user");
                multipartUtility.addFormField("user_name", userName);
                multipartUtility.addFormField("user_email", userEmail);
                multipartUtility.addFormField("user_password", "NA");
                multipartUtility.addFormField("user_academy_name", academyName);
                multipartUtility.addFormField("user_mobile", mobileNumber);
                multipartUtility.addFormField("user_location", location);
                multipartUtility.addFormField("user_device_info", deviceInfo);
                multipartUtility.addFormField("user_device_id", deviceId);
                // Sends the text Null when no FCM token has been saved yet.
                multipartUtility.addFormField("user_firebase_id", preferences.getString("my_fcm_reg_id", "Null"));
                multipartUtility.addFormField("close", "close");

                String str = "";
                List<String> response = multipartUtility.finish();

                // Only the last line is kept, so the JSON must sit on the final line. For example,
                // the lines "" and "{...}" parse, but a reply spread over several lines fails and
                // goes to the catch.
                for (String line : response) {
                    str = line;
                }
                // With no response lines at all, str stays empty, parsing throws, and the failure
                // path runs.
                data = new JSONObject(str);
            } catch (Exception e) {
                Log.e("rht", "" + e);
                // UI work cannot run on this background thread, so the dismissal and snackbar are
                // posted to the main thread; data stays null, and onPostExecute then does nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        SnackBar();
                    }
                });
            }
            return data;
        }

        @Override
        public void onPostExecute(JSONObject jsonObj) {
            // A null result means the failure Runnable has already closed the dialog.
            if (jsonObj != null) {
                pDialog.cancel();

                try {
                    // getBoolean throws when response is missing, and the catch below then
                    // leaves the user on this screen with an error snackbar.
                    success = jsonObj.getBoolean("response");
                    message = jsonObj.getString("message");

                    if (success == true) {
                        // optJSONArray returns null when data is absent, so a success reply
                        // without it also ends in the catch, with no navigation.
                        JSONArray jsonArr = jsonObj.optJSONArray("data");
                        int arrLen = jsonArr.length();
                        for (int i = 0; i < arrLen; i++) {
                            JSONObject resultObject = jsonArr.getJSONObject(i);
                            // Each row opens and commits its own editor, so when there are several
                            // rows the last one's values win. commit writes synchronously, so the
                            // values are stored before MainMenu starts.
                            SharedPreferences.Editor prefEditor = preferences.edit();
                            prefEditor.putString("user_id", resultObject.optString("user_id").toString());
                            prefEditor.putString("user_name", resultObject.optString("user_name").toString());
                            prefEditor.putString("user_code", resultObject.optString("user_code").toString());
                            // The login counter is stored twice, once as a check copy; the SMS
                            // balance also gets an original_ copy below.
                            prefEditor.putString("user_login_counter_check", resultObject.optString("user_login_counter").toString());
                            prefEditor.putString("user_login_counter", resultObject.optString("user_login_counter").toString());
                            prefEditor.putString("user_academy_name", resultObject.optString("user_academy_name").toString());
                            // The email is saved under use_mail, the key SMSHelp reads for its
                            // contact message.
                            prefEditor.putString("use_mail", resultObject.optString("user_email").toString());
                            prefEditor.putString("user_mobile", resultObject.optString("user_mobile").toString());
                            prefEditor.putString("user_academy_address", resultObject.optString("user_location").toString());
                            prefEditor.putString("user_plan_name", resultObject.optString("user_plan_name").toString());
                            prefEditor.putString("user_plan_start_date", resultObject.optString("user_plan_start_date").toString());
                            prefEditor.putString("user_plan_end_date", resultObject.optString("user_plan_end_date").toString());
                            prefEditor.putString("user_sender_id", resultObject.optString("user_sender_id").toString());
                            prefEditor.putString("user_sms_balance", resultObject.optString("user_sms_balance").toString());
                            prefEditor.putString("original_user_sms_balance", resultObject.optString("user_sms_balance").toString());
                            prefEditor.commit();
                        }

                        Intent inserUserDetails = new Intent(SignupActivity.this, MainMenu.class);
                        // CLEAR_TOP and NEW_TASK together with finishAffinity remove this activity
                        // and the ones below it in the task, so Back from MainMenu does not return
                        // here.
                        inserUserDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        inserUserDetails.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(inserUserDetails);
                        ActivityCompat.finishAffinity(SignupActivity.this);
                    } else {
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("rht", "" + e);
                    Snackbar.make(coordinatorLayout, "Signup failed, please try again.", Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
}
