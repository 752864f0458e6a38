/*
 * Checks income entry and the income report under Robolectric. addIncome opens AddIncome from the
 * drawer and fills the name, category and amount. It accepts the date picker's default date,
 * presses save and returns the screen, so callers can see whether the save was accepted by whether
 * the screen is finishing. The report test reads the row count and total as the category filter
 * changes, and then exports a PDF.
 */
package com.mivitra.income;

import com.mivitra.tuitionclassmanagementsystem.BarMenu;
import static com.mivitra.expenses.AdminScreens.idle;
import static com.mivitra.expenses.AdminScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.tuitionclassmanagementsystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    /**
     * The category is selected by looking up its label's position in the spinner adapter, and idle
     * lets the selection listener run before the amount is typed. The screen is returned whether
     * or not the save was accepted.
     */
    static AddIncome addIncome(String name, String category, String amount) {
        AddIncome screen = open(R.id.nav_add_income, AddIncome.class);
        ((EditText) screen.findViewById(R.id.incomeNameET)).setText(name);
        Spinner categories = screen.findViewById(R.id.incomeCategorySpinner);
        categories.setSelection(((ArrayAdapter<String>) categories.getAdapter()).getPosition(category));
        idle();
        ((EditText) screen.findViewById(R.id.incomeAmountET)).setText(amount);
        screen.findViewById(R.id.pickincomeDateButton).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.saveButton).performClick();
        return screen;
    }

    /** Income entered through the app shows in the income report, by category, with its total and PDF. */
    @Test
    public void incomeShowsInReportAndPdf() {
        // Two entries are added, so the unfiltered report totals 250 + 100 = 350.0.
        assertTrue(addIncome("Asha", "FINE", "250").isFinishing());
        addIncome("Ravi", "ID CARD", "100");

        IncomeReport report = open(R.id.nav_income, IncomeReport.class);
        ListView list = report.findViewById(R.id.incomeListview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("350.0", ((TextView) report.findViewById(R.id.totalAmountTV)).getText().toString());

        Spinner categories = report.findViewById(R.id.incomeCategorySpinner);
        // Filtering by FINE leaves only Asha's row, and the total drops to 250.0.
        categories.setSelection(((ArrayAdapter<String>) categories.getAdapter()).getPosition("FINE"));
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("250.0", ((TextView) report.findViewById(R.id.totalAmountTV)).getText().toString());

        // The export must start a viewer with type application/pdf and leave a non-empty
        // Income.pdf under the external storage reports folder.
        BarMenu.click(report, R.id.action_export_pdf);
        assertEquals("application/pdf", shadowOf(report).getNextStartedActivity().getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TCMS/Reports/Income Reports/Income.pdf").length() > 0);
    }

    /** Income without an amount is refused. */
    @Test
    public void incomeWithoutAmountRefused() {
        // An empty amount must keep the screen open and put "Please Enter Amount" on the amount
        // field.
        AddIncome screen = addIncome("Asha", "FINE", "");
        assertFalse(screen.isFinishing());
        assertEquals("Please Enter Amount", ((EditText) screen.findViewById(R.id.incomeAmountET)).getError().toString());
    }
}
