/*
 * Tests the batch screens from the admin's drawer by acting on the real views and then checking
 * the list, the dialogs and the batch table. A fresh BatchesList is opened before each test. The
 * helpers addBatch and option drive the list: addBatch goes through the add screen and hands its
 * result back, and option picks an entry from a row's option menu. The tests show option 0 opening
 * the info dialog, 1 the edit screen, 2 the delete confirmation and 3 the broadcast screen. Checks
 * read the table through BatchDetailsDbAdapter as well as through the screens.
 */
package com.mivitra.batch_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.db.BatchDetailsDbAdapter;
import com.mivitra.student_management.Admin;
import com.mivitra.student_management.StudentMain;
import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BatchesTest {
    /**
     * The batch list screen that the test acts on, replaced by openBatches before every test.
     */
    BatchesList list;

    @Before
    public void openBatches() {
        // Admin.plan runs before the drawer is used, and the list is then reached through the
        // drawer item.
        Admin.plan();
        list = Admin.drawer(R.id.nav_batches, BatchesList.class);
    }

    /** Adds a batch through the FAB; returns the list reloaded with it. */
    static void addBatch(BatchesList list, String name) {
        // The FAB starts AddBatch, and Admin.next hands back that started screen so its fields can
        // be filled.
        list.findViewById(R.id.fab).performClick();
        AddBatch add = Admin.next(list, AddBatch.class);
        add.batchNameEditText.setText(name);
        add.batchTimeEditText.setText("7 AM");
        // The click handler is called directly, and its view argument is not needed, so null is
        // passed. A name and a time are both set before this.
        add.saveButton(null);
        // A finishing screen shows that the save passed validation; a refused save leaves it open,
        // as addBatchRefusesEmptyName checks.
        assertTrue(add.isFinishing());
        // The result is delivered by hand because the framework does not return it between built
        // activities. The list's own request intent is paired with RESULT_OK.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, add.getIntent());
        // Running queued main-thread work lets the list finish reloading before the caller counts
        // its rows.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Finds the row showing the given name and picks the menu entry at that index. The row must
     * already be on screen, so the list has to be reloaded after a rename.
     */
    static void option(BatchesList list, String name, int option) {
        Admin.option(list.findViewById(R.id.batchListview), name, option);
    }

    @Test
    public void addBatchRefusesEmptyName() {
        list.findViewById(R.id.fab).performClick();
        AddBatch add = Admin.next(list, AddBatch.class);
        // Save is pressed without typing a name.
        add.saveButton(null);
        assertEquals("Please enter batch name", add.batchNameEditText.getError().toString());
        // The refused save must keep the add screen open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void addEditDeactivateAndDeleteBatch() {
        addBatch(list, "Maths");
        ListView listView = list.findViewById(R.id.batchListview);
        assertEquals(1, listView.getAdapter().getCount());

        // Option 1 on the row opens the edit screen with the stored values filled in.
        option(list, "Maths", 1);
        UpdateBatch update = Admin.next(list, UpdateBatch.class);
        assertEquals("Maths", update.batchNameEditText.getText().toString());
        update.batchNameEditText.setText("Algebra");
        update.activeSwitch.setChecked(false);
        update.saveButton(null);
        // The table is read directly, so the check does not depend on the list having refreshed.
        // open() returns the adapter ready for queries.
        BatchDetailsDbAdapter batches = new BatchDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor cursor = batches.fetchAllBatchDetails();
        assertTrue(cursor.moveToNext());
        // Column 1 holds the name and column 3 the status: the edit replaced the row rather than
        // adding a second one.
        assertEquals("Algebra", cursor.getString(1));
        assertEquals("INACTIVE", cursor.getString(3));
        // Switching the batch off makes fetchActiveBatchDetails leave it out.
        assertFalse(batches.fetchActiveBatchDetails().moveToNext());

        // The edit result is delivered so that the list reloads and shows the new name. Without
        // it, option could not find "Algebra" below.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        option(list, "Algebra", 2);
        // The confirmation is an androidx AlertDialog, so it is taken from ShadowDialog and cast
        // to reach its buttons.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the delete leaves the table empty.
        assertFalse(batches.fetchAllBatchDetails().moveToNext());
        batches.close();
    }

    @Test
    public void batchInfoAndBroadcast() throws Exception {
        addBatch(list, "Physics");
        // The student is entered through a StudentMain screen built on its own, and the info
        // dialog's counts below include that student.
        Admin.addStudent(Robolectric.buildActivity(StudentMain.class).setup().get(), "Asha", "+919999", "2010-01-01", 1);
        option(list, "Physics", 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Physics", ((TextView) info.findViewById(R.id.batchNameTV)).getText().toString());
        // The info dialog shows counts of the batch's students: one male and one in total here.
        assertEquals("Male : 1", ((TextView) info.findViewById(R.id.maleStudentsTV)).getText().toString());
        assertEquals("Total : 1", ((TextView) info.findViewById(R.id.totalStudentsTV)).getText().toString());
        info.findViewById(R.id.okBT).performClick();

        option(list, "Physics", 3);
        BroadcastSmsSend send = Admin.next(list, BroadcastSmsSend.class);
        assertEquals("Physics", send.getTitle().toString());
        // An empty message is refused, and the refusal is shown as an error on the message field.
        send.sendSmsButton(null);
        assertNotNull(send.messageEditText.getError());
        Admin.whatsApp();
        // [STUDENT_NAME] and [BATCH_NAME] are placeholders. They are filled in for each student,
        // so this text becomes "Asha: Physics starts at 8".
        send.messageEditText.setText("[STUDENT_NAME]: [BATCH_NAME] starts at 8");
        send.sendSmsButton(null);
        // The second send shows a dialog of choices, and its first item is taken. The screen it
        // starts carries the filled-in text as the "text" query parameter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Asha: Physics starts at 8", shadowOf(send).getNextStartedActivity().getData().getQueryParameter("text"));
    }
}
