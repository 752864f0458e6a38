/*
 * Shows income entries within a date range, optionally filtered by one category, with a running
 * total, PDF export and sharing, and deletion of single entries. Loading runs as a chain:
 * LoadincomeCategory reads the category names in the background, onPostExecute copies them and
 * rebuilds the spinner, and the spinner's selection callback starts LoadincomeData, which queries
 * by fromDate, toDate and selectedCategory. Changing either date also starts LoadincomeData. The
 * two date strings and the two selection fields are shared by the loaders, the report menu actions
 * and the dialogs. Tapping a row opens an option dialog, and a confirmed delete restarts the chain
 * from the category load.
 */
package com.mivitra.income;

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
import com.mivitra.PDF_Reports.IncomeReportPDF;
import com.mivitra.db.IncomeDetailDbAdapter;
import com.mivitra.list_View_Adapter.IncomeListModel;
import com.mivitra.list_View_Adapter.IncomeListViewAdapter;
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

public class IncomeReport extends BaseActivity implements AdapterView.OnItemClickListener {

    public EditText dateFromField;
    public EditText dateToField;
    public Spinner categorySpinner;
    public TextView totalAmountView;
    public ListView incomeListView;
    public IncomeListViewAdapter listAdapter;

    public Calendar fromCalendar;
    public Calendar toCalendar;

    public FloatingActionButton actionButton;
    public BottomSheetBehavior bottomSheet;

    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Spinner labels, with "All Categories" at index 0 once the spinner is built.
     */
    public List<String> categoryLabels = new ArrayList<String>();
    /**
     * Category names without the leading label, so label position p corresponds to index p - 1
     * here.
     */
    public List<String> categoryNames = new ArrayList<String>();
    /**
     * Empty means no category filter; it is set from the spinner label.
     */
    public String selectedCategory = "";
    /**
     * Passed to the PDF report; it stays empty when "All Categories" is selected.
     */
    public String selectedCategoryId = "";

    /**
     * Both range ends are zero-padded year-month-day strings, as passed to the queries and the
     * report.
     */
    public String fromDate = "";
    public String toDate = "";
    /**
     * Backing list for the current adapter; refilled only on the UI thread in onPostExecute.
     */
    public ArrayList<IncomeListModel> incomeModels = new ArrayList<IncomeListModel>();
    /**
     * Sum of the loaded amounts; reset and accumulated in the background task and then shown in
     * onPostExecute.
     */
    public double totalAmount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dateFromField = (EditText) findViewById(R.id.dateFromET);
        dateToField = (EditText) findViewById(R.id.dateToET);

        categorySpinner = (Spinner) findViewById(R.id.incomeCategorySpinner);
        incomeListView = (ListView) findViewById(R.id.incomeListview);

        totalAmountView = (TextView) findViewById(R.id.totalAmountTV);
        // Shows 0 until the first data load finishes.
        totalAmountView.setText("0");

        actionButton = (FloatingActionButton) findViewById(R.id.fab);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the bottom sheet between expanded and collapsed; any other state, such
                // as dragging, counts as not expanded and expands it.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }


        // Set up datepicker for date From
        fromCalendar = Calendar.getInstance();
        // The default range starts one calendar month before today.
        fromCalendar.add(Calendar.MONTH, -1);
        // Example: if today's Calendar month is 4 (0-based) and the day is 9, the month part is
        // "05" and the day part "09".
        fromDate = fromCalendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", fromCalendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", fromCalendar.get(Calendar.DAY_OF_MONTH));
        dateFromField.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));

        dateFromField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(IncomeReport.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                                fromDate = selectedYear + "-" + String.format(Locale.US, "%02d", selectedMonth + 1) + "-" + String.format(Locale.US, "%02d", selectedDay);
                                dateFromField.setText(MyFunctions.formatDateApp(fromDate, getApplicationContext()));
                                // Keeping the calendar in step makes the picker reopen on the
                                // chosen date.
                                fromCalendar.set(selectedYear, selectedMonth, selectedDay);

                                // Load data when date is set
                                new LoadincomeData().execute();
                            }
                        }, fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Set up datepicker for date To
        toCalendar = Calendar.getInstance();
        // The default end is two days after today, so entries dated today are included in the
        // default range.
        toCalendar.add(Calendar.DATE, 2);

        toDate = toCalendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", toCalendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", toCalendar.get(Calendar.DAY_OF_MONTH));
        dateToField.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));

        dateToField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(IncomeReport.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                                toDate = selectedYear + "-" + String.format(Locale.US, "%02d", selectedMonth + 1) + "-" + String.format(Locale.US, "%02d", selectedDay);
                                dateToField.setText(MyFunctions.formatDateApp(toDate, getApplicationContext()));
                                toCalendar.set(selectedYear, selectedMonth, selectedDay);

                                // Load data when date is set
                                new LoadincomeData().execute();
                            }
                        }, toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Set up bottom sheet
        bottomSheet = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.bottom_sheet));

        // Starts collapsed; the floating button opens it.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });


        // Starts the load chain; the entries appear only after the categories have loaded and the
        // spinner has reported a selection.
        new LoadincomeCategory().execute();
        // Row taps go to onItemClick, which reads the income id from the row view.
        incomeListView.setOnItemClickListener(this);

    }

    public static void refreshCategories(IncomeReport activity) {
        activity.allincomeCategory();
    }

    /**
     * Reads the category names in the background into its own private lists, so the activity's
     * lists change only on the UI thread.
     */
    public class LoadincomeCategory extends AsyncTask<Void, Void, Boolean> {
        private final List<String> loadedLabels = new ArrayList<String>();
        private final List<String> loadedNames = new ArrayList<String>();

        @Override
        public Boolean doInBackground(Void... voids) {

            IncomeDetailDbAdapter incomeDetailDbAdapter = new IncomeDetailDbAdapter(IncomeReport.this);
            incomeDetailDbAdapter.open();
            Cursor incomeCategoryNameCursor = incomeDetailDbAdapter.fetchAllIncomeCategories();

            //Add all stored category names into the category lists
            while (incomeCategoryNameCursor.moveToNext()) {
                // Both values come from income_category_name, so each name and label pair is
                // equal.
                String categoryId = incomeCategoryNameCursor.getString(incomeCategoryNameCursor.getColumnIndex("income_category_name"));
                String expenseCategoryName = incomeCategoryNameCursor.getString(incomeCategoryNameCursor.getColumnIndex("income_category_name"));

                loadedNames.add(categoryId);
                loadedLabels.add(expenseCategoryName);
            }
            incomeCategoryNameCursor.close();

            incomeDetailDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            //Clears all of the data in the category lists
            categoryLabels.clear();
            categoryNames.clear();
            categoryLabels.addAll(loadedLabels);
            categoryNames.addAll(loadedNames);
            refreshCategories(IncomeReport.this);
        }
    }

    /**
     * Must run after both lists are filled; it inserts "All Categories" only into categoryLabels,
     * creating the offset of one between the lists.
     */
    private void allincomeCategory() {
        //Add "All Categories" as the first option
        categoryLabels.add(0, "All Categories");

        // Creating adapter for spinner
        ArrayAdapter<String> categoryDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryLabels);

        // Drop down layout style
        categoryDataAdapter.setDropDownViewResource(R.layout.drpdown_item);
        categorySpinner.setAdapter(categoryDataAdapter);

        //On item selected from any option from categorySpinner this code executes
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resetting first means position 0, "All Categories", leaves both filters empty.
                selectedCategory = "";
                selectedCategoryId = "";

                //  if any option is selected except "All Categories" then position > 0
                if (position > 0) {
                    try {
                        //Get the selected category from the category lists
                        selectedCategory = categoryLabels.get(position);
                        // Example: labels [All Categories, FEES, FINE] and names [FEES, FINE];
                        // position 2 gives label FINE and names.get(1), also FINE.
                        selectedCategoryId = categoryNames.get(position - 1);

                    } catch (Exception e) {
                    }
                }

                // Every selection, including "All Categories", reloads the list with the current
                // filter.
                new LoadincomeData().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expense_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_export_pdf) {
            // Before the spinner has an adapter there is no selected item, so the action does
            // nothing.
            if (categorySpinner.getSelectedItem() == null) return true;
            try {
                IncomeReportPDF pdf = new IncomeReportPDF(IncomeReport.this);
                // The spinner's visible label is passed along with the category id and range; for
                // "All Categories" the id is empty.
                File pdfFile = pdf.createReport(categorySpinner.getSelectedItem().toString(), selectedCategoryId, fromDate, toDate);
                if (pdfFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    Uri path;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        path = FileProvider.getUriForFile(IncomeReport.this, "com.mivitra.tuitionclassmanagementsystem.provider", pdfFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        path = Uri.fromFile(pdfFile);
                    }
                    intent.putExtra("output", path);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(path, "application/pdf");

                    try {
                        startActivity(intent);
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
        } else if (id == R.id.action_share) {
            if (categorySpinner.getSelectedItem() == null) return true;
            try {
                IncomeReportPDF pdf = new IncomeReportPDF(IncomeReport.this);
                File pdfFile = pdf.createReport(categorySpinner.getSelectedItem().toString(), selectedCategoryId, fromDate, toDate);

                // Builds the report the same way as export and then offers it through the system
                // chooser.
                Intent share = new Intent(Intent.ACTION_SEND);

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(IncomeReport.this, "com.mivitra.tuitionclassmanagementsystem.provider", pdfFile);
                } else {
                    uri = Uri.fromFile(pdfFile);
                }

                // The share intent is sent only when the report file was written.
                if (pdfFile.exists()) {
                    share.setType("application/pdf");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_SUBJECT, "income Report");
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
        }

        // The Up/Home button closes the screen; other items go to the base class.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries entries for the current range and category in the background and computes the total;
     * onPostExecute publishes both.
     */
    public class LoadincomeData extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<IncomeListModel> loadedModels = new ArrayList<IncomeListModel>();

        @Override
        public Boolean doInBackground(Void... voids) {
            loadedModels.clear();
            IncomeDetailDbAdapter incomeDetailDbAdapter = new IncomeDetailDbAdapter(IncomeReport.this);
            incomeDetailDbAdapter.open();
            Cursor incomeCursor;

            // An empty selectedCategory selects the range-only query; otherwise the category is
            // passed as the first argument.
            if(selectedCategory.equals("")){
                incomeCursor = incomeDetailDbAdapter.showIncomeDetailsDate(fromDate, toDate);
            }else{
                incomeCursor = incomeDetailDbAdapter.showIncomeDetailsDate(selectedCategory, fromDate, toDate);
            }

            // Reset per run so the total covers only this load.
            totalAmount = 0;
            while (incomeCursor.moveToNext()) {

                String incomeId = incomeCursor.getString(incomeCursor.getColumnIndex("income_id"));
                String incomeName = incomeCursor.getString(incomeCursor.getColumnIndex("income_name"));
                String categoryName = incomeCursor.getString(incomeCursor.getColumnIndex("income_category_name"));
                String incomeAmount = incomeCursor.getString(incomeCursor.getColumnIndex("income_amount"));
                String incomeRemarks = incomeCursor.getString(incomeCursor.getColumnIndex("income_remarks"));
                // The date is formatted for display here, so models hold display text, not the
                // stored form.
                String incomeDate = MyFunctions.formatDateApp(incomeCursor.getString(incomeCursor.getColumnIndex("income_date")), getApplicationContext());

                // Each stored amount must parse as a double; amounts are summed in query order.
                totalAmount += Double.parseDouble(incomeAmount);
                loadedModels.add(new IncomeListModel(incomeId, incomeName, incomeRemarks, incomeAmount, categoryName, incomeDate));
            }
            incomeCursor.close();
            incomeDetailDbAdapter.close();

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Copying into incomeModels on the UI thread keeps the list the adapter uses from
            // changing in the background.
            incomeModels.clear();
            incomeModels.addAll(loadedModels);
            int count = incomeModels.size();
            totalAmountView.setText( "" + totalAmount);

            incomeListView.requestLayout();
            // A fresh adapter is set on each load rather than notifying the old one.
            listAdapter = new IncomeListViewAdapter(IncomeReport.this, incomeModels);
            incomeListView.setAdapter(listAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The income id is read from a TextView inside the tapped row's layout, not from the
        // position.
        TextView incomeIdTV = (TextView) view.findViewById(R.id.incomeIdTV);
        String incomeId = incomeIdTV.getText().toString();
        OptionSelection(incomeId);
    }

    /**
     * Offers delete or cancel for one entry; which 0 is "Delete Entry", which 1 is "Cancel".
     */
    public void OptionSelection(final String incomeId) {
        String[] options = {"Delete Entry", "Cancel"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select an option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        IncomeReport.showDeleteDialog(IncomeReport.this, incomeId).show();
                    }
                    case 1: {
                        break;
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Static wrapper that builds the delete confirmation for a given activity; the caller must
     * call show().
     */
    public static AlertDialog showDeleteDialog(final IncomeReport activity, final String incomeId) {
        return activity.AskOption(incomeId);
    }

    /**
     * Returns the dialog without showing it; Delete removes the row by id, Cancel only dismisses.
     */
    private AlertDialog AskOption(final String incomeId) {

        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
                .setTitle("Delete Alert")
                .setMessage("Do you want to Delete ?")
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IncomeDetailDbAdapter incomeRecordDbHelper = new IncomeDetailDbAdapter(IncomeReport.this);
                        incomeRecordDbHelper.open();
                        incomeRecordDbHelper.deleteData(incomeId);
                        incomeRecordDbHelper.close();
                        // Reloading the categories rebuilds the spinner, whose selection callback
                        // then reloads the list, so a deleted last entry of a category also drops
                        // that category.
                        new LoadincomeCategory().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }
}
