/*
 * Signs a student in with an academy code, a student id and a date of birth, then stores the
 * returned academy and student records in the shared preferences that other student screens read.
 * The date of birth comes only from a date picker, written as year-month-day. The academy code can
 * be typed, or filled by tapping the field's right-hand icon, which opens AcademyCodeScanner and
 * reads back its CODE extra. LoginButton copies the inputs into fields and starts GetUserData,
 * which posts them on a background thread; on the UI thread it saves the records and opens
 * StudentMainMenu unless the stored status is INACTIVE.
 */
package com.mivitra.StudentSection;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.tuitionclassmanagementsystem.AcademyCodeScanner;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentLogin extends AppCompatActivity {

    public EditText academyIdEditText;
    public EditText studentIdEditText;
    public EditText dobEditText;

    /**
     * Checked from onCreate; only the permissions not yet granted are requested, together in one
     * request.
     */
    public String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};
    /**
     * Shared by the permission request and the scanner launch. onActivityResult sees only the
     * scanner result, because permission answers arrive through onRequestPermissionsResult
     * instead.
     */
    public final int permissionRequestCode = 100;
    /**
     * LoginButton copies the inputs into these fields before the task starts, so the background
     * thread reads fixed values rather than the views.
     */
    public String academyCode;
    public String studentId;
    public String studentDob;
    /**
     * Stays null until a date is picked; LoginButton passes it on as it is.
     */
    public String selectedDob;

    public int selectedYear = 0;
    public int selectedMonth = 0;
    public int selectedDay = 0;
    public Calendar calendar;

    /**
     * Set from the server answer in onPostExecute; message is shown as a toast when the login is
     * refused.
     */
    public String message = "";
    public boolean loginSuccess;

    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_login);
        academyIdEditText = (EditText) findViewById(R.id.academyIdEditText);
        studentIdEditText = (EditText) findViewById(R.id.studentIDEditText);
        dobEditText = (EditText) findViewById(R.id.DOBEditText);
        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        // Starts at the current moment; after a pick it holds the chosen day, so the picker
        // reopens there.
        calendar = Calendar.getInstance();

        dobEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Toggles the keyboard before showing the date picker
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

                DatePickerDialog datePickerDialog = new DatePickerDialog(StudentLogin.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                            selectedYear = i;
                            // DatePicker months are 0-based: index 0 becomes selectedMonth 1 and
                            // is padded to 01, while calendar.set below takes the 0-based value.
                            selectedMonth = i1 + 1;
                            selectedDay = i2;
                            selectedDob = i + "-" + String.format(Locale.US, "%02d", selectedMonth) + "-" + String.format(Locale.US, "%02d", i2);
                            dobEditText.setText(MyFunctions.formatDateApp(selectedDob, getApplicationContext()));
                            calendar.set(selectedYear, i1, selectedDay);

                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                // The touchable index depends on the SDK band, and below Lollipop nothing is
                // clicked. Any exception, such as too few touchables, is ignored so the dialog
                // still opens.
                try{
                    // Clicks one of the picker's touchable views before the dialog is shown
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
                        datePickerDialog.getDatePicker().getTouchables().get(1).performClick();
                    else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                        datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
                }catch (Exception e){
                }
                datePickerDialog.show();
            }
        });

        academyIdEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;
                // Only a finger lift whose x lies within the right drawable's width from the
                // field's right edge opens the scanner; other touches return false, so normal
                // editing goes on.
                if (event.getAction()==MotionEvent.ACTION_UP){
                    if(event.getX() >= (academyIdEditText.getWidth() - academyIdEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())){
                        Intent intent = new Intent(StudentLogin.this, AcademyCodeScanner.class);
                        startActivityForResult(intent, permissionRequestCode);
                        return true;
                    }
                }
                return false;
            }
        });

        checkPermissions();
    }

    /**
     * Before Marshmallow, permissions are granted at install, so true is returned at once.
     * Otherwise false means a request is now pending; onCreate ignores the return value.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permissionsNeeded = new ArrayList<String>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionRequestCode);
            return false;
        }
        return true;
    }

    /**
     * Reads the typed code and id and the picked date of birth at tap time, then starts the
     * request with the server address as the task's single argument.
     */
    public void LoginButton(View v){
        academyCode = academyIdEditText.getText().toString();
        studentId = studentIdEditText.getText().toString();
        studentDob = selectedDob;
        new GetUserData().execute("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the scanner's CODE extra replaces the academy field's text; other results
        // leave the field unchanged.
        if (requestCode == permissionRequestCode) {
            if (resultCode == RESULT_OK) {
                String code = data.getStringExtra("CODE");
                academyIdEditText.setText(code);
            }
        }
    }

    /**
     * Takes the server address as its only argument and returns the parsed JSON, or null on any
     * failure.
     */
    private class GetUserData extends AsyncTask<String, String, JSONObject> {
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(StudentLogin.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));

            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject jsonObject = null;
            String finalResult="";
            try {
                MultipartUtility multipart = new MultipartUtility(args[0], "UTF-8");
                multipart.addFormField("action", "login_student");
                multipart.addFormField("academy", academyCode);
                multipart.addFormField("student_id", studentId);
                multipart.addFormField("student_dob", studentDob);
                // Adds a field whose name and value are both the current date-time from
                // MyFunctions.
                multipart.addFormField(MyFunctions.getDateTime(),MyFunctions.getDateTime());
                multipart.addFormField("close","close");
                // finish sends the request and returns the response lines; only the last line is
                // kept and parsed as JSON.
                List<String> response = multipart.finish();
                for (String line : response) {
                    finalResult = line;
                }
                jsonObject = new JSONObject(finalResult);

            }catch (Exception e){

                // On failure the dialog is dismissed here and null is returned, and onPostExecute
                // then does nothing.
                StudentLogin.this.runOnUiThread(new Runnable() {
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
            try {
                if (jsonObject != null) {
                    // The dialog is cancelled only for a non-null result, because the failure path
                    // has already dismissed it.
                    pDialog.cancel();

                    loginSuccess = jsonObject.getBoolean("response");
                    message = jsonObject.getString("message");
                    if (loginSuccess) {
                        // Each academy entry writes the same keys, so with several entries the
                        // last one wins; my_account_session is stored as false each time.
                        JSONArray array = jsonObject.optJSONArray("academy");

                        int array_length = array.length();
                        for (int i = 0; i < array_length; i++) {
                            JSONObject object = array.getJSONObject(i);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("my_account_session", false);
                            editor.putString("user_id", object.optString("user_id").toString());
                            editor.putString("user_name", object.optString("user_name").toString());
                            editor.putString("user_code", object.optString("user_code").toString());
                            editor.putString("user_login_counter_check", object.optString("user_login_counter").toString());
                            editor.putString("user_login_counter", object.optString("user_login_counter").toString());
                            editor.putString("user_academy_name", object.optString("user_academy_name").toString());
                            editor.putString("use_mail", object.optString("user_email").toString());
                            editor.putString("user_academy_address", object.optString("user_location").toString());
                            editor.putString("user_mobile", object.optString("user_mobile").toString());
                            editor.putString("user_slider_code", object.optString("user_slider_code").toString());
                            editor.commit();
                        }


                        // Student entries follow the same pattern. The
                        // student_account_student_batch_id saved here is what StudentHomeworkList
                        // sends with its query.
                        JSONArray student_array = jsonObject.optJSONArray("student");
                        int student_array_length = student_array.length();
                        for (int i = 0; i < student_array_length; i++) {
                            JSONObject object = student_array.getJSONObject(i);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("student_account_student_account_session", true);
                            editor.putString("student_account_student_id", object.optString("student_id").toString());
                            editor.putString("student_account_student_roll_number", object.optString("student_roll_number").toString());
                            editor.putString("student_account_student_name", object.optString("student_name").toString());
                            editor.putString("student_account_student_guardian_name", object.optString("student_guardian_name").toString());
                            editor.putString("student_account_student_mobile", object.optString("student_mobile").toString());
                            editor.putString("student_account_student_mobile_2", object.optString("student_mobile_2").toString());
                            editor.putString("student_account_student_address", object.optString("student_address").toString());
                            editor.putString("student_account_student_gender", object.optString("student_gender").toString());
                            editor.putString("student_account_student_batch_id", object.optString("student_batch_id").toString());
                            editor.putString("student_account_student_batch_name", object.optString("student_batch_name").toString());
                            editor.putString("student_account_student_fees_type", object.optString("student_fees_type").toString());
                            editor.putString("student_account_student_fees", object.optString("student_fees").toString());
                            editor.putString("student_account_student_fees_installments", object.optString("student_fees_installments").toString());
                            editor.putString("student_account_student_start_date", object.optString("student_start_date").toString());
                            editor.putString("student_account_student_end_date", object.optString("student_end_date").toString());
                            editor.putString("student_account_student_dob", object.optString("student_dob").toString());
                            editor.putString("student_account_student_class_subject", object.optString("student_class_subject").toString());
                            editor.putString("student_account_student_school_college", object.optString("student_school_college").toString());
                            editor.putString("student_account_student_status", object.optString("student_status").toString());
                            editor.putString("student_account_student_field1", object.optString("student_field1").toString());
                            editor.putString("student_account_student_field2", object.optString("student_field2").toString());
                            editor.putString("student_account_student_field3", object.optString("student_field3").toString());
                            editor.putString("student_account_student_added_datetime", object.optString("student_added_datetime").toString());
                            editor.commit();
                        }

                        // Status is read back from the stored preferences rather than from the
                        // JSON, and defaults to ACTIVE when never stored; only the exact value
                        // INACTIVE blocks the login.
                        if (prefs.getString("student_account_student_status","ACTIVE").equals("INACTIVE")){
                            Toast.makeText(getApplicationContext(), "Your account is deactived by admin", Toast.LENGTH_LONG).show();
                        }else {
                            // Starting Main Dashboard
                            Intent intent = new Intent(StudentLogin.this, StudentMainMenu.class);
                            // CLEAR_TOP with NEW_TASK starts the menu, and finish removes this
                            // screen so Back does not return to the login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else if (!loginSuccess) {
                        // A refused login shows the server's own message and leaves the inputs in
                        // place for another try.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // A missing key, or a missing academy or student array, ends here and shows the
                // generic connection error instead of the server message.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
            }
        }
    }
}
