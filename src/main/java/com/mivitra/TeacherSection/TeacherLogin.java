/*
 * Logs a teacher in by checking their phone number with a Firebase SMS one-time code, then fetches
 * their account from a server and stores it in shared preferences. LoginButton runs in two steps.
 * The first press, with an empty OTP field, starts phone verification, and mCallbacks either saves
 * the verification id or signs in directly. The second press builds a credential from the typed
 * code. A successful sign-in starts GetUserData, which posts the academy code and mobile number in
 * the background, parses the reply, saves the academy and teacher records, picks a default batch
 * and opens TeacherMainMenu. The academy code can also come back from a scanner activity through
 * onActivityResult.
 */
package com.mivitra.TeacherSection;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.AcademyCodeScanner;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherLogin extends AppCompatActivity {
    /**
     * Bound in onCreate; otpInput is made visible only after LoginButton has asked for an SMS
     * code.
     */
    public EditText academyIdInput, mobileNumberInput, otpInput;
    /**
     * Read again from the inputs on each Login press; GetUserData reads academyCode and
     * mobileNumber later, on its background thread.
     */
    public String academyCode, mobileNumber, otpCode;

    public FirebaseAuth mAuth;
    /**
     * Stays null until onCodeSent runs, and verifyVerificationCode pairs the typed code with this
     * id.
     */
    public String mVerificationId;

    public String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE};
    /**
     * Also used as the request code for the scanner activity, so onActivityResult recognises the
     * scanner's reply by this value.
     */
    public final int permissionRequestCode = 100;
    /**
     * Filled from the server reply in onPostExecute and shown as a toast when the login is
     * rejected.
     */
    public String serverMessage = "";
    public boolean responseSuccess;
    public SharedPreferences preferences;
    /**
     * Filled from the teacher's access string; its first entry becomes the default batch.
     */
    public Map<String, String> batchAccessMap = new HashMap<>();


    /**
     * Receives the results of the verifyPhoneNumber call made in LoginButton.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // An automatically verified credential may carry no SMS code; the field is then left
            // as it is, and sign-in goes ahead anyway.
            String code = credential.getSmsCode();
            if (code != null) {
                otpInput.setText(code);
            }
            signInWithPhoneAuthCredential(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // A failure only shows a toast; the inputs stay as LoginButton left them.
            Toast.makeText(TeacherLogin.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // Kept so that a code the user types in by hand can later be paired with this
            // verification id.
            mVerificationId = s;
        }
    };

    private boolean checkPermissions() {
        int result;
        // Below Android 6, permissions are granted at install, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // check which permissions are granted
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : requiredPermissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        // ask for non-granted permissions
        if (!listPermissionsNeeded.isEmpty()) {
            // The user answers later, so false means the permissions were requested, not that they
            // were refused.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permissionRequestCode);
            return false;
        }

        // app has all permissions
        return true;
    }

    /**
     * Signs in with Firebase, and only a confirmed sign-in leads to the server request; of the
     * possible failures, only an invalid-credentials exception puts an error on the OTP field.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // task completes.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    String page = "https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php";
                    new GetUserData().execute(page);
                } else {
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        otpInput.setError("Invalid code entered");
                    }
                }
            }
        });
    }

    /**
     * Builds a credential from the code the user typed and the id saved by onCodeSent.
     */
    private void verifyVerificationCode(String smsCode) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, smsCode);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * On click event of Login Button
     */
    public void LoginButton(View view) {
        // Example: the first press with an empty OTP sends a code and relabels the button "Verify
        // OTP"; a second press with a six-digit code in the field verifies it.
        academyCode = academyIdInput.getText().toString();
        mobileNumber = mobileNumberInput.getText().toString();
        otpCode = otpInput.getText().toString();

        if (otpCode.equals("")) {
            // Locks the number so the one sent to the server on the second press is the one that
            // was verified.
            mobileNumberInput.setEnabled(false);
            mobileNumberInput.setEnabled(false);
            // Waits up to 60 seconds for automatic retrieval; the number goes in exactly as typed,
            // so it must be a full international number starting with + and the country code.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mobileNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    mCallbacks);        // OnVerificationStateChangedCallbacks
            otpInput.setVisibility(View.VISIBLE);
            otpInput.requestFocus();
            ((Button) view).setText("Verify OTP");
        } else {
            // The catch covers a failure while building the credential, such as when no
            // verification id has arrived yet.
            try {
                verifyVerificationCode(otpCode);
            } catch (Exception e) {
                otpInput.setError("OTP not sent yet, please wait and try again");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The scanner returns the academy code in the "CODE" extra.
        if (requestCode == permissionRequestCode && resultCode == RESULT_OK) {
            String callerCode = intent.getStringExtra("CODE");
            academyIdInput.setText(callerCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_login);

        mAuth = FirebaseAuth.getInstance();
        academyIdInput = findViewById(R.id.academyIdEditText);
        mobileNumberInput = findViewById(R.id.mobileNumberEditText);
        otpInput = findViewById(R.id.OTPEditText);
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        academyIdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap on the right drawable opens the academy code scanner
                    if (event.getX() >= (academyIdInput.getWidth() - academyIdInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent intent = new Intent(TeacherLogin.this, AcademyCodeScanner.class);
                        startActivityForResult(intent, permissionRequestCode);

                        // Returning true consumes the tap, so it does not also act as a normal
                        // touch on the field.
                        return true;
                    }
                }
                // Any other touch is passed on for normal editing.
                return false;
            }
        });
        // Asks for any missing permissions each time the screen is created.
        checkPermissions();
    }

    /**
     * Get user data from Server
     */
    private class GetUserData extends AsyncTask<String, String, JSONObject> {
        /**
         * Shown in onPreExecute; on failure it is dismissed from doInBackground, and on a non-null
         * result it is cancelled in onPostExecute.
         */
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TeacherLogin.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject jsonObject = null;
            try {
                // args[0] is the endpoint passed in by signInWithPhoneAuthCredential.
                MultipartUtility multipart = new MultipartUtility(args[0], "UTF-8");
                multipart.addFormField("action", "login_teacher");
                multipart.addFormField("academy", academyCode);
                multipart.addFormField("mobile", mobileNumber);
                multipart.addFormField(MyFunctions.getDateTime(), MyFunctions.getDateTime());
                multipart.addFormField("close", "close");
                // Sends the form and returns the reply as a list of lines.
                List<String> response = multipart.finish(); // response from server.
                String finalOutput = "";
                // Every line is logged but only the last one is kept. Example: for the reply lines
                // ["notice", "{...}"], only "{...}" is parsed.
                for (String temp : response) {
                    finalOutput = temp;
                    Log.w("LOGIN_RESPONSE", temp);
                }
                jsonObject = new JSONObject(finalOutput);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return jsonObject;
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                pDialog.cancel();
                try {
                    // getBoolean and getString throw if a key is missing, which lands in the catch
                    // below and shows the connection error.
                    responseSuccess = jsonObject.getBoolean("response");
                    serverMessage = jsonObject.getString("message");
                    if (responseSuccess) {
                        // Each academy entry writes the same keys, so with several entries the
                        // last one wins; optString stores an empty string for any missing field.
                        JSONArray academyArray = jsonObject.optJSONArray("academy");
                        int len = academyArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject object = academyArray.getJSONObject(i);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("my_account_session", false);
                            editor.putString("user_id", object.optString("user_id").toString());
                            editor.putString("user_name", object.optString("user_name").toString());
                            editor.putString("user_code", object.optString("user_code").toString());
                            editor.putString("user_login_counter_check", object.optString("user_login_counter").toString());
                            // The same login counter is saved under two keys,
                            // user_login_counter_check and user_login_counter.
                            editor.putString("user_login_counter", object.optString("user_login_counter").toString());
                            editor.putString("user_academy_name", object.optString("user_academy_name").toString());
                            editor.putString("use_mail", object.optString("user_email").toString());
                            editor.putString("user_academy_address", object.optString("user_location").toString());
                            editor.putString("user_mobile", object.optString("user_mobile").toString());
                            editor.putString("user_plan_name", object.optString("user_plan_name").toString());
                            editor.putString("user_plan_start_date", object.optString("user_plan_start_date").toString());
                            editor.putString("user_plan_end_date", object.optString("user_plan_end_date").toString());
                            editor.putString("user_slider_code", object.optString("user_slider_code").toString());
                            editor.commit();
                        }

                        // Teacher entries work the same way: each one sets the teacher session
                        // flag and overwrites the same keys, so the last entry wins.
                        JSONArray teacherArray = jsonObject.optJSONArray("teacher");
                        len = teacherArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject object = teacherArray.getJSONObject(i);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("teacher_account_teacher_account_session", true);
                            editor.putString("teacher_account_teacher_id", object.optString("staff_id").toString());
                            editor.putString("teacher_account_teacher_name", object.optString("staff_name").toString());
                            editor.putString("teacher_account_teacher_guardian_name", object.optString("staff_guardian_name").toString());
                            editor.putString("teacher_account_teacher_mobile", object.optString("staff_mobile").toString());
                            editor.putString("teacher_account_teacher_address", object.optString("staff_address").toString());
                            editor.putString("teacher_account_teacher_gender", object.optString("staff_gender").toString());
                            editor.putString("teacher_account_teacher_type", object.optString("staff_type").toString());
                            editor.putString("teacher_account_teacher_access", object.optString("staff_access").toString());
                            editor.putString("teacher_account_teacher_salary_type", object.optString("staff_salary_type").toString());
                            editor.putString("teacher_account_teacher_salary", object.optString("staff_salary").toString());
                            editor.putString("teacher_account_teacher_start_date", object.optString("staff_start_date").toString());
                            editor.putString("teacher_account_teacher_specification", object.optString("staff_specialisation").toString());
                            editor.putString("teacher_account_teacher_qualification", object.optString("staff_qualification").toString());
                            editor.putString("teacher_account_teacher_status", object.optString("staff_status").toString());
                            editor.putString("teacher_account_teacher_added_datetime", object.optString("staff_added_datetime").toString());
                            editor.commit();
                        }
                        // A missing status defaults to ACTIVE, and only the exact string
                        // "INACTIVE" blocks the login; for example, "inactive" in lowercase still
                        // lets the teacher in.
                        boolean accountStatus = !preferences.getString("teacher_account_teacher_status", "ACTIVE").equals("INACTIVE");

                        if(accountStatus == false){
                            Toast.makeText(getApplicationContext(), "Your account is deactivated by admin", Toast.LENGTH_LONG).show();
                        }else {
                            batchAccessMap = MapUtil.stringToMap(preferences.getString("teacher_account_teacher_access", ""));
                            if (batchAccessMap.size() > 0) {
                                // the first batch becomes the default batch
                                String defaultKey = batchAccessMap.entrySet().iterator().next().getKey();
                                if (batchAccessMap.containsKey(defaultKey)) {
                                    String defaultBatchName = batchAccessMap.get(defaultKey);
                                    String[] data = MapUtil.splitBatchAccess(defaultBatchName);
                                    // The batch value must split into at least seven parts. A
                                    // shorter value leaves the saved batch keys as they were, but
                                    // the menu still opens.
                                    if (data.length >= 7) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("teacher_account_teacher_batch_id", defaultKey);
                                        // The same batch id is also saved under the student batch
                                        // key.
                                        editor.putString("student_account_student_batch_id", defaultKey);
                                        editor.putString("teacher_account_teacher_batch_name", data[0]);
                                        editor.putString("teacher_account_teacher_attendance", data[1]);
                                        editor.putString("teacher_account_teacher_exam", data[2]);
                                        editor.putString("teacher_account_teacher_fees", data[3]);
                                        editor.putString("teacher_account_teacher_study_material", data[4]);
                                        editor.putString("teacher_account_teacher_home_work", data[5]);
                                        editor.putString("teacher_account_teacher_online_exam", data[6]);
                                        editor.commit();
                                    }
                                }

                                Intent intent = new Intent(TeacherLogin.this, TeacherMainMenu.class);
                                // With these flags, plus finish() below, the login screen is
                                // removed, so pressing Back from the menu does not return to it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // An empty access map blocks the login even when the account is
                                // active.
                                Toast.makeText(getApplicationContext(), "You have no access rights. Please contact to admin", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // The server rejected the login, so its own message is shown.
                        Toast.makeText(getApplicationContext(), serverMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A malformed reply shows the same message as a network failure.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
