/*
 * Shows expense entries for a date range and an optional category, along with their summed amount,
 * and lets the user delete entries or turn the current filter into a PDF to view or share.
 * onCreate sets both dates and starts the category load. When the categories arrive they fill the
 * spinner, and each spinner selection starts LoadExpenseData. Picking either date also starts
 * LoadExpenseData. The two AsyncTasks read the database off the UI thread and only change the
 * shared lists in onPostExecute. Deleting an entry reloads the categories, which rebuilds the
 * spinner and refills the list through the same path.
 */
package com.mivitra.expenses;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.PDF_Reports.ExpenseReportPDF;
import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.list_View_Adapter.ExpenseListModel;
import com.mivitra.list_View_Adapter.ExpenseListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExpenseReport extends BaseActivity  implements  AdapterView.OnItemClickListener{

    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Kept aligned with categoryIds, except that "All Categories" is inserted at index 0 here
     * only, so spinner position p maps to categoryIds index p-1.
     */
    public List<String> categoryNames = new ArrayList<String>();
    public List<String> categoryIds = new ArrayList<String>();

    /**
     * An empty selectedCategoryName means no category filter. LoadExpenseData queries by the name,
     * while the PDF export is given the id.
     */
    public String selectedCategoryName="", selectedCategoryId="";
    /**
     * Both dates are stored as zero-padded yyyy-MM-dd strings. They are passed unchanged to the
     * database queries and the PDF builder, and are only reformatted for display.
     */
    public String fromDate="", toDate="";
    public ListView expenseListView;
    public ExpenseListViewAdapter listAdapter;
    public ArrayList<ExpenseListModel> expenseList = new ArrayList<>();
    public TextView totalAmountText;

    public Spinner categorySpinner;

    public EditText dateFromInput, dateToInput;
    public BottomSheetBehavior bottomSheet;
    /**
     * These calendars hold the currently chosen dates so that each date picker opens on them.
     */
    public Calendar fromCalendar, toCalendar;
    public double totalAmount=0;

    public FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dateFromInput = findViewById(R.id.dateFromET);
        dateToInput = findViewById(R.id.dateToET);
        categorySpinner = findViewById(R.id.expenseCategorySpinner);
        expenseListView = findViewById(R.id.expenseListview);
        totalAmountText = findViewById(R.id.totalAmountTV);
        totalAmountText.setText("0");

        fab = findViewById(R.id.fab);
        // The listener reads bottomSheet, which is assigned further down in onCreate. This only
        // works because a click cannot happen before onCreate returns.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between expanded and collapsed, so any state other than expanded
                // (including collapsed) leads to expanding.
                if(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        try {
            // getSupportActionBar() returns null when the theme provides no action bar, and
            // dereferencing it then throws. The throw is caught and only logged.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        fromCalendar = Calendar.getInstance();
        // The default range starts one month back. Calendar clamps the day, so from day 31 into a
        // 30-day month it gives day 30.
        fromCalendar.add(Calendar.MONTH, -1);
        // Calendar.MONTH is zero-based, hence the +1. "%02d" pads, so month index 0 becomes "01"
        // and day 5 becomes "05", keeping the strings sortable as text.
        fromDate = fromCalendar.get(Calendar.YEAR)
                + "-" + String.format(Locale.US, "%02d", fromCalendar.get(Calendar.MONTH)+1)
                + "-" + String.format(Locale.US, "%02d", fromCalendar.get(Calendar.DAY_OF_MONTH));
        dateFromInput.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
        dateFromInput.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(ExpenseReport.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The picker also reports a zero-based month, so it gets the same
                                // +1 and padding as the default date.
                                fromDate = year + "-" + String.format(Locale.US, "%02d", monthOfYear+1)
                                        + "-" + String.format(Locale.US, "%02d", dayOfMonth);;
                                dateFromInput.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
                                // Updating fromCalendar makes the next opening of the picker start
                                // on the date just chosen.
                                fromCalendar.set(year, monthOfYear, dayOfMonth);
                                // Each date change reloads the list right away using the current
                                // category filter. No check is made that the from date precedes
                                // the to date.
                                new LoadExpenseData().execute();
                            }
                        }, fromCalendar.get(Calendar.YEAR),
                    fromCalendar.get(Calendar.MONTH),
                    fromCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        // The to date defaults to today, giving a range of roughly the last month.
        toCalendar = Calendar.getInstance();
        toDate = toCalendar.get(Calendar.YEAR)
                + "-" + String.format(Locale.US, "%02d", toCalendar.get(Calendar.MONTH)+1)
                + "-" + String.format(Locale.US, "%02d", toCalendar.get(Calendar.DAY_OF_MONTH));
        dateToInput.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
        dateToInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(ExpenseReport.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                toDate = year + "-" + String.format(Locale.US, "%02d", monthOfYear+1)
                                        + "-" + String.format(Locale.US, "%02d", dayOfMonth);;
                                dateToInput.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
                                toCalendar.set(year, monthOfYear, dayOfMonth);
                                // The to date follows the same path as the from date: store the
                                // padded string, show the formatted text, remember it in the
                                // calendar, then reload.
                                new LoadExpenseData().execute();
                            }
                        }, toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // set the bottom sheet behaviour

        bottomSheet = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.bottom_sheet));
        // The sheet starts collapsed, and the fab toggles it from there.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {

            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
        // Only categories are loaded here. The expense list is first filled when the spinner, once
        // given its adapter in allExpenseCategory, reports a selection.
        new LoadExpenseCategory().execute();
        expenseListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expense_reports, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The expense id is taken from the clicked row's view rather than from expenseList by
        // position, so it depends on the row layout containing expenseIdTV.
        TextView expenseIdTV = view.findViewById(R.id.expenseIdTV);
        final String expenseId = expenseIdTV.getText().toString();
        OptionSelection(expenseId);
    }

    //Alert Dialog to display the confirm option
    private AlertDialog AskOption(final String expenseId) {
        // The dialog only deletes once "Delete" is pressed. "Cancel" just dismisses it.
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //delete the record from database
                        ExpenseDetailDbAdapter dbAdapter = new ExpenseDetailDbAdapter(ExpenseReport.this);
                        dbAdapter.open();
                        dbAdapter.deleteData(expenseId);
                        dbAdapter.close();
                        // Reloading the categories rather than just the expenses rebuilds the
                        // spinner as well. Its selection callback then reloads the list, so a
                        // category may also disappear if the database no longer lists it.
                        new LoadExpenseCategory().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;

    }

    /**
     * This is called from LoadExpenseCategory.onPostExecute after the lists are refilled, so "All
     * Categories" is inserted once per load.
     */
    private void allExpenseCategory(){
        //Show all categories so that it will create all category list from expenses and show them to users
        categoryNames.add(0, "All Categories");
        // A new adapter is set on every load, which resets the selection to position 0 (all
        // categories).
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,categoryNames);
        arrayAdapter.setDropDownViewResource(R.layout.drpdown_item);
        categorySpinner.setAdapter(arrayAdapter);
        // When selecting any option
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The filter is cleared first, so position 0 or a failed lookup leaves both fields
                // empty, and the reload then shows all categories.
                selectedCategoryName = "";
                selectedCategoryId = "";
                // if any of the option is selected by the user
                if(position>0){
                    try{
                        selectedCategoryName = categoryNames.get(position);
                        // Using position-1 skips the "All Categories" entry. For example, position
                        // 2 gives the second real category's name and categoryIds index 1.
                        selectedCategoryId = categoryIds.get(position-1);
                    }catch (Exception e){
                    }
                }
                // Every selection, including the reset to position 0 after a reload, triggers a
                // fresh expense query.
                new LoadExpenseData().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //Open a dialog to select an option from available options
    public void OptionSelection(final String expenseId){
        // Only index 0 ("Delete Entry") acts. "Cancel" closes the list dialog without doing
        // anything.
        final String[] options = {"Delete Entry", "Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ExpenseReport.this);
        builder.setTitle("Select an option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i==0){
                    // The list dialog leads to a second confirmation dialog before anything is
                    // deleted.
                    ExpenseReport.this.AskOption(expenseId).show();
                }
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            //finish and go back
            finish();
            return true;
        } else if(id == R.id.action_share){
            // The selected item is null while the spinner has no adapter or no items, for example
            // before the categories finish loading. The menu click is then consumed without
            // building a PDF.
            if (categorySpinner.getSelectedItem() == null) return true;
            try {
                // The spinner's text is used as the report label, and the id and dates select the
                // data. With "All Categories" the id is the empty string.
                File file = new ExpenseReportPDF(ExpenseReport.this).createReport(
                        categorySpinner.getSelectedItem().toString(), selectedCategoryId, fromDate, toDate
                );
                Intent share = new Intent(Intent.ACTION_SEND);
                Uri path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = FileProvider.getUriForFile(
                            this,"com.mivitra.tuitionclassmanagementsystem.provider", file);
                } else {
                    path = Uri.fromFile(file);
                }
                // Nothing is shared if the PDF file was not created. The chooser lets the user
                // pick the receiving app.
                if(file.exists()) {
                    //Share intent
                    share.setType("application/pdf");
                    share.putExtra(Intent.EXTRA_STREAM, path);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Expense Report");
                    share.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                    startActivity(Intent.createChooser(share, "Share File"));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "Unable to create the report", Toast.LENGTH_SHORT).show();
            } catch (DocumentException e) {
                e.printStackTrace();
                Toast.makeText(this, "Unable to create the report", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.action_export_pdf) {
            if (categorySpinner.getSelectedItem() == null) return true;
            try {
                // The PDF is rebuilt on every press from the current filter, so it matches what
                // the list shows.
                File file = new ExpenseReportPDF(ExpenseReport.this).createReport(
                        categorySpinner.getSelectedItem().toString(), selectedCategoryId, fromDate, toDate
                );
                if(file.exists()){
                    Intent newInt = new Intent(Intent.ACTION_VIEW);
                    Uri path;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        path = FileProvider.getUriForFile(
                                this,"com.mivitra.tuitionclassmanagementsystem.provider", file);
                        // A content URI is unreadable to the viewer app without this read grant.
                        newInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        path = Uri.fromFile(file);
                    }
                    // The URI is passed both as an "output" extra and as the intent data. The
                    // viewer is chosen by the data and the "application/pdf" type.
                    newInt.putExtra("output", path);
                    newInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    newInt.setDataAndType(path, "application/pdf");
                    try {
                        startActivity(newInt);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No application found to open the PDF", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "Unable to create the report", Toast.LENGTH_SHORT).show();
            } catch (DocumentException e) {
                e.printStackTrace();
                Toast.makeText(this, "Unable to create the report", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Items not handled here fall through to BaseActivity and the framework.
        return super.onOptionsItemSelected(item);
    }

    // Set up the category list spinner

    public class LoadExpenseCategory extends AsyncTask<Void, Void, Boolean> {
        /**
         * Results are gathered into task-local lists so that the activity's shared lists are
         * touched only on the UI thread in onPostExecute.
         */
        private final List<String> loadedNames = new ArrayList<String>();
        private final List<String> loadedIds = new ArrayList<String>();
        @Override
        public Boolean doInBackground(Void... voids) {
            ExpenseDetailDbAdapter dbAdapter = new ExpenseDetailDbAdapter(ExpenseReport.this);
            dbAdapter.open();
            Cursor cursor = dbAdapter.fetchAllExpenseCategories();
            while (cursor.moveToNext()){
                // The column indexes are looked up by name on every row. The cursor must contain
                // both named columns.
                String categoryId = cursor.getString(cursor.getColumnIndex("expense_category_id"));
                String categoryName = cursor.getString(cursor.getColumnIndex("expense_category_name"));
                loadedIds.add(categoryId);
                loadedNames.add(categoryName);
            }
            cursor.close();
            dbAdapter.close();
            // Always returns true. onPostExecute ignores the value.
            return true;
        }

        @Override
        public void onPostExecute(Boolean empty){
            // Clearing before addAll replaces the previous contents, so reloads after deletes do
            // not duplicate entries.
            categoryNames.clear();
            categoryIds.clear();
            categoryNames.addAll(loadedNames);
            categoryIds.addAll(loadedIds);
            allExpenseCategory();
        }
    }

    // Load the expenses of the selected category and date range

    public class LoadExpenseData extends AsyncTask<Void, Void, Boolean> {
        /**
         * The task-local list keeps rows off expenseList until onPostExecute swaps them in on the
         * UI thread.
         */
        private final ArrayList<ExpenseListModel> loadedList = new ArrayList<>();
        @Override
        public Boolean doInBackground(Void... voids) {
            ExpenseDetailDbAdapter dbAdapter = new ExpenseDetailDbAdapter(ExpenseReport.this);
            dbAdapter.open();
            Cursor cursor;
            // An empty name means no category is selected, and the two-argument query covers all
            // categories in the range.
            if(selectedCategoryName.equals("")){
                cursor = dbAdapter.showExpenseDetailsDate(fromDate, toDate);
            }else {
                cursor = dbAdapter.showExpenseDetailsDate(selectedCategoryName, fromDate, toDate);
            }


            // Reset on each run so totals do not accumulate across reloads. For example, rows
            // "120.5" and "30" give 150.5.
            totalAmount = 0;
            while (cursor.moveToNext()){
                String expenseId = cursor.getString(cursor.getColumnIndex("expense_id"));
                String expenseName = cursor.getString(cursor.getColumnIndex("expense_name"));
                String expenseCategoryName = cursor.getString(cursor.getColumnIndex("expense_category_name"));
                String expenseAmount = cursor.getString(cursor.getColumnIndex("expense_amount"));
                String amountRemarks = cursor.getString(cursor.getColumnIndex("expense_remarks"));
                // Each row's stored date is converted to the app's display format before it goes
                // into the model, so the list never shows the raw yyyy-MM-dd value.
                String date = MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("expense_date")), getApplicationContext());
                // Each amount must be a parseable numeric string. Double.parseDouble throws on
                // null or non-numeric text, which ends the background task.
                totalAmount = totalAmount+Double.parseDouble(expenseAmount);
                loadedList.add(new ExpenseListModel(expenseId, expenseName, amountRemarks, expenseAmount, expenseCategoryName, date));
            }
            cursor.close();
            dbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean empty){
            expenseList.clear();
            expenseList.addAll(loadedList);
            int count = expenseList.size();
            // The string concatenation of a double shows whole amounts with a decimal part, so a
            // total of 100 appears as "100.0".
            totalAmountText.setText(""+totalAmount);
            expenseListView.requestLayout();
            // A new adapter over the refreshed expenseList is set on every load rather than
            // notifying the old one.
            listAdapter = new ExpenseListViewAdapter(ExpenseReport.this, expenseList);
            expenseListView.setAdapter(listAdapter);
        }
    }
}
