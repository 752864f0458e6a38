/*
 * Drives the homework screens end to end under Robolectric. homeworkList registers a new user
 * through the API, commits its id and code to shared preferences and publishes the local tables.
 * It then seeds a batch with two students and opens the homework list for that batch. addHomework
 * fills and saves one entry through AddHomework and hands its OK result back to the list. rows
 * waits until the list adapter holds an expected number of rows. The tests build on this chain to
 * check listing order, opening each kind of entry, validation, file attachment and the per-student
 * done register.
 */
package com.mivitra.homework;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static com.mivitra.Exams.ExamsTest.batchWithStudents;
import static com.mivitra.Exams.ExamsTest.context;
import static com.mivitra.Exams.ExamsTest.dialog;
import static com.mivitra.Exams.ExamsTest.pickDate;
import static com.mivitra.Exams.ExamsTest.type;
import static com.mivitra.Exams.ExamsTest.waitFor;
import static com.mivitra.student_management.Admin.drawer;
import static com.mivitra.student_management.Admin.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.tuitionclassmanagementsystem.WebViewActivity;
import com.mivitra.tuitionclassmanagementsystem.YoutubePlayer;
import com.mivitra.util.CreateServerJson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

/** Homework, from MainMenu → "Homework" → a batch; posted to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    /**
     * Sends a multipart form to the named endpoint under the fixed API base, taking fields as
     * alternating name/value pairs. An odd-length fields array would throw
     * ArrayIndexOutOfBoundsException on the last index. Only create_database.php also gets the
     * query file built from the JSON that CreateServerJson produces.
     */
    static JSONObject post(String url, String... fields) throws Exception {
        MultipartUtility m = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/" + url, "UTF-8");
        // Steps two at a time, so ("action", "insert_user", "user_name", "Tutor") adds
        // action=insert_user and then user_name=Tutor.
        for (int i = 0; i < fields.length; i += 2) m.addFormField(fields[i], fields[i + 1]);
        if (url.equals("create_database.php"))
            m.addFilePart("query_file", new QueryFile(context()).getFile(new CreateServerJson(context()).GetJson()));
        List<String> reply = m.finish();
        // Only the last line of the reply is parsed as the JSON object, so any earlier lines are
        // ignored.
        return new JSONObject(reply.get(reply.size() - 1));
    }

    /** A new academy on the server with its tables published, and a batch with two students here. */
    static HomeworkList homeworkList() throws Exception {
        // A random UUID in the email gives every run a new address, so repeated runs never
        // register the same user twice.
        Object data = post("users_data.php", "action", "insert_user", "user_name", "Tutor",
                "user_email", "hw" + UUID.randomUUID() + "@example.com", "user_academy_name", "Academy").get("data");
        // The reply's "data" is accepted either as an array, in which case its first element is
        // taken, or as a single object.
        JSONObject user = data instanceof JSONArray ? ((JSONArray) data).getJSONObject(0) : (JSONObject) data;
        // The user id and code are written with commit, which is synchronous, so the screens
        // opened next read this user.
        context().getSharedPreferences("TuitionClassManagementSystem", 0).edit()
                .putString("user_id", user.getString("user_id")).putString("user_code", user.getString("user_code")).commit();
        // The user id is sent as the salt and the user code as the academy; setup stops unless the
        // reply's response is true.
        assertTrue(post("create_database.php", "action", "database_go", "salt", user.getString("user_id"),
                "academy", user.getString("user_code")).getBoolean("response"));
        batchWithStudents();
        HomeworkList list = drawer(R.id.nav_homework, HomeworkList.class);
        // Picks the first entry of the batch chooser so that the list shows that batch's homework.
        dialog(0); // batch "Maths"
        return list;
    }

    /**
     * The type argument is the spinner position. In addAndListHomework, 0 is text, 1 a link, 2
     * YouTube and 3 a file. A null note takes the file branch, and any other value is typed into
     * the homework field. The entry is then saved, and its result is handed to the list by hand,
     * because Robolectric does not deliver it.
     */
    static void addHomework(HomeworkList list, String subject, int type, String note) {
        list.findViewById(R.id.fab).performClick();
        AddHomework add = next(list, AddHomework.class);
        type(add, R.id.homeworkSubjectET, subject);
        type(add, R.id.homeworkTopicET, "Chapter 1");
        // Both the homework date and the submission date are set to today, so the entry lands in
        // the list for the current day.
        LocalDate today = LocalDate.now();
        pickDate(add.findViewById(R.id.homeworkDateET), today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        pickDate(add.findViewById(R.id.homeworkSubmissionDateET), today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        ((Spinner) add.findViewById(R.id.typeSpinner)).setSelection(type);
        if (note != null) type(add, R.id.homeworkET, note);
        else { // FILE: a document picked from the phone goes to the storage
            add.findViewById(R.id.browseFile).performClick();
            // The picker intent is kept both to check its action and to reply to it with the
            // chosen document.
            Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            // The file holds exactly the four bytes of "%PDF". addAndListHomework later checks for
            // that length on the copy that the viewer loads.
            File file = new File(context().getFilesDir(), "sheet.pdf");
            try {
                Files.write(file.toPath(), "%PDF".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The authority must match the app's FileProvider, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context(), "com.mivitra.tuitionclassmanagementsystem.provider", file);
            // Reads of the content URI go through the shadow resolver, so the same four bytes are
            // registered for it as well.
            shadowOf(context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("%PDF".getBytes()));
            shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
            // The toast is polled because the attachment is only confirmed some time after the
            // picker result is delivered.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("File Attached Successfully", ShadowToast.getTextOfLatestToast());
        }
        // The click handler is called directly with a null view.
        add.saveButton(null);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Without this OK result the list has no trigger to reload, and rows would wait for a
        // count it never reaches.
        shadowOf(list).receiveResult(new Intent(list, AddHomework.class), Activity.RESULT_OK, null);
    }

    /**
     * Waits until an adapter exists and its count equals the expected count, then returns the list
     * view.
     */
    static ListView rows(HomeworkList list, int count) {
        ListView rows = list.findViewById(R.id.homeworkListview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return rows;
    }

    /** Text, YouTube, file and link homework posted for the batch, listed for the day (newest first) and opened. */
    @Test
    public void addAndListHomework() throws Exception {
        // The entries are added as Maths, Science, English, Art, and the list is newest first.
        // That puts Art at row 0, English at 1, Science at 2 and Maths at 3, which the row checks
        // below rely on.
        HomeworkList list = homeworkList();
        addHomework(list, "Maths", 0, "Exercises 1 to 5");
        addHomework(list, "Science", 2, "https://www.youtube.com/watch?v=abc123");
        addHomework(list, "English", 3, null);
        addHomework(list, "Art", 1, "https://example.com/sheet");
        ListView rows = rows(list, 4);
        assertEquals("English", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.homeworkSubjectTV)).getText().toString());
        assertEquals("Exercises 1 to 5", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.homeworkNoteTV)).getText().toString());

        // Tapping the note on the link row (Art) must start an activity whose data is that URL.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.homeworkNoteTV).performClick();
        assertEquals("https://example.com/sheet", shadowOf(list).getNextStartedActivity().getDataString());
        // The Science row's YouTube icon starts YoutubePlayer and passes the full watch URL, not
        // just an id, in VIDEO_ID.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.youtubeImageView).performClick();
        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(YoutubePlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=abc123", video.getStringExtra("VIDEO_ID"));

        // The file row opens WebViewActivity, whose WebView is the first child of the content
        // frame. The loaded file: URL must point at a local four-byte copy of the attached
        // document.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.fileLayout).performClick();
        WebViewActivity file = next(list, WebViewActivity.class);
        WebView web = (WebView) ((ViewGroup) file.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && new File(Uri.parse(url).getPath()).length() == 4);
    }

    /** On a phone whose language writes other digits, today's homework is still listed for today. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "ar-rEG")
    public void homeworkListedOnAPhoneWithArabicDigits() throws Exception {
        HomeworkList list = homeworkList();
        addHomework(list, "Maths", 0, "Exercises 1 to 5");
        rows(list, 1);
    }

    /** A picked document whose name has no extension is attached all the same. */
    @Test
    public void fileWithoutExtensionAttached() throws Exception {
        HomeworkList list = homeworkList();
        list.findViewById(R.id.fab).performClick();
        AddHomework add = next(list, AddHomework.class);
        ((Spinner) add.findViewById(R.id.typeSpinner)).setSelection(3);
        add.findViewById(R.id.browseFile).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        // The name "worksheet" has no extension, yet the attach toast must still report success.
        File file = new File(context().getFilesDir(), "worksheet");
        Files.write(file.toPath(), "%PDF".getBytes());
        Uri uri = FileProvider.getUriForFile(context(), "com.mivitra.tuitionclassmanagementsystem.provider", file);
        shadowOf(context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("%PDF".getBytes()));
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File Attached Successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Homework without a subject is not sent. */
    @Test
    public void homeworkWithoutSubjectRefused() throws Exception {
        HomeworkList list = homeworkList();
        list.findViewById(R.id.fab).performClick();
        AddHomework add = next(list, AddHomework.class);
        // Saving with every field empty must flag the subject field and leave the screen open.
        add.saveButton(null);
        assertTrue(((EditText) add.findViewById(R.id.homeworkSubjectET)).getError() != null);
        assertTrue(!add.isFinishing());
    }

    /** Who did today's homework, kept per student and day. */
    @Test
    public void takeHomeworkStatus() throws Exception {
        HomeworkList list = homeworkList();
        // The first item of the list's action bar opens the screen for marking who did today's
        // homework.
        BarMenu.click(list, 0);
        TakeHomeworkStatus status = next(list, TakeHomeworkStatus.class);
        LinearLayout students = status.findViewById(R.id.studentsAttendanceLayout);
        // One row appears for each of the two students seeded by batchWithStudents.
        waitFor(() -> students.getChildCount() == 2);
        ((android.widget.RadioButton) students.getChildAt(0).findViewById(R.id.doneRB)).performClick();
        ((android.widget.RadioButton) students.getChildAt(1).findViewById(R.id.notdoneRB)).performClick();
        // Each radio click is expected to write its row at once. The query takes today's ISO date
        // and orders by student_id, so Asha is read first with DONE and Ravi second with NOT DONE.
        try (Cursor c = new DatabaseHelper(context()).getReadableDatabase().rawQuery(
                "SELECT student_name, status FROM homework_register WHERE date=? ORDER BY student_id", new String[]{LocalDate.now().toString()})) {
            c.moveToNext();
            assertEquals("Asha DONE", c.getString(0) + " " + c.getString(1));
            c.moveToNext();
            assertEquals("Ravi NOT DONE", c.getString(0) + " " + c.getString(1));
        }
    }
}
