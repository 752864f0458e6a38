package com.mivitra.ToDoTask;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.mivitra.db.ToDoTaskDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Locale;

public class AddToDoTask extends BaseActivity {

    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    public final int limit = 10;
    public String label = null;
    /**
     * Defaults to "3" until the radio group fires, the same value its else branch assigns.
     */
    public String priority = "3";

    public SharedPreferences preferences;

    /**
     * Holds the picked date with a 1-based month; all three stay 0 until a date is chosen.
     */
    public int year = 0;
    public int month = 0;
    public int dayOfMonth = 0;
    public TimePickerDialog timeDialog;

    public Spinner frequencySpinner, typeSpinner;

    public RadioGroup radioGroup;

    public EditText taskNameEditText, remarksEditText, dateEditText, timeEditText, typeEditText;

    public String date, time, frequency, selectedType;


    public Calendar dateCalendar;
    public Calendar timeCalendar;

    public Button saveButton;

    /**
     * Inserts one row with status "Pending" and closes the adapter. It then returns RESULT_OK with
     * the launching intent and finishes. The type stored is whatever typeEditText holds, either
     * the spinner choice or the text typed after choosing OTHER.
     */
    public void inserttodoDetails() {
        ToDoTaskDbAdapter toDoTaskDbAdapter = new ToDoTaskDbAdapter(AddToDoTask.this);
        toDoTaskDbAdapter.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("to_do_name", taskNameEditText.getText().toString());
        contentValues.put("to_do_remarks", remarksEditText.getText().toString());
        contentValues.put("to_do_priority", priority);
        // Looks up frequencyList by the spinner's position, so that list's order must match the
        // order of the spinner's entries.
        contentValues.put("to_do_frequency", frequencyList.get(frequencySpinner.getSelectedItemPosition()));
        // Stays null when no date was picked.
        contentValues.put("to_do_date", date);
        contentValues.put("to_do_type", typeEditText.getText().toString());
        contentValues.put("to_do_status", "Pending");
        contentValues.put("to_do_time", timeEditText.getText().toString());
        contentValues.put("to_do_datetime", MyFunctions.getDateTime());
        toDoTaskDbAdapter.insertData(contentValues);
        toDoTaskDbAdapter.close();

        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_todo_task);
        setTitle("New Task");

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // This order defines what each frequency spinner position maps to when saving.
        frequencyList.add("No Repeat");
        frequencyList.add("Once a Day");
        frequencyList.add("Once a Week");
        frequencyList.add("Once a Month");
        frequencyList.add("Once a Year");

        radioGroup = (RadioGroup) findViewById(R.id.priorityRadioGroup);

        taskNameEditText = (EditText) findViewById(R.id.taskNameET);
        remarksEditText = (EditText) findViewById(R.id.remarksET);
        typeEditText = (EditText) findViewById(R.id.listTypeET);
        dateEditText = (EditText) findViewById(R.id.pickStartDateButton);
        timeEditText = (EditText) findViewById(R.id.pickTimeButton);

        typeSpinner = (Spinner) findViewById(R.id.listSpinner);
        frequencySpinner = (Spinner) findViewById(R.id.frequencyTypeSpinner);

        saveButton = (Button) findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task name is the only required field; an empty one blocks saving and focuses
                // the field.
                if (taskNameEditText.getText().toString().equals("")) {
                    taskNameEditText.setError("Please Enter Category");
                    taskNameEditText.requestFocus();
                } else {
                    frequency = frequencySpinner.getSelectedItem().toString();
                    time = timeEditText.getText().toString();
                    inserttodoDetails();
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButton) {
                    priority = "1";
                } else if (checkedId == R.id.radioButton2) {
                    priority = "2";
                } else {
                    priority = "3";
                }
            }
        });

        // dateCalendar seeds the date dialog and is moved to each picked date, so reopening the
        // dialog starts on the last choice.
        dateCalendar = Calendar.getInstance();
        timeCalendar = Calendar.getInstance();

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(AddToDoTask.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int month, int dayOfMonth) {
                                AddToDoTask.this.year = year;
                                // The picker's month is 0-based; for example month 2 and day 7
                                // become "-03-07" in the stored yyyy-MM-dd string.
                                AddToDoTask.this.month = month + 1;
                                AddToDoTask.this.dayOfMonth = dayOfMonth;
                                date = AddToDoTask.this.year + "-" + String.format(Locale.US, "%02d", AddToDoTask.this.month)
                                        + "-" + String.format(Locale.US, "%02d", AddToDoTask.this.dayOfMonth);
                                dateEditText.setText(MyFunctions.formatDateApp(date, getApplicationContext()));
                                // Uses the picker's original 0-based month, because Calendar
                                // months are also 0-based.
                                dateCalendar.set(AddToDoTask.this.year, month, AddToDoTask.this.dayOfMonth);
                            }
                        }, dateCalendar.get(Calendar.YEAR),
                        dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Captured once in onCreate, so the time dialog always opens at the screen's creation
        // time, not at the last chosen time.
        Calendar calendar = Calendar.getInstance();
        timeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog = new TimePickerDialog(AddToDoTask.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker arg0, int hour, int minutes) {
                        // The text is always written as zero-padded 24-hour "HH:mm"; for example
                        // hour 9 and minute 5 give "09:05". This holds even though the dialog is
                        // created with is24HourView false.
                        timeEditText.setText(String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minutes));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timeDialog.show();
            }
        });

        // Types load off the main thread; the spinner stays empty until onPostExecute binds the
        // list.
        new LoadTypeData().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Filled by LoadTypeData on a worker thread and read by the spinner adapter afterwards.
     */
    public List<String> typeList = new ArrayList<>();
    public ArrayList<String> frequencyList = new ArrayList();

    /**
     * Builds typeList from every stored task type plus four built-in types, then sorts and frames
     * it.
     */
    public class LoadTypeData extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            typeList.clear();
            ToDoTaskDbAdapter toDoTaskDbAdapter = new ToDoTaskDbAdapter(AddToDoTask.this);
            toDoTaskDbAdapter.open();
            Cursor cursor = toDoTaskDbAdapter.fetchAllType();
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("to_do_type"));
                typeList.add(type);
            }
            cursor.close();
            toDoTaskDbAdapter.close();

            typeList.add("Personal");
            typeList.add("Fee Collection");
            typeList.add("Take Exam");
            typeList.add("Wish List");

            // Duplicates are removed only on API 24 and above; on older versions a stored type
            // that matches a built-in one appears twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                typeList = (ArrayList<String>) typeList.stream().distinct().collect(Collectors.toList());
            }

            // Sorting uses case-sensitive natural order, then "Default" is pinned first and
            // "OTHER" last. For example, stored types Alpha and Personal give Default, Alpha, Fee
            // Collection, Personal, Take Exam, Wish List, OTHER.
            Collections.sort(typeList);
            typeList.add(0, "Default");
            typeList.add("OTHER");

            return true;
        }

        @Override
        public void onPostExecute(Boolean status) {
            // Runs on the UI thread after doInBackground, so the adapter sees the finished list.
            refreshTypes(AddToDoTask.this);
        }
    }

    /**
     * Binds typeList to the type spinner. On each selection the chosen name goes into the hidden
     * typeEditText, which is what gets saved.
     */
    private void allTypeList() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AddToDoTask.this, android.R.layout.simple_spinner_item, typeList);
        arrayAdapter.setDropDownViewResource(R.layout.drpdown_item);
        typeSpinner.setAdapter(arrayAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Resets the field first so a failed lookup leaves an empty, hidden type field.
                selectedType = "";
                typeEditText.setVisibility(View.GONE);
                typeEditText.setText("");
                try {
                    selectedType = typeList.get(position);
                    typeEditText.setText(selectedType);
                    // Choosing OTHER shows the field empty and focused so the user can type a
                    // custom type.
                    if (selectedType.equals("OTHER")) {
                        typeEditText.setVisibility(View.VISIBLE);
                        typeEditText.setText("");
                        typeEditText.requestFocus();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Static entry point used by LoadTypeData to reach the private allTypeList.
     */
    public static void refreshTypes(AddToDoTask activity) {
        activity.allTypeList();
    }

}
