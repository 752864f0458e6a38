/*
 * Test helpers that play the admin's part through the app's own code. signUp posts a new academy
 * to the server and keeps its id and code in the app's preferences. student and teacher insert
 * rows in the device database, and upload sends those tables to the server as SQL statements. The
 * expected order is signUp, then the local rows, then upload, which clears the preferences so the
 * next login starts with no session. After that, sql changes the server tables directly, and
 * login, next, touch and scanAcademyCode drive the screens from MainActivity onward.
 */
package com.mivitra.StudentSection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.AcademyCodeScanner;
import com.mivitra.tuitionclassmanagementsystem.MainActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.CreateServerJson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/** The admin's side for the student and teacher tests: an academy on the server stand-in, its people, the upload. */
public class Academy {

    /**
     * The Robolectric application, which every helper uses for databases, preferences and files.
     */
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences file holding the app's session keys; mode 0 is private.
     */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences("TuitionClassManagementSystem", 0);
    }

    /**
     * Academy id from the last signUp, kept here so sql still has it after upload has cleared the
     * preferences; it is null until signUp runs.
     */
    static String userId;

    /**
     * Sends the request and parses the last line of the reply as a JSON object. An empty reply
     * makes lines.size() - 1 equal -1, and get throws.
     */
    static JSONObject post(MultipartUtility request) throws Exception {
        List<String> lines = request.finish();
        return new JSONObject(lines.get(lines.size() - 1));
    }

    /** Signs a new academy up on the server (as SignupActivity does), keeps its id and code as the admin's; returns the code. */
    public static String signUp() throws Exception {
        // Makes the app's AsyncTasks run at once on the calling thread, so the login and menu
        // tasks finish inside the test's own calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MultipartUtility request = new MultipartUtility("https://tcms.example/API/TCMS_NEW/users_data.php", "UTF-8");
        request.addFormField("action", "insert_user");
        // A random UUID gives each sign-up a fresh email, so any number of tests can sign up
        // against the same server.
        request.addFormField("user_email", "owner" + UUID.randomUUID() + "@example.com");
        request.addFormField("user_name", "Owner");
        request.addFormField("user_academy_name", "Bright Academy");
        request.addFormField("user_mobile", "9000000001");
        // The reply's data array holds the created user; only its first element is read.
        JSONObject user = post(request).getJSONArray("data").getJSONObject(0);
        userId = user.getString("user_id");
        // commit writes before returning, so upload can read user_id and user_code straight away.
        prefs().edit().putString("user_id", user.getString("user_id")).putString("user_code", user.getString("user_code")).commit();
        return user.getString("user_code");
    }

    /** Admits a student of batch 1 "Maths" in the admin's database; returns the student id. */
    public static String student(String name, String dob, String mobile, String status) {
        ContentValues values = new ContentValues();
        // Columns the tests don't check get empty strings, so each row carries the full set of
        // student columns.
        for (String column : new String[]{"student_roll_number", "student_guardian_name", "student_mobile_2", "student_address",
                "student_gender", "student_fees_installments", "student_class_subject", "student_school_college",
                "student_field1", "student_field2", "student_field3", "student_end_date"}) {
            values.put(column, "");
        }
        values.put("student_name", name);
        values.put("student_dob", dob);
        values.put("student_mobile", mobile);
        values.put("student_batch_id", "1");
        values.put("student_batch_name", "Maths");
        values.put("student_fees_type", "Monthly");
        values.put("student_fees", "500");
        values.put("student_status", status);
        values.put("student_start_date", "2026-01-01");
        values.put("student_added_datetime", "2026-01-01 10:00:00");
        StudentDetailsDbAdapter students = new StudentDetailsDbAdapter(app()).open();
        // The row id becomes the student id that the login screen is given.
        long id = students.insertStudentData(values);
        students.close();
        return String.valueOf(id);
    }

    /** Adds a teacher with access to batch 1 "Maths" (all modules) in the admin's database. */
    public static void teacher(String name, String mobile, String status) {
        ContentValues values = new ContentValues();
        for (String column : new String[]{"staff_guardian_name", "staff_address", "staff_gender", "staff_salary_type",
                "staff_salary", "staff_start_date", "staff_qualification", "staff_added_datetime"}) {
            values.put(column, "");
        }
        values.put("staff_name", name);
        values.put("staff_mobile", mobile);
        values.put("staff_type", "Teacher");
        values.put("staff_specialisation", "Algebra");
        values.put("staff_status", status);
        values.put("staff_access", "1=Maths_1_1_1_1_1_1");
        StaffDetailsDbAdapter staff = new StaffDetailsDbAdapter(app()).open();
        staff.insertStaffData(values);
        staff.close();
    }

    /** Puts the academy's tables on the server as BackupMain.UploadDatabase does: CreateServerJson's statements to create_database.php. */
    public static void upload() throws Exception {
        File queryFile = new File(app().getFilesDir(), "query.txt");
        // GetJson builds the statements from the device tables at this moment, so rows inserted
        // after this call are not uploaded.
        Files.write(queryFile.toPath(), new CreateServerJson(app()).GetJson().getBytes());
        MultipartUtility request = new MultipartUtility("https://api.example/API/TCMS_NEW/create_database.php", "UTF-8", 100000);
        request.addFormField("action", "database_go");
        // Both fields fall back to "0" when signUp has not run.
        request.addFormField("salt", prefs().getString("user_id", "0"));
        request.addFormField("academy", prefs().getString("user_code", "0"));
        request.addFilePart("query_file", queryFile);
        // The server's response flag must be true, or the test fails here.
        assertEquals(true, post(request).getBoolean("response"));
        // Clearing every key logs the admin out of the device, so a student or teacher login after
        // this starts with no session.
        prefs().edit().clear().commit();
    }

    /**
     * Builds ContentValues from alternating keys and values: values("a", "1", "b", "2") gives a=1
     * and b=2. An odd count throws on pairs[i + 1], and a repeated key keeps its last value.
     */
    public static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /** The logins ask for these on start. */
    public static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE);
    }

    /** Runs a statement on the academy's tables on the server, as the admin's online-exam screens do. */
    public static void sql(String code, String query) throws Exception {
        MultipartUtility request = new MultipartUtility("https://api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
        request.addFormField("action", "set_query_new");
        // Uses the static userId, not the preferences, because upload has already cleared them.
        request.addFormField("salt", userId);
        request.addFormField("academy", code);
        request.addFormField("query", query);
        assertEquals(true, post(request).getBoolean("response"));
    }

    /** From the start (no session): the login that the button opens. */
    public static <T extends Activity> T login(int button, Class<T> login) {
        // Permissions are granted before MainActivity starts, so no request interrupts the flow.
        grant();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click must start the login; next then checks its class and builds it.
        start.findViewById(button).performClick();
        return next(start, login);
    }

    /** A touch on the login's academy-code field starts nothing; one on its icon starts AcademyCodeScanner, whose scan fills the field. */
    public static void scanAcademyCode(Activity login, String code) {
        EditText field = login.findViewById(R.id.academyIdEditText);
        // With a width of 400, this touches x = 200, the field's middle, away from the icon.
        touch(login, field, field.getWidth() / 2);
        // The touch on the middle must not have started any screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // With width 400 and right compound padding 60, x = 400 - 30 = 370, the middle of the
        // icon's strip.
        touch(login, field, field.getWidth() - field.getCompoundPaddingRight() / 2);
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(AcademyCodeScanner.class.getName(), scan.getComponent().getClassName());
        AcademyCodeScanner scanner = Robolectric.buildActivity(AcademyCodeScanner.class, scan).setup().get();
        // A QR result whose text is the code, with no raw bytes and no points.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // Hands the scanner's result code and intent back to the login's onActivityResult for the
        // same intent.
        shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(code, field.getText().toString());
    }

    /** A finger down and up on the view, x pixels from its left edge, through the screen's window. */
    static void touch(Activity screen, View view, int x) {
        int[] at = new int[2];
        // The view's top-left corner in window coordinates, which is what the decor view expects.
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatching through the decor view runs hit-testing and the field's touch handling
            // as a real finger would; y is the view's vertical middle.
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + view.getHeight() / 2f, 0));
        }
    }

    /** Starts the screen that the given one started last, with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent off the shadow's record of started intents. If no screen was started,
        // it is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the tasks the new screen posted to the main looper while starting, so its views are
        // filled before the caller checks them.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
