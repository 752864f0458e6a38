package com.mivitra.tuitionclassmanagementsystem;

import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.Server_Configuration.MultipartUtility;
import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.DatabaseHelper;
import com.mivitra.util.CreateServerJson;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Tests of the admin's server-backed screens start with a new account on the server stand-in. */
public abstract class SignedUpAdmin {

    public SharedPreferences prefs;

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A new account on the server stand-in, signed up as SignupActivity does, stored as the app stores it. */
    @Before
    public void signUp() throws Exception {
        String email = "owner" + System.nanoTime() + "@mail.example";
        MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/users_data.php", "UTF-8");
        multipart.addFormField("action", "insert_user");
        multipart.addFormField("user_name", "Owner");
        multipart.addFormField("user_email", email);
        multipart.addFormField("user_academy_name", "Bright Academy");
        multipart.addFormField("user_mobile", "9876543210");
        List<String> reply = multipart.finish();
        JSONObject user = new JSONObject(reply.get(reply.size() - 1)).getJSONArray("data").getJSONObject(0);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TuitionClassManagementSystem", 0);
        prefs.edit().putString("use_mail", email).putString("user_name", "Owner").putString("user_mobile", "9876543210")
                .putString("user_id", user.getString("user_id")).putString("user_code", user.getString("user_code"))
                .putString("user_plan_start_date", "0000-00-00").putString("user_plan_end_date", "0000-00-00").commit();
    }

    /** Uploads the academy's data as BackupMain does, which creates the academy's tables on the server. */
    public void uploadAcademy() throws Exception {
        File queryFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "query.txt");
        Files.write(queryFile.toPath(), new CreateServerJson(RuntimeEnvironment.getApplication()).GetJson().getBytes());
        MultipartUtility multipart = new MultipartUtility("https://api.example/API/TCMS_NEW/create_database.php", "UTF-8", 100000);
        multipart.addFormField("action", "database_go");
        multipart.addFormField("salt", prefs.getString("user_id", "0"));
        multipart.addFormField("academy", prefs.getString("user_code", "0"));
        multipart.addFilePart("query_file", queryFile);
        List<String> reply = multipart.finish();
        assertTrue(new JSONObject(reply.get(reply.size() - 1)).getBoolean("response"));
    }

    /** A plan running today and the batch "Maths" (id 1), published to the server with the academy's tables. */
    public void publishWithBatch() throws Exception {
        prefs.edit().putString("user_plan_start_date", LocalDate.now().minusDays(1).toString())
                .putString("user_plan_end_date", LocalDate.now().plusYears(1).toString()).commit();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO batch_details (batch_name, batch_time, batch_status) VALUES ('Maths', '10:00', 'ACTIVE')");
        uploadAcademy();
    }

    /** Starts the screen that the activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen finishes and hands its result to the one that started it. */
    public static void back(Activity to, Activity from) throws InterruptedException {
        waitFor(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row of the list and picks an option of the dialog it shows. */
    public static void pick(ListView list, int position, int option) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /** Confirms the app's latest (androidx) alert. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
