/*
 * Signs the user in by Google account email and routes them on according to the server's reply.
 * onCreate shows a disclaimer: ACCEPT requests any runtime permissions not yet granted and DECLINE
 * exits the process. The sign-in button opens the account picker, and its result (request code
 * 111) or a Google Sign-In result (101) sets the email and starts GetUserData. GetUserData posts a
 * login_user form with the email and device details, stores country details looked up by IP
 * address, and parses the last server response line as JSON. On success, a non-empty data array
 * saves the profile to preferences and opens LoginRestoreActivity, while an empty one opens
 * SignupActivity.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.mivitra.Backup.LoginRestoreActivity;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {


    private static final String TAG = LoginActivity.class.getSimpleName();

    public SignInButton googleSignInButton;
    public SharedPreferences preferences;
    /**
     * onActivityResult sets these fields, GetUserData reads them on its background thread, and the
     * signup path passes userName and userEmail on as extras.
     */
    public String userEmail = "", userName = "", deviceId, deviceInfo, responseMessage = "";
    public boolean loginSuccess;
    /**
     * A final int set to a constant is a compile-time constant, which lets it serve as the case
     * label in onRequestPermissionsResult.
     */
    public final int permissionRequestCode = 100;
    /**
     * checkPermissions tests each entry separately and requests only the ones not yet granted.
     */
    public String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        googleSignInButton = findViewById(R.id.sign_in_button);

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        ((TextView) findViewById(R.id.privacyPolicyTV)).setMovementMethod(LinkMovementMethod.getInstance());

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restricts the picker to accounts of type "com.google". The chosen account name
                // arrives in onActivityResult under request code 111.
                Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                try {
                    startActivityForResult(googlePicker, 111);
                } catch (ActivityNotFoundException ex) {
                    Log.w(TAG, ex.toString());
                    Toast.makeText(LoginActivity.this, "Account picker is not available on this device", Toast.LENGTH_LONG).show();
                }

            }
        });


        // If either call throws, the trace is printed and the field stays null, its initial value,
        // when the form is later built.
        try {
            deviceInfo = MyFunctions.getDeviceInfo();
            deviceId = MyFunctions.getDeviceID(getApplicationContext());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // The disclaimer is shown on every creation of this activity, before any sign-in.
        disclaimerAlert();


    }

    public void disclaimerAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to choose ACCEPT or DECLINE.
        builder.setCancelable(false);

        View messageView = getLayoutInflater().inflate(R.layout.dialog_disclaimer, null, false);

        builder.setView(messageView);

        TextView body = messageView.findViewById(R.id.textView49);

        // Makes links in the disclaimer text clickable.
        body.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // The boolean result is ignored; any grant dialog appears on its own.
                checkPermissions();
            }

        });
        builder.setNegativeButton("DECLINE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }

        });

        Dialog dialog = builder.create();

        // The title feature has to be removed before show(); doing it afterwards throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.show();
    }

    /**
     * Returns true without asking below Android 6.0, which has no runtime permissions. Otherwise,
     * if for example CAMERA and SEND_SMS are the only ones denied, it requests just those two with
     * code 100 and returns false.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        List<String> permissionsNeeded = new ArrayList<String>();

        for (String p : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(p);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionRequestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The account picker returns only the account name, so userName is reset to empty and only
        // the email is known on this path.
        if (requestCode == 111) {

            if (resultCode == RESULT_OK) {
                userName = "";
                userEmail = (data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                new GetUserData().execute("https://tcms-api.example/API/TCMS_NEW/users_data.php");
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(LoginActivity.this, "Cancel", Toast.LENGTH_LONG).show();
            }

        }

        // The Google Sign-In path gets both the display name and the email. getResult throws
        // ApiException if the sign-in failed, and then no request is made.
        if (resultCode == RESULT_OK && requestCode == 101) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                userName = account.getDisplayName();
                userEmail = account.getEmail();
                Toast.makeText(getApplicationContext(), account.getPhotoUrl() + "   " + account.getDisplayName() + "   " + account.getEmail(), Toast.LENGTH_LONG).show();

                new GetUserData().execute("https://tcms-api.example/API/TCMS_NEW/users_data.php");

            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    private class GetUserData extends AsyncTask<String, String, JSONObject> {

        /**
         * Shown in onPreExecute and closed either in onPostExecute or, after an exception, on the
         * UI thread from doInBackground.
         */
        private ProgressDialog pDialog;

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user waits for the request to end.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {

            JSONObject jsonObject = null;

            try {

                String charset = "UTF-8";
                String ipData = "";

                // args[0] is the login endpoint passed to execute().
                MultipartUtility multipart = new MultipartUtility(args[0], charset);

                String action = "login_user";

                multipart.addFormField("action", action);
                multipart.addFormField("user_email", userEmail);
                multipart.addFormField("user_location", "");
                multipart.addFormField("user_device_info", deviceInfo);
                multipart.addFormField("user_device_id", deviceId);
                // Sends the saved messaging registration id, or "NA" when none is stored.
                multipart.addFormField("user_firebase_id", preferences.getString("my_fcm_reg_id", "NA"));

                multipart.addFormField("close", "close");

                List<String> response = multipart.finish();

                String data = "";

                // Only the last response line is kept
                for (String s : response) {

                    data = s;

                }

                // Country details looked up from the device's IP address
                try {
                    // The nested try keeps a failed country lookup from stopping the login. Its
                    // exception is logged, and the login response is still parsed.
                    MultipartUtility multipart2 = new MultipartUtility("https://ipapi.co/json/", charset);
                    String data2 = "";
                    List<String> response2 = multipart2.finish();


                    for (String s : response2) {

                        // Lines are trimmed and joined with nothing between them before parsing,
                        // so a JSON body split across lines still parses.
                        data2 = data2 + s.trim();
                    }

                    JSONObject jsonObject2 = new JSONObject(data2);

                    SharedPreferences.Editor editor = preferences.edit();
                    // optString gives an empty string for a missing key, so absent country fields
                    // are stored as "".
                    editor.putString("country_code", jsonObject2.optString("country").toString());
                    editor.putString("country_calling_code", jsonObject2.optString("country_calling_code").toString());
                    editor.putString("country_currency", jsonObject2.optString("currency").toString());
                    editor.putString("country_name", jsonObject2.optString("country_name").toString());

                    // commit() writes synchronously, which is fine here because this runs off the
                    // UI thread.
                    editor.commit();
                } catch (Exception ignored) {
                    Log.w(TAG, "JDOE" + ignored.toString());
                }


                // Parses only the last response line kept above. A non-JSON line throws into the
                // outer catch, which shows the connection error.
                jsonObject = new JSONObject(data);

            } catch (Exception e) {
                Log.w(TAG, "JDOE" + e.toString());
                // Dialogs and toasts must be touched on the UI thread. Because jsonObject stays
                // null, onPostExecute then does nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });

            }

            return jsonObject;
        }

        @Override
        public void onPostExecute(JSONObject json) {

            // A null result means the error was already reported from doInBackground.
            if (json != null) {

                pDialog.cancel();

                try {

                    // getBoolean and getString throw if the key is missing, which leads to the
                    // catch below and the generic connection error.
                    loginSuccess = json.getBoolean("response");
                    responseMessage = json.getString("message");

                    if (loginSuccess) {

                        // optJSONArray returns null when "data" is absent. Calling length() on it
                        // then throws, and the catch below shows the connection error.
                        JSONArray dataArray = json.optJSONArray("data");

                        int data_length = dataArray.length();

                        boolean userExits = false;

                        // Each element writes the same keys, so with several elements the last
                        // one's values remain. Any element at all sets userExits.
                        for (int i = 0; i < data_length; i++) {

                            JSONObject data = dataArray.getJSONObject(i);

                            userExits = true;

                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putString("user_id", data.optString("user_id").toString());
                            editor.putString("user_name", data.optString("user_name").toString());
                            editor.putString("user_code", data.optString("user_code").toString());
                            // The server's login counter is stored under two keys, and the SMS
                            // balance likewise below, as separate copies.
                            editor.putString("user_login_counter_check", data.optString("user_login_counter").toString());
                            editor.putString("user_login_counter", data.optString("user_login_counter").toString());
                            editor.putString("user_academy_name", data.optString("user_academy_name").toString());
                            editor.putString("use_mail", data.optString("user_email").toString());
                            editor.putString("user_academy_address", data.optString("user_location").toString());
                            editor.putString("user_mobile", data.optString("user_mobile").toString());
                            editor.putString("user_plan_name", data.optString("user_plan_name").toString());
                            editor.putString("user_plan_start_date", data.optString("user_plan_start_date").toString());
                            editor.putString("user_plan_end_date", data.optString("user_plan_end_date").toString());
                            editor.putString("user_slider_code", data.optString("user_slider_code").toString());
                            editor.putString("user_sender_id", data.optString("user_sender_id").toString());
                            editor.putString("user_sms_balance", data.optString("user_sms_balance").toString());
                            editor.putString("original_user_sms_balance", data.optString("user_sms_balance").toString());

                            editor.commit();

                        }

                        if (userExits) {


                            Intent intent = new Intent(LoginActivity.this, LoginRestoreActivity.class);

                            // CLEAR_TOP together with NEW_TASK, followed by finish(), removes this
                            // login screen from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);

                            finish();

                        } else {

                            // Success with an empty data array means no profile exists yet, so the
                            // known name and email go to signup.
                            Intent intent = new Intent(LoginActivity.this, SignupActivity.class);

                            intent.putExtra("PROFILE_NAME", userName);
                            intent.putExtra("PROFILE_EMAIL", userEmail);

                            startActivity(intent);

                            finish();
                        }

                    } else {
                        // A failed login shows the server's own message.
                        Toast.makeText(LoginActivity.this, responseMessage, Toast.LENGTH_LONG).show();
                    }


                } catch (Exception ignored) {
                    Log.w(TAG, ignored.toString());
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                }

            }

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // Only the first entry of grantResults is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    String message = "";
                    for (String s : permissions) {
                        message = message + "\n" + s;
                    }

                }
            }
        }
    }
}
