/*
 * Records a student's performance under Robolectric and then reads it back and deletes it. The
 * test walks from the batch chooser to the student list and the student's performance screen, and
 * it relays results between screens by hand.
 */
package com.mivitra.performance;

import static com.mivitra.Exams.ExamsTest.batchWithStudents;
import static com.mivitra.Exams.ExamsTest.clickRow;
import static com.mivitra.Exams.ExamsTest.dialog;
import static com.mivitra.Exams.ExamsTest.pickDate;
import static com.mivitra.Exams.ExamsTest.waitFor;
import static com.mivitra.student_management.Admin.drawer;
import static com.mivitra.student_management.Admin.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RatingBar;

import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A student's performance, from MainMenu → "Exams & Performance" → a batch → "Performance". */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    /**
     * One record is saved with behaviour rated 4 and task rated 3. The Details dialog must show
     * those exact ratings, and Delete Record followed by the positive button must leave the list
     * empty.
     */
    @Test
    public void recordViewAndDeletePerformance() {
        batchWithStudents();
        SelectPerformanceBatch batches = drawer(R.id.nav_exams_performance, SelectPerformanceBatch.class);
        clickRow(batches.findViewById(R.id.batchListview), 0);
        // The option chooser shown after picking the batch lists "Performance" first.
        dialog(0); // "Performance"
        PerformanceStudentList students = next(batches, PerformanceStudentList.class);
        clickRow(students.findViewById(R.id.studentsListview), 0);
        StudentPerformance performance = next(students, StudentPerformance.class);
        performance.findViewById(R.id.fab).performClick();
        AddPerformance add = next(performance, AddPerformance.class);
        pickDate(add.findViewById(R.id.testDateET), 2026, 5, 2);
        ((RatingBar) add.findViewById(R.id.behaviourRating)).setRating(4);
        ((RatingBar) add.findViewById(R.id.taskRating)).setRating(3);
        add.saveButton(null);
        // The result code is read straight after saving, so it must already be set when saveButton
        // returns.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric does not return results on its own, so the OK result is handed to the
        // performance screen to make it reload its list.
        shadowOf(performance).receiveResult(new android.content.Intent(performance, AddPerformance.class), Activity.RESULT_OK, null);
        ListView list = performance.findViewById(R.id.performanceListview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        clickRow(list, 0);
        dialog(0); // "Details"
        Dialog details = ShadowDialog.getLatestDialog();
        // A delta of 0 means the dialog must show the stored ratings exactly.
        assertEquals(4f, ((RatingBar) details.findViewById(R.id.behaviourRating)).getRating(), 0);
        assertEquals(3f, ((RatingBar) details.findViewById(R.id.taskRating)).getRating(), 0);
        details.findViewById(R.id.okBT).performClick();

        clickRow(list, 0);
        dialog(1); // "Delete Record"
        // Confirms the deletion through the positive button of the dialog that asks for it.
        dialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
