/*
 * Loads one exam record into editable fields, lets the user change it and writes it back. onCreate
 * reads the exam id from the launching intent, binds the fields and the date picker, and then
 * calls ExamInfo to fill them from the database. The date is kept twice: the raw stored text is in
 * the date field and a display form is in its EditText, and only the raw field is saved.
 * saveButton checks the required inputs, copies the texts into the shared fields and calls
 * InsertData, which updates the row, returns RESULT_OK and closes the screen.
 */
package com.mivitra.Exams;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.Calendar;
import java.util.Locale;

public class EditTestData extends BaseActivity {

    /**
     * Values staged for the update; date holds the stored year-month-day text, not the text the
     * date box shows.
     */
    public String topic, date, maxMarks, marks, remarks,examId;
    public Calendar calendar;
    /**
     * Last date chosen in the picker, with the month already converted to the range 1 to 12; all
     * three stay 0 until a date is picked.
     */
    public int selectedYear = 0, selectedMonth =0, selectedDay = 0;
    public EditText topicEditText, dateEditText, maxMarksEditText, marksEditText, remarksEditText;
    public SharedPreferences preferences;

    /**
     * Builds a confirmation dialog without showing it; its Yes and No buttons both save through
     * InsertData, passing true and false respectively.
     */
    private AlertDialog AskOption()
    {
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(this)
                //set message and title
                .setTitle("Alert")
                .setMessage("Do you want to send marks message")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        InsertData(true);
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InsertData(false);
                        dialog.dismiss();
                    }
                })
                .create();

        return myQuittingDialogBox;

    }


    /**
     * Copies the exam's stored values into the form; the EditTexts must already be bound, which is
     * why onCreate calls this last.
     */
    public void ExamInfo(String examId)
    {
        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(this);
        examRegisterDbAdapter.open();
        Cursor cursor = examRegisterDbAdapter.showExamsDetails(examId);
        // Each row overwrites the fields, so with several rows the last one wins, and with none
        // the form stays blank and date stays null.
        while(cursor.moveToNext())
        {
            String topic = cursor.getString(cursor.getColumnIndex("exam_topic"));
            String marks = cursor.getString(cursor.getColumnIndex("exam_marks"));
            String maxMarks = cursor.getString(cursor.getColumnIndex("exam_max_marks"));
            String remarks = cursor.getString(cursor.getColumnIndex("exam_remarks"));
            topicEditText.setText(topic);
            maxMarksEditText.setText(maxMarks);
            marksEditText.setText(marks);
            remarksEditText.setText(remarks);
            // The raw value is kept in the field for saving, while the box shows the app's
            // formatted version of it.
            date = cursor.getString(cursor.getColumnIndex("exam_date"));
            dateEditText.setText(MyFunctions.formatDateApp(date,getApplicationContext()));
        }
        cursor.close();
        examRegisterDbAdapter.close();
    }

    /**
     * Writes the staged fields to the exam row identified by examId and closes the screen; callers
     * must set topic, maxMarks, marks and remarks first, and date must already be filled by
     * ExamInfo or the picker.
     */
    public void InsertData(boolean sms)
    {
        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(this);
        examRegisterDbAdapter.open();
        ContentValues values = new ContentValues();
        values.put("exam_topic",topic);
        values.put("exam_date",date);
        values.put("exam_max_marks",maxMarks);
        values.put("exam_marks",marks);
        values.put("exam_remarks",remarks);

        examRegisterDbAdapter.updateDetails(this.examId,values);
        examRegisterDbAdapter.close();
        Toast.makeText(this,"Exam Data Updated Successfully",Toast.LENGTH_LONG).show();
        // Hands back the launching intent with RESULT_OK so the caller can tell the edit was saved
        // and can reuse its extras.
        setResult(RESULT_OK,getIntent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_test_data);
        // examId stays null when the activity is started without extras.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            this.examId = bundle.getString("EXAM_ID");

        }
        preferences = getSharedPreferences("TuitionClassManagementSystem",MODE_PRIVATE);

        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException nex)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        topicEditText = (EditText)findViewById(R.id.testTopicET);
        dateEditText = (EditText)findViewById(R.id.testDateET);
        maxMarksEditText = (EditText)findViewById(R.id.testMaxMarksET);
        marksEditText = (EditText)findViewById(R.id.testMarksET);
        remarksEditText = (EditText)findViewById(R.id.testRemarksET);
        // Starts at the current date, so the first picker opens on today; each later pick moves
        // it.
        calendar = Calendar.getInstance();
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(EditTestData.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        selectedYear = year;
                        // DatePicker months run from 0 to 11, so one is added for the stored text;
                        // for example, index 2 becomes 3 and is written as 03.
                        selectedMonth = (month + 1);
                        selectedDay = dayOfMonth;
                        // Zero-padding keeps the stored text in a fixed year-month-day form; a
                        // month of 3 and a day of 5 end the string with -03-05.
                        date = selectedYear + "-" + String.format(Locale.US, "%02d", selectedMonth) + "-" + String.format(Locale.US, "%02d", dayOfMonth);

                        dateEditText.setText(MyFunctions.formatDateApp(date,getApplicationContext()));
                        // The 0-based month goes back into the Calendar so that reopening the
                        // picker shows the chosen date.
                        calendar.set(selectedYear, month, selectedDay);
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();

            }
        });

        // Runs after all the views are bound because ExamInfo writes into them.
        ExamInfo(this.examId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than Up goes to the superclass; Up closes without saving and leaves the
        // default cancelled result.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Respond to the action bar's Up/Home button
        finish();
        return true;
    }

    /**
     * Checks the required boxes in order and stops at the first empty one, marking only that
     * field; remarks may be blank, and whitespace counts as filled because the text is not
     * trimmed.
     */
    public void saveButton(View view) {
        if(topicEditText.getText().toString().equals(""))
        {
            topicEditText.setError(getResources().getString(R.string.test_topic_name_error));
            topicEditText.requestFocus();
        }
        else if(dateEditText.getText().toString().equals(""))
        {
            dateEditText.setError(getResources().getString(R.string.test_date_error));
            dateEditText.requestFocus();
        }
        else if(maxMarksEditText.getText().toString().equals(""))
        {
            maxMarksEditText.setError(getResources().getString(R.string.test_max_marks_error));
            maxMarksEditText.requestFocus();
        }
        else if(marksEditText.getText().toString().equals(""))
        {
            marksEditText.setError(getResources().getString(R.string.test_marks_error));
            marksEditText.requestFocus();
        }
        else {

            // The date box is not read here; the saved date comes from the date field set earlier
            // by ExamInfo or the picker.
            topic = topicEditText.getText().toString();
            maxMarks = maxMarksEditText.getText().toString();
            marks = marksEditText.getText().toString();
            remarks = remarksEditText.getText().toString();



            // Saves at once with the flag false, without showing the dialog built by AskOption.
            InsertData(false);

        }
    }
}
