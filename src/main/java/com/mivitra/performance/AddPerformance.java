/*
 * Records one performance entry for a student. The student and batch ids and names come from the
 * intent extras, and there are four star ratings and a test date that defaults to today. The
 * picked date is kept twice: `testDate` holds it as a yyyy-MM-dd string for storage, and the field
 * shows it reformatted by MyFunctions.formatDateApp. saveButton adds the four ratings into a total
 * and inserts one row through PerformanceRegisterDbAdapter. It then returns RESULT_OK with the
 * launching intent and closes.
 */
package com.mivitra.performance;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.Calendar;
import java.util.Locale;

public class AddPerformance extends BaseActivity {

    /**
     * A text field that opens a date picker when tapped. It only displays the date, and the stored
     * value lives in `testDate`.
     */
    public EditText testDateField;
    public Calendar calendar;
    public RatingBar behaviourRating, punctualityRating, intelligenceRating, taskRating;

    public String studentId, studentName, batchId, batchName, testDate;

    /**
     * Month is kept 1-based here, unlike Calendar's 0-based months.
     */
    public int selectedYear = 0, selectedMonth = 0, selectedDay = 0;

    /**
     * Closes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    public void cancelButton(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_performance);
        setTitle("Add Performance");

        Bundle b = getIntent().getExtras();

        // With no extras, the four ids and names stay null and are put into the saved row as null.
        if (b != null) {
            studentId = b.getString("STUDENT_ID");
            studentName = b.getString("STUDENT_NAME");
            batchId = b.getString("BATCH_ID");
            batchName = b.getString("BATCH_NAME");
        }

        // getSupportActionBar returns null when the theme has no action bar. The catch keeps the
        // screen usable in that case.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Starts at the current time and seeds the picker. Each pick moves it to the chosen date,
        // so the dialog reopens there.
        calendar = Calendar.getInstance();
        testDateField = (EditText) findViewById(R.id.testDateET);
        testDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new DatePickerDialog(AddPerformance.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Save a copy of year, month and day to use in setting next date.
                                selectedYear = year;
                                selectedMonth = monthOfYear + 1; // min value of months starts with 0.
                                selectedDay = dayOfMonth;

                                String yearVal = year + "";
                                // Zero-padding keeps the string sortable. For example, monthOfYear
                                // 2 becomes selectedMonth 3, giving "03", and day 5 becomes "05".
                                String monthVal = String.format(Locale.US, "%02d", selectedMonth);
                                String dayVal = String.format(Locale.US, "%02d", dayOfMonth);

                                testDate = yearVal + "-" + monthVal + "-" + dayVal;
                                testDateField.setText(MyFunctions.formatDateApp(testDate, getApplicationContext()));

                                // Calendar.set expects the 0-based month, so monthOfYear is passed
                                // rather than selectedMonth.
                                calendar.set(selectedYear, monthOfYear, selectedDay);
                            }
                        }, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // Builds today's date the same way as the picker does, so saving without picking stores
        // today.
        String yearVal = calendar.get(Calendar.YEAR) + "";
        String monthVal = String.format(Locale.US, "%02d", (calendar.get(Calendar.MONTH) + 1));
        String dayVal = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));

        testDate = yearVal + "-" + monthVal + "-" + dayVal;
        testDateField.setText(MyFunctions.formatDateApp(testDate, getApplicationContext()));

        behaviourRating = (RatingBar) findViewById(R.id.behaviourRating);
        punctualityRating = (RatingBar) findViewById(R.id.punctualityRating);
        intelligenceRating = (RatingBar) findViewById(R.id.intelligenceRating);
        taskRating = (RatingBar) findViewById(R.id.taskRating);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without a result, just like cancelButton.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void saveButton(View v) {

        // The total is the plain sum of the four ratings. For example, 4 + 3.5 + 5 + 2 gives 14.5.
        double taskVal = behaviourRating.getRating()
                + punctualityRating.getRating()
                + intelligenceRating.getRating()
                + taskRating.getRating();

        PerformanceRegisterDbAdapter registerDB = new PerformanceRegisterDbAdapter(AddPerformance.this);
        registerDB.open();

        Calendar c = Calendar.getInstance();

        ContentValues initialValues = new ContentValues();
        initialValues.put("student_id", studentId);
        initialValues.put("student_name", studentName);
        initialValues.put("batch_id", batchId);
        initialValues.put("batch_name", batchName);
        // Each rating is stored as float text, so a rating of 4 is saved as "4.0".
        initialValues.put("behaviour", behaviourRating.getRating() + "");
        initialValues.put("punctuality", punctualityRating.getRating() + "");
        initialValues.put("intelligence", intelligenceRating.getRating() + "");
        initialValues.put("task_completion", taskRating.getRating() + "");
        initialValues.put("total_rating", taskVal + "");
        initialValues.put("date", testDate);
        initialValues.put("added_datetime", MyFunctions.getDateTime());

        registerDB.insertPerformanceData(initialValues);
        registerDB.close();

        Toast.makeText(this, "Performance Added Successfully", Toast.LENGTH_LONG).show();

        // Returns the launching intent unchanged with RESULT_OK, so the caller can tell a save
        // happened.
        this.setResult(RESULT_OK, this.getIntent());
        this.finish();
    }

}
