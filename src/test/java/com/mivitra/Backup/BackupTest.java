/*
 * Robolectric tests that walk the backup screens from MainMenu's drawer, seed and check
 * student_profile through DatabaseHelper, and read results from the screens' public fields.
 * Screens are chained by taking each started Intent and building its activity with fromDrawer or
 * next, while tap and click act as user taps on list rows and dialog buttons. The cloud tests
 * first sign up over HTTP and store user_id and user_code in the shared prefs, which the backup
 * screens then read. completeDownload plays the DownloadManager's part so that restores can
 * finish. Within one test, the database, the prefs and the backup folder are shared by the
 * screens.
 */
package com.mivitra.Backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Backups of the database: local, to the server stand-in (and back at sign-in), to Drive; publishing for students. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the app's main prefs file; the tests write user ids and backup list caches into it
     * directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("TuitionClassManagementSystem", 0);

    /**
     * Polls up to 300 times with 50 ms sleeps, about 15 seconds, idling the main looper each round
     * so that work posted from background threads gets run. The last assertTrue fails the test on
     * timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private void sql(String sql) {
        new DatabaseHelper(app).getWritableDatabase().execSQL(sql);
    }

    /**
     * Names come back sorted and space-joined. An empty table gives "", and a restore can be
     * checked with one string compare.
     */
    private String studentNames() {
        StringBuilder names = new StringBuilder();
        try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT student_name FROM student_profile ORDER BY student_name", null)) {
            while (c.moveToNext()) names.append(c.getString(0)).append(' ');
        }
        return names.toString().trim();
    }

    /** Opens a drawer item of MainMenu and starts the screen it asks for. */
    private static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity removes the Intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the Intent passes its extras on to the new screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(ListView list, int position) {
        // getView with no recycled row builds a fresh row view only to pass to the click; the id
        // argument is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** A new academy on the server stand-in, stored as the sign-in stores it. */
    private void signUp() throws Exception {
        MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/users_data.php", "UTF-8");
        multipart.addFormField("action", "insert_user");
        multipart.addFormField("user_name", "Owner");
        // nanoTime makes the e-mail differ on every run, so each sign-up creates a new academy.
        multipart.addFormField("user_email", "backup" + System.nanoTime() + "@mail.example");
        multipart.addFormField("user_academy_name", "Bright Academy");
        List<String> reply = multipart.finish();
        // The JSON body is taken from the reply's last line, and the user is the first entry of
        // its data array.
        JSONObject user = new JSONObject(reply.get(reply.size() - 1)).getJSONArray("data").getJSONObject(0);
        // commit writes synchronously, so screens built right after this read the new user_id and
        // user_code.
        prefs.edit().putString("user_id", user.getString("user_id")).putString("user_code", user.getString("user_code")).commit();
    }

    @Test
    public void localBackupIsListedRestoredAndDeleted() {
        sql("INSERT INTO student_profile (student_name, student_status) VALUES ('Asha', 'ACTIVE')");
        BackupMain main = fromDrawer(R.id.nav_backup, BackupMain.class);
        main.findViewById(R.id.localBackup).performClick();
        LocalBackupList local = next(main, LocalBackupList.class);
        local.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        assertEquals(1, local.listView.getAdapter().getCount());

        // Replacing Asha with Ravi makes the later restore visible in studentNames.
        sql("DELETE FROM student_profile");
        sql("INSERT INTO student_profile (student_name, student_status) VALUES ('Ravi', 'ACTIVE')");
        tap(local.listView, 0);
        click(R.id.dialog_backup_restore_button_restore);
        assertEquals("Asha", studentNames());

        tap(local.listView, 0);
        click(R.id.dialog_backup_restore_button_delete);
        // Delete must remove both the list row and the file in the backup folder.
        assertEquals(0, local.listView.getAdapter().getCount());
        assertEquals(0, local.folder.list().length);
    }

    /** A local backup's dialog shows its size with the fraction the file has. */
    @Test
    public void localBackupShowsItsSize() {
        BackupMain main = fromDrawer(R.id.nav_backup, BackupMain.class);
        main.findViewById(R.id.localBackup).performClick();
        LocalBackupList local = next(main, LocalBackupList.class);
        local.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        assertEquals(1, local.listView.getAdapter().getCount());
        // The length is read from the one file the backup wrote, so the expected text follows the
        // real size.
        long length = new File(local.folder, local.folder.list()[0]).length();
        tap(local.listView, 0);
        // Bytes are divided by 1000, not 1024, and shown with two decimals. For example 12345
        // bytes gives 12.35 KB.
        assertEquals(String.format("%.2f", length / 1000.0) + " KB",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_backup_restore_size)).getText().toString());
    }

    /**
     * Plays the system's DownloadManager: fetches the last URL the app enqueued into its destination and says it is done;
     * a broken download keeps only the file's first half.
     */
    private static Uri completeDownload(Activity activity, boolean broken) throws Exception {
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = -1;
        // Request ids are scanned from 0 to the request count inclusive, and the highest one still
        // holding a request is kept, which is the last one enqueued. If there is none, id stays
        // -1.
        for (long i = 0; i <= manager.getRequestCount(); i++) if (manager.getRequest(i) != null) id = i;
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        File destination = new File(request.getDestination().getPath());
        destination.getParentFile().mkdirs();
        // The file is fetched over a real connection from the request URI and copied over any
        // existing destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (broken) try (RandomAccessFile file = new RandomAccessFile(destination, "rw")) {
            // Halving the length, for example 8000 bytes to 4000, leaves a truncated file for the
            // app to reject.
            file.setLength(file.length() / 2);
        }
        // The status is set to successful even for a broken file, so the app is told the download
        // succeeded either way.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling runs the app's receiver for the broadcast before the Uri is returned.
        ShadowLooper.idleMainLooper();
        return request.getUri();
    }

    @Test
    public void cloudBackupIsRestoredAtSignIn() throws Exception {
        // The cloud screens read user_code, so an account must exist first.
        signUp();
        sql("INSERT INTO student_profile (student_name, student_status) VALUES ('Asha', 'ACTIVE')");
        BackupMain main = fromDrawer(R.id.nav_backup, BackupMain.class);
        main.findViewById(R.id.cloudBackup).performClick();
        String cachedBackupSinceRemoved = "{\"response\":true,\"data\":[{\"file\":\"old.zip\",\"modification\":\"0\",\"size\":\"1\"}]}";
        // A cached list with one entry is put in place before the screen opens. The wait below
        // ends only once the screen has replaced that cache, which shows a fresh list is fetched
        // rather than the cache used.
        prefs.edit().putString("backup_folder_cache_1", cachedBackupSinceRemoved).commit();
        CloudBackupActivity cloud = next(main, CloudBackupActivity.class);
        waitFor(() -> !prefs.getString("backup_folder_cache_1", "").equals(cachedBackupSinceRemoved));
        assertEquals(0, cloud.listView.getCount()); // a new academy has no backup yet
        cloud.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        // Confirms the backup in the dialog that follows the button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cloud.backupsArray.size() == 1);

        // data lost; at sign-in the backup is listed though the list cached before it was made is still there
        sql("DELETE FROM student_profile");
        String cachedBeforeTheBackup = "{\"response\":true,\"data\":[]}";
        prefs.edit().putString("backup_folder_cache_1", cachedBeforeTheBackup).commit();
        // The controller is kept so the screen can be destroyed later and its receivers checked.
        ActivityController<LoginRestoreActivity> screen = Robolectric.buildActivity(LoginRestoreActivity.class).setup();
        LoginRestoreActivity restore = screen.get();
        waitFor(() -> restore.backupListView.getAdapter() != null && restore.backupListView.getAdapter().getCount() == 1);
        // while no connection is reported, a download that breaks off restores nothing and keeps the user on the list
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info for both mobile and Wi-Fi makes the app see no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        tap(restore.backupListView, 0);
        click(R.id.dialog_backup_restore_button_restore);
        completeDownload(restore, true);
        assertEquals("Error restoring backup", ShadowToast.getTextOfLatestToast());
        // my_account_session left unset means no sign-in was completed.
        assertFalse(restore.isFinishing() || prefs.getBoolean("my_account_session", false));
        // tried again, it is restored once
        tap(restore.backupListView, 0);
        click(R.id.dialog_backup_restore_button_restore);
        Intent downloaded = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Exactly one download receiver is registered on the retry, so the failed attempt left
        // none behind that could run the restore a second time.
        assertEquals(1, application.getReceiversForIntent(downloaded).size());
        completeDownload(restore, false);
        assertEquals("Asha", studentNames());
        // A successful restore moves on to MainMenu.
        assertEquals(MainMenu.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
        screen.destroy();
        // Destroying the screen must unregister its download receiver.
        assertEquals(0, application.getReceiversForIntent(downloaded).size());

        // the cloud list, opened with the old cache, lists the backup too, and its restore does the same through DownloadBackup
        sql("DELETE FROM student_profile");
        // The stale empty cache is put back, so the list must come from the server again.
        prefs.edit().putString("backup_folder_cache_1", cachedBeforeTheBackup).commit();
        CloudBackupActivity list = Robolectric.buildActivity(CloudBackupActivity.class).setup().get();
        waitFor(() -> list.backupsArray.size() == 1);
        tap(list.listView, 0);
        click(R.id.dialog_backup_restore_button_restore);
        Uri url = completeDownload(list, false);
        // The download URL path is built from the user_code and the listed file name.
        assertEquals("/API/BACKUP/" + prefs.getString("user_code", "") + "/" + list.backupsArray.get(0).getFileName(), url.getPath());
        assertEquals("Asha", studentNames());
    }

    @Test
    public void publishedDataReachesTheServer() throws Exception {
        signUp();
        BackupMain main = fromDrawer(R.id.nav_backup, BackupMain.class);
        main.findViewById(R.id.liveDatabase).performClick();
        // Publishing is over once the app records a positive query_file_size.
        waitFor(() -> prefs.getLong("query_file_size", 0) > 0);
        String query = new String(Files.readAllBytes(new File(app.getFilesDir(), "query.txt").toPath()));
        // The exported query names tables with the user_code as a prefix, so student_profile
        // becomes <user_code>_student_profile.
        assertTrue(query.contains(prefs.getString("user_code", "") + "_student_profile"));
    }

    @Test
    public void driveBackupIsRestored() throws Exception {
        sql("INSERT INTO student_profile (student_name, student_status) VALUES ('Asha', 'ACTIVE')");
        BackupActivity drive = fromDrawer(R.id.nav_drive_backup, BackupActivity.class);
        // Idling lets the screen finish its startup work before the button is tested.
        ShadowLooper.idleMainLooper();
        drive.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        // A backup without a chosen folder is refused with a toast.
        assertEquals("Please Select Backup Folder First", ShadowToast.getTextOfLatestToast());
        drive.findViewById(R.id.activity_backup_drive_button_folder).performClick();
        // picks "My Drive" in the Drive picker
        Intent pick = shadowOf(drive).getNextStartedActivity();
        // The picker's Intent is built as an activity. Its first row is tapped and its result is
        // handed back to the Drive screen.
        Activity picker = Robolectric.buildActivity(com.google.android.gms.drive.OpenFileActivity.class, pick).setup().get();
        tap((ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0), 0);
        shadowOf(drive).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // After the folder result, the screen starts a new BackupActivity, and the backup is then
        // made from that one.
        BackupActivity again = next(drive, BackupActivity.class);
        ShadowLooper.idleMainLooper();
        again.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        // The screen finishes itself once the upload is done.
        waitFor(() -> again.isFinishing());

        sql("DELETE FROM student_profile");
        BackupActivity list = fromDrawer(R.id.nav_drive_backup, BackupActivity.class);
        // A fresh screen lists the one Drive backup once loading completes.
        waitFor(() -> list.backupListView.getAdapter() != null && list.backupListView.getAdapter().getCount() == 1);
        // The click goes to the row view itself, so a listener set on that view runs.
        list.backupListView.getAdapter().getView(0, null, list.backupListView).performClick();
        click(R.id.dialog_backup_restore_button_restore);
        waitFor(() -> list.isFinishing());
        assertEquals("Asha", studentNames());
    }
}
