/*
 * Exercises the online-exam admin flow from MainMenu's drawer: categories, exams inside a
 * category, questions, a timed trial of the exam by the admin, and its stored results, with each
 * list refreshed from the server after every change. The class extends SignedUpAdmin and uses
 * inherited helpers (waitFor, next, back, pick, row, confirm, prefs) together with the statically
 * imported open. addExam creates one category and one exam and keeps the category list in a field
 * for later steps. twoQuestions and startTrial work on that exam, so tests call them in that
 * order. takenTimes queries the results table over the API to check what each trial stored.
 */
package com.mivitra.OnlineExamsAdmin;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static com.mivitra.tuitionclassmanagementsystem.ToolsTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.tuitionclassmanagementsystem.MainMenu;
import com.mivitra.tuitionclassmanagementsystem.QueryFile;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.tuitionclassmanagementsystem.SignedUpAdmin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Online exams from MainMenu: category, exam, questions, the admin's trial and its result, all kept on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineExamsTest extends SignedUpAdmin {

    @Before
    public void setUp() throws Exception {
        // Runs before each test. addExam ticks the first batch checkbox, which depends on this
        // setup having a batch.
        publishWithBatch();
    }

    /**
     * Category list of the current test, set by addExam or categoryWithoutBatches;
     * editAndDeleteExamAndCategory returns to it after working on the exam list.
     */
    ExamsCategoryList categories;

    /** An exam category for the batch, and an exam in it, are listed from the server. */
    OnlineExamsList addExam() throws Exception {
        categories = (ExamsCategoryList) open(Robolectric.buildActivity(MainMenu.class).setup().get(), R.id.nav_online_exams, ExamsCategoryList.class);
        // The list loads from the server behind a progress dialog; the add button is used only
        // after the dialog has closed.
        waitFor(() -> !categories.mProgress.isShowing());
        categories.findViewById(R.id.fab).performClick();
        AddExamCategory addCategory = next(categories, AddExamCategory.class);
        ((EditText) addCategory.findViewById(R.id.categoryNameET)).setText("Weekly tests");
        ((CheckBox) addCategory.findViewById(R.id.batchLinearLayout).findViewById(R.id.selectCB)).setChecked(true);
        ((CheckBox) addCategory.findViewById(R.id.statusCB)).setChecked(true);
        // saveButton is a view click handler, so it is called directly with a null view.
        addCategory.saveButton(null);
        back(categories, addCategory);
        // The list reloads asynchronously after returning, so the count is polled rather than read
        // once.
        waitFor(() -> categories.categoriesListView.getAdapter().getCount() == 1);
        assertEquals("Weekly tests", row(categories.categoriesListView, 0, R.id.categoryNameTextView));
        // A category tied to one batch shows ":1:" here; categoryWithoutBatches expects ":" when
        // no batch was ticked.
        assertEquals(":1:", row(categories.categoriesListView, 0, R.id.categoryTimeTextView));

        // On a category row, pick index 0 opens the exam list and index 1 opens the category
        // editor.
        pick(categories.categoriesListView, 0, 0);
        OnlineExamsList exams = next(categories, OnlineExamsList.class);
        waitFor(() -> !exams.mProgress.isShowing());
        exams.findViewById(R.id.fab).performClick();
        AddOnlineExams addExam = next(exams, AddOnlineExams.class);
        ((EditText) addExam.findViewById(R.id.examNameET)).setText("Test 1");
        addExam.saveButton(null);
        // The first save, with no time entered, must be refused with this error on the time field;
        // the second save with 10 minutes passes.
        assertEquals("Please Enter Valid Total Time", ((EditText) addExam.findViewById(R.id.testTimeET)).getError().toString());
        ((EditText) addExam.findViewById(R.id.testTimeET)).setText("10");
        ((CheckBox) addExam.findViewById(R.id.statusCB)).setChecked(true);
        addExam.saveButton(null);
        back(exams, addExam);
        waitFor(() -> exams.examsListView.getAdapter().getCount() == 1);
        assertEquals("Test 1", row(exams.examsListView, 0, R.id.categoryNameTextView));
        return exams;
    }

    /**
     * choices needs at least four entries, filled in order. radioButton2 marks the second choice
     * as correct, which is "4" and "9" in twoQuestions.
     */
    void addQuestion(QuestionsList questions, String question, String... choices) throws Exception {
        questions.findViewById(R.id.fab).performClick();
        AddQuestions add = next(questions, AddQuestions.class);
        ((EditText) add.findViewById(R.id.questionET)).setText(question);
        int[] ids = {R.id.choice1ET, R.id.choice2ET, R.id.choice3ET, R.id.choice4ET};
        for (int i = 0; i < 4; i++) ((EditText) add.findViewById(ids[i])).setText(choices[i]);
        add.findViewById(R.id.radioButton2).performClick();
        add.saveButton(null);
        back(questions, add);
    }

    /** Opens the exam's questions and writes two: "2 + 2 ?" (answer 4) and "3 x 3 ?" (answer 9). */
    QuestionsList twoQuestions(OnlineExamsList exams) throws Exception {
        // On an exam row, pick index 0 opens the editor, 1 the questions, 2 a trial and 3 the
        // results.
        pick(exams.examsListView, 0, 1);
        QuestionsList questions = next(exams, QuestionsList.class);
        waitFor(() -> !questions.mProgress.isShowing());
        addQuestion(questions, "2 + 2 ?", "3", "4", "5", "6");
        addQuestion(questions, "3 x 3 ?", "6", "9", "12", "3");
        return questions;
    }

    /** Two questions are written and saved, one is edited; the admin tries the exam (one right, one wrong) and the result is listed. */
    @Test
    public void questionsTrialAndResult() throws Exception {
        OnlineExamsList exams = addExam();
        QuestionsList questions = twoQuestions(exams);
        assertEquals(2, questions.questionsListView.getAdapter().getCount());
        // The update_data bar item saves the question list; the activity finishing is the signal
        // that the save is done.
        BarMenu.click(questions, R.id.update_data);
        waitFor(questions::isFinishing);

        pick(exams.examsListView, 0, 1);
        QuestionsList saved = next(exams, QuestionsList.class);
        waitFor(() -> saved.questionsListView.getAdapter().getCount() == 2);
        // Row 1 is the second question; tapping it opens AddQuestions with its text loaded for
        // editing.
        saved.questionsListView.performItemClick(saved.questionsListView.getAdapter().getView(1, null, saved.questionsListView), 1, 0);
        AddQuestions edit = next(saved, AddQuestions.class);
        EditText second = edit.findViewById(R.id.questionET);
        assertEquals("3 x 3 ?", second.getText().toString());
        second.setText("3 times 3 ?");
        edit.saveButton(null);
        back(saved, edit);
        BarMenu.click(saved, R.id.update_data);
        waitFor(saved::isFinishing);

        pick(exams.examsListView, 0, 2);
        StartTestActivity test = next(exams, StartTestActivity.class);
        LinearLayout rows = test.findViewById(R.id.questionsLoadLayout);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("3 times 3 ?", ((TextView) rows.getChildAt(1).findViewById(R.id.questionTextView)).getText().toString());
        // Accepts the start prompt so the timer and answering begin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((RadioButton) rows.getChildAt(0).findViewById(R.id.choice2RadioButton)).setChecked(true);
        ((RadioButton) rows.getChildAt(1).findViewById(R.id.choice1RadioButton)).setChecked(true);
        // SubmitAlert is a click handler called with a null view; it asks for confirmation, which
        // the next line accepts.
        test.SubmitAlert(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choice 2 for "2 + 2 ?" is "4" (right) and choice 1 for the edited question is "6"
        // (wrong), so 1 right and 1 wrong are expected.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.correctTextView) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) result.findViewById(R.id.correctTextView)).getText().toString());
        assertEquals("1", ((TextView) result.findViewById(R.id.wrongTextView)).getText().toString());

        pick(exams.examsListView, 0, 3);
        ExamResults results = next(exams, ExamResults.class);
        waitFor(() -> results.studentsListView.getAdapter() != null && results.studentsListView.getAdapter().getCount() == 1);
        // Each question counts one mark: 1 obtained out of a maximum of 2.
        assertEquals("1", row(results.studentsListView, 0, R.id.obtainedMarksTV));
        assertEquals("2", row(results.studentsListView, 0, R.id.maxMarksTV));
        // Tapping the result row and confirming removes it, so the list ends empty.
        results.studentsListView.performItemClick(results.studentsListView.getAdapter().getView(0, null, results.studentsListView), 0, 0);
        confirm();
        waitFor(() -> results.studentsListView.getAdapter().getCount() == 0);
    }

    /** Starts the admin's trial of the exam's first row and says Yes to "Ready to play?". */
    StartTestActivity startTrial(OnlineExamsList exams) throws Exception {
        pick(exams.examsListView, 0, 2);
        StartTestActivity test = next(exams, StartTestActivity.class);
        LinearLayout rows = test.findViewById(R.id.questionsLoadLayout);
        waitFor(() -> rows.getChildCount() == 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return test;
    }

    /** The shown result dialog, once it is newer than {@code before}. */
    static Dialog resultAfter(Dialog before) throws Exception {
        // Comparing identity with the earlier dialog skips a result dialog left from a previous
        // trial, and the correctTextView check tells the result layout apart from alert dialogs.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.correctTextView) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String count(Dialog result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /** The taken_time column of the exam's stored results, oldest first, as the server keeps it. */
    List<Object> takenTimes() throws Exception {
        // Posts a multipart form with action get_data_new, sending the SQL as a file built by
        // QueryFile.
        MultipartUtility multipart = new MultipartUtility("https://tuition-api.example/API/TCMS_NEW/STUDENT/student_data_go.php", "UTF-8");
        multipart.addFormField("action", "get_data_new");
        multipart.addFilePart("query", new QueryFile(RuntimeEnvironment.getApplication()).getFile(
                "SELECT taken_time FROM `" + prefs.getString("user_code", "") + "_online_exam_results` ORDER BY result_id;"));
        multipart.addFormField("salt", prefs.getString("user_id", "0"));
        multipart.addFormField("academy", prefs.getString("user_code", "0"));
        List<String> reply = multipart.finish();
        // The JSON reply is the last line the utility returns; its data array holds one object per
        // row.
        JSONArray data = new JSONObject(reply.get(reply.size() - 1)).getJSONArray("data");
        List<Object> times = new java.util.ArrayList<>();
        for (int i = 0; i < data.length(); i++) times.add(data.getJSONObject(i).getString("taken_time"));
        return times;
    }

    /** Two timed trials of a 10-minute exam: the pie colours its slices by what they count, the time taken is stored,
     *  and running out of time while "Want to submit quiz?" is open grades and saves the test once. */
    @Test
    public void timedTrials() throws Exception {
        OnlineExamsList exams = addExam();
        QuestionsList questions = twoQuestions(exams);
        BarMenu.click(questions, R.id.update_data);
        // The questions must be saved before a trial can load them.
        waitFor(questions::isFinishing);

        // first trial: one wrong answer, one left out, submitted after about two minutes
        StartTestActivity first = startTrial(exams);
        LinearLayout rows = first.findViewById(R.id.questionsLoadLayout);
        // Advances the main looper clock by 125 seconds, so the timer shows 2 minutes 5 seconds
        // and the stored time later starts with "2:".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        ((RadioButton) rows.getChildAt(0).findViewById(R.id.choice1RadioButton)).setChecked(true);
        // Remembers the current dialog so that resultAfter waits for a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        first.SubmitAlert(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog result = resultAfter(before);
        assertEquals("0", count(result, R.id.correctTextView));
        assertEquals("1", count(result, R.id.wrongTextView));
        // Choice 1 for "2 + 2 ?" is "3" (wrong) and the second question is left blank: 0 right, 1
        // wrong, 1 not attended.
        assertEquals("1", count(result, R.id.notAttendedTextView));
        // With no right answers, the first slice is the wrong count in red, followed by grey for
        // the left-out question; in the second trial the first slice is green for its one right
        // answer.
        assertEquals("Wrong", first.pieDataSet.getEntries().get(0).getLabel());
        assertEquals(Color.RED, first.pieDataSet.getColor(0));
        assertEquals(Color.GRAY, first.pieDataSet.getColor(1));
        // Closes the first result before the second trial starts.
        result.findViewById(R.id.okBT).performClick();

        // second trial: one right answer; time runs out while the submit question is open, then the user says Yes
        StartTestActivity second = startTrial(exams);
        LinearLayout rows2 = second.findViewById(R.id.questionsLoadLayout);
        ((RadioButton) rows2.getChildAt(0).findViewById(R.id.choice2RadioButton)).setChecked(true);
        Dialog before2 = ShadowDialog.getLatestDialog();
        second.SubmitAlert(null);
        // Holds the confirmation dialog itself, because the time-out can show other dialogs before
        // Yes is tapped.
        android.app.AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
        // Ten minutes is the exam's full time, so the timer runs out while the submit question is
        // still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog result2 = resultAfter(before2);
        // Waits for the save's progress dialog to close, so the server read below sees the stored
        // result.
        waitFor(() -> !second.mProgress.isShowing());
        assertEquals("1", count(result2, R.id.correctTextView));
        assertEquals("0", count(result2, R.id.wrongTextView));
        assertEquals("1", count(result2, R.id.notAttendedTextView));
        assertEquals(Color.GREEN, second.pieDataSet.getColor(0));
        assertEquals(Color.GRAY, second.pieDataSet.getColor(1));

        List<Object> times = takenTimes();
        // Exactly two rows, so the time-out and the late Yes together stored a single result for
        // the second trial.
        assertEquals(2, times.size());
        assertEquals(true, ((String) times.get(0)).startsWith("2:"));
        // The full ten minutes is stored as "10:0", with the seconds not padded.
        assertEquals("10:0", times.get(1));
    }

    /** With no batch left on the device, a category is still added and then renamed. */
    @Test
    public void categoryWithoutBatches() throws Exception {
        // With every local batch deleted, the category is saved without ticking any batch
        // checkbox.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DELETE FROM batch_details");
        categories = (ExamsCategoryList) open(Robolectric.buildActivity(MainMenu.class).setup().get(), R.id.nav_online_exams, ExamsCategoryList.class);
        waitFor(() -> !categories.mProgress.isShowing());
        categories.findViewById(R.id.fab).performClick();
        AddExamCategory add = next(categories, AddExamCategory.class);
        ((EditText) add.findViewById(R.id.categoryNameET)).setText("Weekly tests");
        add.saveButton(null);
        back(categories, add);
        waitFor(() -> categories.categoriesListView.getAdapter().getCount() == 1);
        // With no batch linked, the time label is just ":".
        assertEquals(":", row(categories.categoriesListView, 0, R.id.categoryTimeTextView));

        pick(categories.categoriesListView, 0, 1);
        EditExamCategory edit = next(categories, EditExamCategory.class);
        ((EditText) edit.findViewById(R.id.categoryNameET)).setText("Monthly tests");
        edit.saveButton(null);
        back(categories, edit);
        // The count stays at 1 after a rename, so the row text itself is polled.
        waitFor(() -> "Monthly tests".equals(row(categories.categoriesListView, 0, R.id.categoryNameTextView)));
    }

    /** The exam is renamed and then deleted; so is its category; each list shows the change from the server. */
    @Test
    public void editAndDeleteExamAndCategory() throws Exception {
        OnlineExamsList exams = addExam();
        // Index 0 on the exam row opens EditOnlineExams, which is used first for renaming and then
        // for deleting.
        pick(exams.examsListView, 0, 0);
        EditOnlineExams editExam = next(exams, EditOnlineExams.class);
        ((EditText) editExam.findViewById(R.id.examNameET)).setText("Test 1 revised");
        editExam.saveButton(null);
        back(exams, editExam);
        waitFor(() -> !exams.mProgress.isShowing());
        assertEquals("Test 1 revised", row(exams.examsListView, 0, R.id.categoryNameTextView));
        pick(exams.examsListView, 0, 0);
        EditOnlineExams deleteExam = next(exams, EditOnlineExams.class);
        // DeleteButton is a click handler called with a null view; confirm answers the prompt it
        // shows.
        deleteExam.DeleteButton(null);
        confirm();
        back(exams, deleteExam);
        waitFor(() -> exams.examsListView.getAdapter().getCount() == 0 && !exams.mProgress.isShowing());

        // The categories field from addExam is still the live category list beneath the exam
        // screens.
        pick(categories.categoriesListView, 0, 1);
        EditExamCategory editCategory = next(categories, EditExamCategory.class);
        ((EditText) editCategory.findViewById(R.id.categoryNameET)).setText("Monthly tests");
        editCategory.saveButton(null);
        back(categories, editCategory);
        waitFor(() -> !categories.mProgress.isShowing());
        assertEquals("Monthly tests", row(categories.categoriesListView, 0, R.id.categoryNameTextView));
        pick(categories.categoriesListView, 0, 1);
        EditExamCategory deleteCategory = next(categories, EditExamCategory.class);
        // The category screen's handler is named deleteButton, in lower case, unlike the exam
        // screen's DeleteButton.
        deleteCategory.deleteButton(null);
        confirm();
        back(categories, deleteCategory);
        waitFor(() -> categories.categoriesListView.getAdapter().getCount() == 0 && !categories.mProgress.isShowing());
    }
}
