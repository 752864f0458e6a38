/*
 * Shows total income, total expense and the gap between them over a date range that defaults to
 * one month ago through today. Tapping either date field opens a DatePickerDialog. A pick updates
 * the yyyy-MM-dd string, the formatted text shown and the Calendar that seeds the next picker,
 * then starts a fresh LoadData. LoadData reads both totals on a background thread using fromDate
 * and toDate and stores them in activity fields. Its onPostExecute reads those fields on the UI
 * thread and shows the amounts with a green Profit or red Loss label.
 */
package com.mivitra.GiantReports;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.db.IncomeDetailDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.Calendar;
import java.util.Locale;

public class ProfitLoseData extends BaseActivity {

    public TextView earningTextView, expensesTextView, statusTextView, diffTextView;
    public EditText fromDateEditText, toDateEditText;
    /**
     * Held as yyyy-MM-dd with zero-padded month and day, which is the form passed to the income
     * and expense queries. formatDateApp changes only the displayed text.
     */
    public String fromDate = "", toDate = "";
    public Calendar fromCalendar, toCalendar;
    /**
     * Set by LoadData's UI step from the totals its background step read.
     */
    public double totalIncome = 0, totalExpense = 0;
    public double profit = 0;
    public String status = "Profit";

    public WhatsAppMessage whatsAppMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_lose);

        setTitle("Profit vs Loss");

        whatsAppMessage = new WhatsAppMessage(this);

        earningTextView = findViewById(R.id.earningTextView);
        expensesTextView = findViewById(R.id.expensesTextView);
        statusTextView = findViewById(R.id.statusTextView);
        diffTextView = findViewById(R.id.diffTextView);
        fromDateEditText = findViewById(R.id.dateFromEditText);
        toDateEditText = findViewById(R.id.dateToEditText);

        // From date, one month back
        fromCalendar = Calendar.getInstance();
        // Calendar.add clamps the day when the earlier month is shorter, so the 31st of a month
        // steps back to the last day of a 30-day month.
        fromCalendar.add(Calendar.MONTH, -1);
        // Calendar.MONTH is zero-based, hence the +1. For example, month 0 with day 7 gives
        // "-01-07" for the month and day.
        fromDate = "" + fromCalendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", (fromCalendar.get(Calendar.MONTH) + 1)) + "-" +
                String.format(Locale.US, "%02d", (fromCalendar.get(Calendar.DAY_OF_MONTH)));
        fromDateEditText.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));

        fromDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DatePickerDialog(ProfitLoseData.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // The picker's monthOfYear is zero-based as well, so month 11 with day 3
                        // becomes "-12-03".
                        fromDate = "" + year + "-" + String.format(Locale.US, "%02d", (monthOfYear + 1)) + "-" + String.format(Locale.US, "%02d", (dayOfMonth));
                        fromDateEditText.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));

                        // Keeps the calendar in step with the pick so the dialog reopens on the
                        // chosen date.
                        fromCalendar.set(year, monthOfYear, dayOfMonth);

                        new LoadData().execute();
                    }
                }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // To date, today
        toCalendar = Calendar.getInstance();
        toDate = "" + toCalendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", (toCalendar.get(Calendar.MONTH) + 1)) + "-" +
                String.format(Locale.US, "%02d", (toCalendar.get(Calendar.DAY_OF_MONTH)));
        toDateEditText.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));

        toDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DatePickerDialog(ProfitLoseData.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        toDate = "" + year + "-" + String.format(Locale.US, "%02d", (monthOfYear + 1)) + "-" + String.format(Locale.US, "%02d", (dayOfMonth));
                        toDateEditText.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));

                        toCalendar.set(year, monthOfYear, dayOfMonth);

                        new LoadData().execute();
                    }
                }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // First load, using the default one-month range.
        new LoadData().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        private double income = 0, expense = 0;

        @Override
        public Boolean doInBackground(Void... params) {

            // Income
            IncomeDetailDbAdapter incomeDetailDbAdapter = new IncomeDetailDbAdapter(ProfitLoseData.this);
            incomeDetailDbAdapter.open();

            // The total is read from column 0, and the loop keeps the value of the last row. If
            // the column is null, "" + null gives "null", parseDouble throws, and the empty catch
            // leaves the total at 0.
            Cursor cursor = incomeDetailDbAdapter.getTotalIncome(fromDate, toDate);

            try {
                while (cursor.moveToNext()) {

                    income = Double.parseDouble("" + cursor.getString(0));
                }
            } catch (Exception e) {

            }
            if (cursor != null) cursor.close();
            incomeDetailDbAdapter.close();

            // Expense
            ExpenseDetailDbAdapter expenseDbAdapter = new ExpenseDetailDbAdapter(ProfitLoseData.this);
            expenseDbAdapter.open();

            // Reuses the cursor variable for the expense query, which is read the same way as
            // income.
            cursor = expenseDbAdapter.getTotalExpense(fromDate, toDate);

            try {
                while (cursor.moveToNext()) {

                    expense = Double.parseDouble("" + cursor.getString(0));
                }
            } catch (Exception e) {

            }
            if (cursor != null) cursor.close();
            expenseDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {

            // Without this reset, a range with no rows would keep showing the previous range's
            // totals, and a loss would keep the "Loss" label.
            totalIncome = income;
            totalExpense = expense;
            status = "Profit";

            earningTextView.setText("" + totalIncome);
            expensesTextView.setText("" + totalExpense);

            // For example, income 1500 and expense 2000 give -500, which is shown as 500 with a
            // red "Loss". A result of exactly 0 counts as Profit.
            profit = totalIncome - totalExpense;

            // Set to green on every run so a red colour from an earlier loss does not carry over
            // to a profit.
            statusTextView.setTextColor(getResources().getColor(R.color.main_green));

            if(profit < 0) {

                profit = 0 - profit;

                status = "Loss";
                statusTextView.setTextColor(getResources().getColor(R.color.main_red));
            }

            statusTextView.setText(status);
            diffTextView.setText("" + profit);
        }
    }
}
