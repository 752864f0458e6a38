/*
 * Edits a course fee schedule as a list of rows, each holding an amount and a due date, and hands
 * the schedule back to the caller. Rows come from the INSTALLMENTS extra on start, from a preset
 * picked in InstallmentsPresetList (given as day offsets from START_DATE), or from the add button.
 * Every add, edit or removal reruns calculation(), which renumbers the rows and refreshes the
 * total. saveButton checks every row, refuses repeated dates, and returns the rows sorted by date
 * together with the total as the activity result.
 */
package com.mivitra.student_management;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.InstallmentsPresetList;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Locale;

public class StudentInstallments extends BaseActivity {
    SharedPreferences preferences;

    LinearLayout feesLayout;
    TextView totalView;
    /**
     * Request code for the preset picker; onActivityResult tests the literal 10, so the two values
     * must change together.
     */
    final int requestCode = 10; // Choose any integer value

    String installmentsData = "";
    String startDate;

    /**
     * Rebuilt from the saved extra in onCreate and refilled from the rows in saveButton; keys are
     * due dates and values are the amounts as typed.
     */
    Map<Date, String> installmentMap = new HashMap<>();
    /**
     * Sum of all row amounts, written by calculation() and returned with the result, so it always
     * reflects the last recalculation.
     */
    double total = 0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_installments);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            installmentsData = extras.getString("INSTALLMENTS");
            startDate = extras.getString("START_DATE");
        }
        //set view
        setTitle("Course Installment");
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        feesLayout = (LinearLayout) findViewById(R.id.add_fees_layout);


        totalView = findViewById(R.id.totalAmountTV);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ne) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Each saved entry becomes one row, and the date key's toString() is stored as that row's
        // raw date text.
        installmentMap = MapUtil.stringToDateMap(installmentsData);
        for (Date date : installmentMap.keySet()) {
            addDynamic(installmentMap.get(date), date.toString());
        }
        // With no saved schedule the screen starts with one blank row, so there is always at least
        // one row to edit.
        if (installmentsData.equals("")) {
            addDynamic("", "");
        }

    }


    // add fees dynamic UI
    public void addDynamic(String installment, String date) {

        // Inflated without a parent so each row stands alone; it is attached to feesLayout at the
        // end of this method.
        final LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_fees_installments, null);
        final EditText text = (EditText) itemLayout.findViewById(R.id.feesAmountET);
        text.setText(installment);
        text.requestFocus();

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke in one amount recomputes the total over all rows, not just this
                // one.
                calculation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each row carries its date twice: this TextView keeps the raw yyyy-MM-dd text that
        // saveButton parses, while dateET shows the text produced by MyFunctions.formatDateApp.
        final TextView view = (TextView) itemLayout.findViewById(R.id.dateValueTV);
        view.setText(date);
        final EditText text1 = (EditText) itemLayout.findViewById(R.id.dateET);
        text1.setText(MyFunctions.formatDateApp(date, getApplicationContext()));
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the date already in the row.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(StudentInstallments.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        // Picker months are zero-based, so month 0 with day 5 becomes "-01-05";
                        // %02d pads both parts so the text matches the yyyy-MM-dd pattern used
                        // when saving.
                        String docDate = "" + year + "-" + String.format(Locale.US, "%02d", (month + 1)) + "-" + String.format(Locale.US, "%02d", dayOfMonth);
                        view.setText(docDate);
                        text1.setText(MyFunctions.formatDateApp(docDate, getApplicationContext()));


                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        ImageView removeImageView = (ImageView) itemLayout.findViewById(R.id.removeImageView);

        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The last remaining row cannot be removed; the toast is shown instead.
                if (feesLayout.getChildCount() > 1) {
                    feesLayout.removeView(itemLayout);

                } else {
                    Toast.makeText(getApplicationContext(), "Not Allowed", Toast.LENGTH_SHORT).show();
                }
                // Renumbers the remaining rows and recomputes the total after a removal.
                calculation();
            }
        });

        feesLayout.addView(itemLayout);
        // Runs after the row is attached so the new row gets its number and counts toward the
        // total.
        calculation();
    }

    /**
     * Click handler taking the clicked View; adds one blank row.
     */
    public void addFeesBT(View view) {
        addDynamic("", "");
    }

    /**
     * Walks every row in display order, adds up the amounts and relabels the rows "Installment 1",
     * "Installment 2" and so on, so numbering stays continuous after a removal.
     */
    public void calculation() {
        total = 0d;
        for (int i = 0; i < feesLayout.getChildCount(); i++) {
            LinearLayout inflatedLayout = (LinearLayout) feesLayout.getChildAt(i);
            EditText amtTV = (EditText) inflatedLayout.findViewById(R.id.feesAmountET);
            // The leading 0 turns an empty amount into "0", which gives 0.0, while "250" becomes
            // "0250" and still parses as 250.0.
            total += Double.parseDouble(0 + amtTV.getText().toString());
            TextView textView = inflatedLayout.findViewById(R.id.installmentNoTV);
            textView.setText("Installment " + (i + 1));

        }
        totalView.setText(total + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the preset picker is handled; a cancelled one leaves the
        // rows as they are.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            String filterData = data.getStringExtra("INSTALLMENTS");
            String installmentId = data.getStringExtra("INSTALLMENTS_ID");
            Map map = MapUtil.stringToMapInteger(filterData);
            // Copying into a TreeMap orders the preset by its integer keys, so rows are appended
            // in ascending offset order.
            Map<Integer, String> treeMap = new TreeMap<>(map);

            for (int key : treeMap.keySet()) {
                String installment = treeMap.get(key);
                // Each key is a day offset from the course start date: key 0 gives startDate
                // itself and key 30 gives the date 30 days later.
                int day = key;
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = df.parse(startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DATE, day);
                // Preset rows are appended after any rows already on screen rather than replacing
                // them.
                addDynamic(installment, df.format(c.getTime()));

            }


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.installmets_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.preset_installments:
                // Opened for a result so onActivityResult can add the rows of the chosen preset.
                Intent intent = new Intent(this, InstallmentsPresetList.class);
                startActivityForResult(intent, requestCode);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Save Button Onclick
    public void saveButton(View view) {

        // Must match the pattern of the raw date text written by the date picker.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The map is rebuilt from scratch so rows that were deleted or changed do not survive from
        // the loaded data.
        installmentMap.clear();
        for (int m = 0; m < feesLayout.getChildCount(); m++)
            try {
                LinearLayout inflatedLayout = (LinearLayout) feesLayout.getChildAt(m);
                final EditText text = (EditText) inflatedLayout.findViewById(R.id.feesAmountET);
                final TextView view1 = (TextView) inflatedLayout.findViewById(R.id.dateValueTV);
                final EditText text1 = (EditText) inflatedLayout.findViewById(R.id.dateET);

                // Checking stops at the first row with an empty amount or date, focuses that field
                // and keeps the screen open without setting a result.
                if (text.getText().toString().equals("")) {
                    text.setError("Please Enter Amount");
                    text.requestFocus();
                    return;
                }
                if (text1.getText().toString().equals("")) {
                    text1.setError("Please Enter Date");
                    text1.requestFocus();
                    Toast.makeText(getApplicationContext(), "Please Enter Date", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Keys are java.sql.Date values whose equality compares milliseconds, and each
                // parsed day yields its midnight, so two rows on the same day collide and the save
                // is refused.
                if (installmentMap.containsKey(new java.sql.Date(df.parse(view1.getText().toString()).getTime()))) {
                    text1.setError("Duplicate Dates Found");
                    text1.requestFocus();
                    Toast.makeText(getApplicationContext(), "Duplicate Dates Found", Toast.LENGTH_SHORT).show();
                    return;

                }
                installmentMap.put(new java.sql.Date(df.parse(view1.getText().toString()).getTime()), text.getText().toString());

            } catch (ParseException e) {
                Log.i("ALEX", e.toString());
                e.printStackTrace();
            }
        // Sorted by date before serializing, so the stored schedule is in chronological order.
        Map<Date, String> treeMap = new TreeMap<>(installmentMap);

        Intent sendBackIntent = new Intent();
        sendBackIntent.putExtra("INSTALLMENT", MapUtil.dateMapToString(treeMap));
        // Sent as text; it is the total from the last calculation(), not recomputed from the map.
        sendBackIntent.putExtra("TOTAL", total + "");


        setResult(RESULT_OK, sendBackIntent);

        finish();

    }
}
