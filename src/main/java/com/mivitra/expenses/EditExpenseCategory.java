/*
 * Adds or edits an expense category (a recurring expense such as rent): name, remarks, frequency
 * (Monthly, Daily or Weekly), alert start date and time and, for Weekly, the week days. Saving
 * stores the category, books the amount paid (if one is entered) as an expense of that category
 * for today, and has BootBroadcastReceiver schedule the alerts of every category. Opened empty to
 * add one, or with EXPENSE_ID / EXPENSE_NAME (from a row of ExpenseCategoryList or an expense
 * alert) to edit and pay it.
 */
package com.mivitra.expenses;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mivitra.BroadcastReceivers.BootBroadcastReceiver;
import com.mivitra.db.ExpenseCategoryDbAdapter;
import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.Calendar;
import java.util.Locale;

public class EditExpenseCategory extends BaseActivity {

    public EditText nameEditText, remarksEditText, startDateEditText, timeEditText, amountEditText;
    public Spinner frequencySpinner;
    /**
     * An empty expenseId means add mode; after the first insert, saveButton replaces it with the
     * new row id. startDate starts as today and is later replaced by the loaded date or the picked
     * date.
     */
    public String expenseId = "", startDate = MyFunctions.getDate();
    /**
     * This array and weekDayColumns are paired by index, Sunday first: box i is loaded from and
     * saved to column i, so both must keep the same order and length.
     */
    public final int[] weekDayBoxes = {R.id.sundayCB, R.id.mondayCB, R.id.tuesdayCB, R.id.wednesdayCB,
            R.id.thursdayCB, R.id.fridayCB, R.id.saturdayCB};
    public final String[] weekDayColumns = {"expense_week_sun", "expense_week_mon", "expense_week_tue",
            "expense_week_wed", "expense_week_thus", "expense_week_fri", "expense_week_sat"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_expense_category);
        setTitle("Expense");

        nameEditText = findViewById(R.id.expenseNameET);
        remarksEditText = findViewById(R.id.remarksET);
        startDateEditText = findViewById(R.id.startDateET);
        timeEditText = findViewById(R.id.timeET);
        amountEditText = findViewById(R.id.expenseAmountET);
        frequencySpinner = findViewById(R.id.frequencySpinner);

        // This extra decides the mode. With it, the stored category is loaded; without it, the
        // form starts empty with today as its start date.
        if (getIntent().getStringExtra("EXPENSE_ID") != null) {
            expenseId = getIntent().getStringExtra("EXPENSE_ID");
            // The passed name shows at once; the loop below overwrites it with the stored name if
            // the row exists.
            nameEditText.setText(getIntent().getStringExtra("EXPENSE_NAME"));
            ExpenseCategoryDbAdapter db = new ExpenseCategoryDbAdapter(this);
            db.open();
            Cursor cursor = db.showExpenseDetails(expenseId);
            while (cursor.moveToNext()) {
                nameEditText.setText(cursor.getString(cursor.getColumnIndex("expense_name")));
                remarksEditText.setText(cursor.getString(cursor.getColumnIndex("expense_remarks")));
                // Selects the spinner entry equal to the stored frequency.
                // ArrayAdapter.getPosition returns -1 for a value that is not in the adapter.
                frequencySpinner.setSelection(((ArrayAdapter<String>) frequencySpinner.getAdapter())
                        .getPosition(cursor.getString(cursor.getColumnIndex("expense_frequency"))));
                // The raw stored value is kept for saving; only the text field gets the app's
                // display format.
                startDate = cursor.getString(cursor.getColumnIndex("expense_start_date"));
                timeEditText.setText(cursor.getString(cursor.getColumnIndex("expense_time")));
                for (int i = 0; i < weekDayBoxes.length; i++) {
                    ((CheckBox) findViewById(weekDayBoxes[i])).setChecked(
                            Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(weekDayColumns[i]))));
                }
            }
            cursor.close();
            db.close();
        }
        // This runs in both modes, so the field shows either today or the loaded start date.
        startDateEditText.setText(MyFunctions.formatDateApp(startDate, this));

        // One Calendar, taken when the screen opens, gives both pickers their starting values.
        // They therefore open at that moment, not at the stored date or time.
        final Calendar calendar = Calendar.getInstance();
        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(EditExpenseCategory.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, hence the +1. Padding with Locale.US
                        // keeps ASCII digits, so month index 2 and day 5 become 03 and 05.
                        startDate = year + "-" + String.format(Locale.US, "%02d", month + 1) + "-" + String.format(Locale.US, "%02d", dayOfMonth);
                        startDateEditText.setText(MyFunctions.formatDateApp(startDate, getApplicationContext()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(EditExpenseCategory.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minutes) {
                        // The time is stored as 24-hour HH:mm even though the dialog shows a
                        // 12-hour clock (the false argument); 9:05 PM is stored as 21:05.
                        timeEditText.setText(String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minutes));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            }
        });
    }

    /**
     * Writes the category first so that its id exists for the optional expense row, then has the
     * alerts rescheduled and returns RESULT_OK.
     */
    public void saveButton(View view) {
        String name = nameEditText.getText().toString();
        // Unlike AddBatch, the name is not trimmed here, so only a completely empty field is
        // refused.
        if (name.equals("")) {
            nameEditText.setError("Please Enter Expense Name");
            nameEditText.requestFocus();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("expense_name", name);
        values.put("expense_remarks", remarksEditText.getText().toString());
        values.put("expense_frequency", frequencySpinner.getSelectedItem().toString());
        values.put("expense_start_date", startDate);
        values.put("expense_time", timeEditText.getText().toString());
        for (int i = 0; i < weekDayBoxes.length; i++) {
            // Each box is saved as the text true or false, which matches the parseBoolean read in
            // onCreate.
            values.put(weekDayColumns[i], "" + ((CheckBox) findViewById(weekDayBoxes[i])).isChecked());
        }
        ExpenseCategoryDbAdapter db = new ExpenseCategoryDbAdapter(this);
        db.open();
        if (expenseId.equals("")) {
            // The add timestamp is written only on insert, so an edit keeps the first one.
            values.put("expense_add_datetime", MyFunctions.getDateTime());
            // The returned row id becomes expenseId, which links the expense row below to the new
            // category.
            expenseId = "" + db.insertMedicineData(values);
        } else {
            db.updateExpenseDetails(expenseId, values);
        }
        db.close();

        // With the amount left empty, only the category is saved. Any other text is stored as
        // given, as an expense dated today.
        if (!amountEditText.getText().toString().equals("")) {
            ContentValues expense = new ContentValues();
            expense.put("expense_name", name);
            // The expense row repeats the category's name, both as its own name and as its
            // category name.
            expense.put("expense_category_id", expenseId);
            expense.put("expense_category_name", name);
            expense.put("expense_amount", amountEditText.getText().toString());
            expense.put("expense_date", MyFunctions.getDate());
            expense.put("expense_remarks", remarksEditText.getText().toString());
            expense.put("expense_add_datetime", MyFunctions.getDateTime());
            ExpenseDetailDbAdapter expenses = new ExpenseDetailDbAdapter(this);
            expenses.open();
            expenses.insertData(expense);
            expenses.close();
        }

        // (re)schedules the alerts of every expense category, as after a reboot
        sendBroadcast(new Intent(this, BootBroadcastReceiver.class));
        Toast.makeText(getApplicationContext(), "Expense Saved Successfully", Toast.LENGTH_SHORT).show();
        // Handing back the launching intent with RESULT_OK tells the caller that the category was
        // saved.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
