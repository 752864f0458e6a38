/*
 * Records one income entry from a form, offering student names as suggestions for the name field
 * and a spinner of income categories. onCreate wires the views and listeners, then starts two
 * background loads: LoadData builds categoryList from stored categories plus fixed defaults and
 * fills the spinner through refreshIncomeCategories, while StudentList fills the name suggestions.
 * Choosing a spinner item writes the category into a hidden text field, which is shown only for
 * "OTHER CHARGES" so a custom name can be typed. The save button checks the fields in order and,
 * once all pass, inserts a row and closes the screen.
 */
package com.mivitra.income;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mivitra.db.IncomeDetailDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Locale;

public class AddIncome extends BaseActivity {

    public AutoCompleteTextView incomeNameField;
    public EditText categoryNameField;
    public EditText amountField;
    public EditText dateField;
    public EditText remarksField;
    public Spinner categorySpinner;
    public Button saveButton;

    public Calendar calendar;
    /**
     * The three selected* fields start at 0 and are set only by the date picker; selectedMonth
     * holds the 1-based month, unlike Calendar's 0-based month.
     */
    public int selectedYear = 0;
    public int selectedMonth = 0;
    public int selectedDay = 0;

    public static final String DATEPICKER_TAG = "datepicker";

    public List<String> categoryList = new ArrayList<String>();
    public String selectedCategory;
    /**
     * Date kept in year-month-day form with zero-padded month and day, which is what gets stored;
     * the field shows a separately formatted copy, and this stays null until a date is picked.
     */
    public String dateString;

    /**
     * Student names for the income name suggestions, refilled by StudentList.
     */
    public List<String> studentNameList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_income);

        // getSupportActionBar() can return null when the theme has no action bar, so the resulting
        // exception is caught and only logged.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            Log.e("SearchActivity Toolbar","You have got a NULL POINTER EXCEPTION");
        }

        // Set title bar
        this.setTitle("New Entry");

        incomeNameField = (AutoCompleteTextView) findViewById(R.id.incomeNameET);
        categoryNameField = (EditText) findViewById(R.id.categoryNameET);
        remarksField = (EditText) findViewById(R.id.remarksET);

        dateField = (EditText) findViewById(R.id.pickincomeDateButton);
        amountField = (EditText) findViewById(R.id.incomeAmountET);

        categorySpinner = (Spinner) findViewById(R.id.incomeCategorySpinner);
        saveButton = (Button) findViewById(R.id.saveButton);


        // Save button click listener
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in form order and only the first failure is reported, so the
                // user fixes one at a time; the insert runs only when every check passes.
                if (incomeNameField.getText().toString().equals("")) {
                    incomeNameField.setError("Please Enter Category");
                    incomeNameField.requestFocus();
                } else if (categorySpinner.getSelectedItemPosition() == 0) {
                    // Position 0 is the "Select Income Category" placeholder
                    Toast.makeText(getApplicationContext(), "Please Select income Category", Toast.LENGTH_SHORT).show();
                } else if (categoryNameField.getText().toString().equals("")) {
                    categoryNameField.setError("Please Enter Category Name");
                    categoryNameField.requestFocus();
                } else if (amountField.getText().toString().equals("")) {
                    amountField.setError("Please Enter Amount");
                    amountField.requestFocus();
                } else if (dateField.getText().toString().equals("")) {
                    dateField.setError("Please Select income Date");
                    dateField.requestFocus();
                } else {
                    insertIncomeDetails();
                }
            }
        });


        // Seeds the picker with today and then keeps the last picked date, so reopening the dialog
        // starts there.
        calendar = Calendar.getInstance();

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddIncome.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                                AddIncome.this.selectedYear = selectedYear;
                                // The picker's month is 0-based; adding 1 gives the calendar month
                                // used in the stored string.
                                AddIncome.this.selectedMonth = selectedMonth + 1;
                                AddIncome.this.selectedDay = selectedDay;
                                // Example: a year Y with picker month 2 and day 7 gives "Y-03-07",
                                // because %02d pads single digits.
                                dateString = selectedYear + "-" + String.format(Locale.US, "%02d", AddIncome.this.selectedMonth) + "-" + String.format(Locale.US, "%02d", selectedDay);
                                dateField.setText(MyFunctions.formatDateApp(dateString, getApplicationContext()));
                                // Inside this callback selectedMonth is the 0-based parameter, not
                                // the field, which is what Calendar.set expects.
                                calendar.set(AddIncome.this.selectedYear, selectedMonth, AddIncome.this.selectedDay);
                            }
                        }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The two loads are independent and each updates its own widget when done.
        new LoadData().execute();
        new StudentList().execute();

    }

    /**
     * Static entry point that lets the nested task's onPostExecute rebuild the spinner on the
     * activity it belongs to.
     */
    public static void refreshIncomeCategories(AddIncome activity) {
        activity.allIncomeCategory();
    }

    /**
     * Builds categoryList off the UI thread; the spinner is only touched in onPostExecute.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            //Clears all of the data in the categoryList
            categoryList.clear();

            IncomeDetailDbAdapter incomeDetailDbAdapter = new IncomeDetailDbAdapter(AddIncome.this);
            incomeDetailDbAdapter.open();

            Cursor incomeCategoryNameCursor = incomeDetailDbAdapter.fetchAllIncomeCategories();

            //Add all stored category names into the categoryList
            while (incomeCategoryNameCursor.moveToNext()) {
                String incomeCategory = incomeCategoryNameCursor.getString(incomeCategoryNameCursor.getColumnIndex("income_category_name"));
                categoryList.add(incomeCategory);
            }
            incomeCategoryNameCursor.close();
            incomeDetailDbAdapter.close();

            // Add the default income categories into categoryList
            categoryList.add("ADMISSION CHARGES");
            categoryList.add("FEES");
            categoryList.add("FINE");
            categoryList.add("ID CARD");

            // distinct() needs the stream API, available only from API 24; below that, a stored
            // name equal to a default appears twice.
            if (Build.VERSION.SDK_INT >= 24) {
                categoryList = (ArrayList<String>) categoryList.stream().distinct().collect(Collectors.toList());
            }
            // Sorting happens before "OTHER CHARGES" is appended, so that option always sits last.
            // Example: stored "TRANSPORT" plus defaults gives ADMISSION CHARGES, FEES, FINE, ID
            // CARD, TRANSPORT, OTHER CHARGES.
            Collections.sort(categoryList);

            categoryList.add("OTHER CHARGES");

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread, so it is the point where the adapter can be created and set.
            refreshIncomeCategories(AddIncome.this);
        }
    }

    /**
     * Loads every student name so the income name field can suggest them as the user types.
     */
    public class StudentList extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(AddIncome.this);
            studentDetailsDbAdapter.open();
            Cursor cursor = studentDetailsDbAdapter.fetchAllStudentDetails();
            studentNameList.clear();
            while (cursor.moveToNext()) {
                String studentName = cursor.getString(cursor.getColumnIndex("student_name"));
                studentNameList.add(studentName);
            }
            cursor.close();
            studentDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // The adapter is given a snapshot array, so later changes to studentNameList do not
            // reach it.
            String[] students = studentNameList.toArray(new String[studentNameList.size()]);
            ArrayAdapter<String> studentNameAdapter = new ArrayAdapter<String>(AddIncome.this, android.R.layout.simple_list_item_1, students);
            //Setting the ArrayAdapter data on the AutoCompleteTextView
            incomeNameField.setAdapter(studentNameAdapter);
        }
    }

    /**
     * Must run after categoryList is complete; it prepends the placeholder, so spinner position p
     * maps to categoryList index p.
     */
    private void allIncomeCategory() {
        //Add "Select Income Category" as a placeholder at position 0
        categoryList.add(0, "Select Income Category");

        // Creating adapter for spinner
        ArrayAdapter<String> categoryDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryList);

        // Drop down layout style
        categoryDataAdapter.setDropDownViewResource(R.layout.drpdown_item);
        categorySpinner.setAdapter(categoryDataAdapter);
        //On item selected from any option from categorySpinner this code executes
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection first resets the category and hides the name field, so switching
                // away from "OTHER CHARGES" clears any custom text.
                selectedCategory = "";
                categoryNameField.setVisibility(View.GONE);
                categoryNameField.setText("");

                //  if any option is selected except the placeholder then position > 0
                if (position > 0) {
                    try {
                        //Get the selected category name from categoryList
                        selectedCategory = categoryList.get(position);
                        // Storing the category in the hidden field lets validation and
                        // insertIncomeDetails read a single source for the category name.
                        categoryNameField.setText(selectedCategory);
                        // Only "OTHER CHARGES" reveals the field, emptied so the user types a
                        // custom category name, which is then saved in its place.
                        if (selectedCategory.equals("OTHER CHARGES")) {
                            categoryNameField.setVisibility(View.VISIBLE);
                            categoryNameField.setText("");
                            categoryNameField.requestFocus();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Writes one row from the current field values and closes the screen. The category comes from
     * categoryNameField, so a custom "OTHER CHARGES" name is stored under income_category_name,
     * the same column LoadData reads category names from.
     */
    public void insertIncomeDetails() {
        IncomeDetailDbAdapter incomeDetailDbAdapter = new IncomeDetailDbAdapter(AddIncome.this);
        incomeDetailDbAdapter.open();
        ContentValues insertValues = new ContentValues();
        insertValues.put("income_name", incomeNameField.getText().toString());
        insertValues.put("income_category_name", categoryNameField.getText().toString());
        // The amount is stored exactly as typed, as text, with no numeric conversion here.
        insertValues.put("income_amount", amountField.getText().toString());
        // Every entry made here is recorded with the transaction type "CASH"; the form has no
        // choice for it.
        insertValues.put("income_transaction_type", "CASH");
        insertValues.put("income_remarks", remarksField.getText().toString());
        // Uses the padded year-month-day string rather than the display text of dateField.
        insertValues.put("income_date", dateString);
        insertValues.put("income_add_datetime", MyFunctions.getDateTime());

        incomeDetailDbAdapter.insertData(insertValues);
        incomeDetailDbAdapter.close();

        Toast.makeText(getApplicationContext(), "Income Added Successfully", Toast.LENGTH_SHORT).show();
        // finish() returns to the previous screen, so nothing on this form needs resetting after a
        // save.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home button is handled here; other items go to the base class.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
