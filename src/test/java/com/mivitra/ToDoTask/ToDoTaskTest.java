/*
 * Exercises the to-do screens through their own buttons and dialogs. addTask starts AddToDoTask
 * from the list's fab, fills and saves it, and feeds its result back to the list. shown flattens
 * the list into section titles and task names joined by '|', and complete ticks a row's checkbox
 * and answers the dialog. The row indexes passed to complete count section titles too, so they
 * follow the strings shown returns.
 */
package com.mivitra.ToDoTask;

import static com.mivitra.expenses.AdminScreens.idle;
import static com.mivitra.expenses.AdminScreens.open;
import static com.mivitra.expenses.AdminScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToDoTaskTest {

    /** Adds a task for today through the list's button and returns the list reloaded. */
    static ToDoTasksList addTask(ToDoTasksList list, String name, int repeat) {
        list.findViewById(R.id.fab).performClick();
        // The intent is kept so receiveResult below can return the add screen's result against it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        AddToDoTask add = start(intent, AddToDoTask.class);
        ((EditText) add.findViewById(R.id.taskNameET)).setText(name);
        ((Spinner) add.findViewById(R.id.frequencyTypeSpinner)).setSelection(repeat);
        // Accepting the date picker unchanged keeps its default start date, which the list then
        // shows under Today. The spinner index picks the repeat: the test below uses 0 for a
        // one-off task and 2 for one that moves a week on.
        add.findViewById(R.id.pickStartDateButton).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        add.findViewById(R.id.saveButton).performClick();
        // Hands AddToDoTask's result code and intent to the list as the answer to the intent it
        // started, which is what makes the list reload.
        shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        return list;
    }

    /** What the list shows: section titles and task names, in order. */
    static String shown(ToDoTasksList list) {
        LinearLayout layout = list.findViewById(R.id.taskListLayout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            TextView name = row.findViewById(R.id.taskNameTextView);
            // Task rows carry taskNameTextView; any other child is taken as a section title and
            // read from the row itself, trimmed. An empty list gives an empty string.
            text.append((name == null ? ((TextView) row).getText().toString().trim() : name.getText())).append("|");
        }
        return text.toString();
    }

    static void complete(ToDoTasksList list, int row, String answer) {
        LinearLayout layout = list.findViewById(R.id.taskListLayout);
        layout.getChildAt(row).findViewById(R.id.taskCompleteCB).performClick();
        // Any answer other than "Yes" presses the negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer.equals("Yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Tasks added through the app are listed under Today, show their detail, and are completed or deleted. */
    @Test
    public void addListCompleteAndDeleteTasks() {
        ToDoTasksList list = open(R.id.nav_tasks, ToDoTasksList.class);
        addTask(list, "Call parents", 0);
        addTask(list, "Weekly test", 2);
        assertEquals("Today|Call parents|Weekly test|", shown(list));

        LinearLayout layout = list.findViewById(R.id.taskListLayout);
        layout.getChildAt(1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Call parents", ((TextView) detail.findViewById(R.id.taskNameTV)).getText().toString());
        detail.findViewById(R.id.okBT).performClick();

        // a repeating task, completed and repeated, moves a week ahead
        complete(list, 2, "Yes");
        // Weekly test was row 2, after Today and Call parents; completing it with Yes moves it
        // under Upcoming, so Call parents stays row 1 for the next step.
        assertEquals("Today|Call parents|Upcoming|Weekly test|", shown(list));
        // a one-off task, completed, is gone
        complete(list, 1, "Yes");
        assertEquals("Upcoming|Weekly test|", shown(list));
        // a repeating task, completed without repeating, is gone
        complete(list, 1, "No");
        // Weekly test is now row 1 under Upcoming; answering No removes it and leaves no section
        // titles either.
        assertEquals("", shown(list));
    }

    /** A task without a name is refused. */
    @Test
    public void taskWithoutNameRefused() {
        ToDoTasksList list = open(R.id.nav_tasks, ToDoTasksList.class);
        list.findViewById(R.id.fab).performClick();
        AddToDoTask add = start(shadowOf(list).getNextStartedActivity(), AddToDoTask.class);
        add.findViewById(R.id.saveButton).performClick();
        // The refused save keeps the screen open and sets the error on the name field.
        assertFalse(add.isFinishing());
        assertEquals("Please Enter Category", ((EditText) add.findViewById(R.id.taskNameET)).getError().toString());
    }
}
