/*
 * Pays one salary of a staff member into salary_register. Started with STAFF_ID, STAFF_NAME and
 * STAFF_SALARY_AMOUNT (the amount due), and from BatchPercentageCalculation also with FROM_DATE
 * and TO_DATE (yyyy-MM-dd). Without them the period runs from the day after the last paid period
 * (or from a month ago) to today. With salary_sms_enable on, the staff member gets the salary_sms
 * template through the SMS gateway.
 */
package com.mivitra.staff_manager;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mivitra.db.SalaryRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.PreferencesCustomSms;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddSalary extends BaseActivity {

    /**
     * Parses register dates and formats the default start date; every value kept in dates uses
     * this same yyyy-MM-dd pattern.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Mobile and salary type default to empty, so the insert and the SMS still run when no staff
     * row is found.
     */
    public String staffId, staffName, staffMobile = "", salaryType = "";
    /** The period paid, from and to, as yyyy-MM-dd, shown in dateEdits. */
    public String[] dates = new String[2];
    /**
     * Index 0 is the from field and 1 the to field, matching dates; pickDate uses the same index.
     */
    public EditText[] dateEdits = new EditText[2];
    public EditText amountEdit, deductionEdit, remarksEdit;
    public Spinner paymentModeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_salary);
        Bundle extras = getIntent().getExtras();
        staffId = extras.getString("STAFF_ID");
        staffName = extras.getString("STAFF_NAME");
        setTitle(staffName);
        dateEdits[0] = findViewById(R.id.dateFromEditText);
        dateEdits[1] = findViewById(R.id.dateToEditText);
        amountEdit = findViewById(R.id.amountEditText);
        deductionEdit = findViewById(R.id.deductionEditText);
        remarksEdit = findViewById(R.id.remarksEditText);
        paymentModeSpinner = findViewById(R.id.paymentModeSpinner);
        // The amount field is prefilled with the amount due. The user may change it, and the
        // register keeps the original separately in salary_amount.
        amountEdit.setText(extras.getString("STAFF_SALARY_AMOUNT"));

        StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(this).open();
        Cursor staff = staffDetailsDbAdapter.showStaffDetails(staffId);
        if (staff.moveToNext()) {
            staffMobile = staff.getString(staff.getColumnIndex("staff_mobile"));
            salaryType = staff.getString(staff.getColumnIndex("staff_salary_type"));
        }
        staff.close();
        staffDetailsDbAdapter.close();

        // The start date used when nothing has been paid yet: one month back from now.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -1);
        SalaryRegisterDbAdapter salaryRegisterDbAdapter = new SalaryRegisterDbAdapter(this).open();
        Cursor last = salaryRegisterDbAdapter.fetchLastSalaryDetails(staffId);
        if (last.moveToNext()) {
            try {
                // After a previous payment, the period starts the day after its to date;
                // Calendar.add rolls a month's last day over to the first of the next month. If
                // parsing fails, the month-ago default stays.
                from.setTime(DATE_FORMAT.parse(last.getString(last.getColumnIndex("salary_to_date"))));
                from.add(Calendar.DATE, 1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        last.close();
        salaryRegisterDbAdapter.close();
        // FROM_DATE and TO_DATE, when present, override the computed start and today's date.
        dates[0] = extras.getString("FROM_DATE", DATE_FORMAT.format(from.getTime()));
        dates[1] = extras.getString("TO_DATE", MyFunctions.getDate());
        for (int i = 0; i < 2; i++) {
            // Copied into a final local so that each listener keeps its own index.
            final int which = i;
            dateEdits[i].setText(MyFunctions.formatDateApp(dates[i], this));
            dateEdits[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDate(which);
                }
            });
        }
    }

    public void pickDate(final int which) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If the stored date cannot be parsed, the picker opens at today.
            calendar.setTime(DATE_FORMAT.parse(dates[which]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month starts at zero, hence the +1. Month and day are padded so the
                // string stays in the yyyy-MM-dd form that DATE_FORMAT parses and the register
                // stores.
                dates[which] = year + "-" + String.format(Locale.US, "%02d", month + 1) + "-" + String.format(Locale.US, "%02d", day);
                dateEdits[which].setText(MyFunctions.formatDateApp(dates[which], AddSalary.this));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void saveButton(View view) {
        String amount = amountEdit.getText().toString();
        // Only the amount is required; an empty deduction is stored as an empty string.
        if (amount.equals("")) {
            amountEdit.setError(getResources().getString(R.string.staff_valid_monthly_salary));
            amountEdit.requestFocus();
            return;
        }
        String deduction = deductionEdit.getText().toString();
        ContentValues values = new ContentValues();
        values.put("staff_id", staffId);
        values.put("staff_name", staffName);
        values.put("salary_type", salaryType);
        values.put("salary_from_date", dates[0]);
        values.put("salary_to_date", dates[1]);
        // salary_amount keeps the amount due from the intent, while amount holds what was entered.
        values.put("salary_amount", getIntent().getStringExtra("STAFF_SALARY_AMOUNT"));
        values.put("amount", amount);
        values.put("deduction", deduction);
        values.put("payment_mode", paymentModeSpinner.getSelectedItem().toString());
        values.put("remarks", remarksEdit.getText().toString());
        values.put("added_datetime", MyFunctions.getDateTime());
        SalaryRegisterDbAdapter salaryRegisterDbAdapter = new SalaryRegisterDbAdapter(this).open();
        salaryRegisterDbAdapter.insertSalaryData(values);
        salaryRegisterDbAdapter.close();

        if (preferences.getBoolean(PreferencesCustomSms.SalarySms.SMS_ENABLE, false)) {
            // The "0" prefix lets an empty field parse as zero. For example, amount "5000" with an
            // empty deduction gives 5000.0 - 0.0 = 5000.0, and the double is inserted into the
            // message as "5000.0".
            double paid = Double.parseDouble("0" + amount) - Double.parseDouble("0" + deduction);
            String message = preferences.getString(PreferencesCustomSms.SalarySms.SMS_KEY, PreferencesCustomSms.SalarySms.DEFAULT_SMS)
                    .replace("[STAFF_NAME]", staffName)
                    .replace("[ACADEMY_NAME]", preferences.getString("user_academy_name", ""))
                    .replace("[SALARY_AMOUNT]", "" + paid)
                    .replace("[DATE]", MyFunctions.formatDateApp(MyFunctions.getDate(), this));
            // Sending is started here, and the screen finishes right after without waiting for it.
            new BroadcastStaffSmsSend.GatewaySms(this).execute(staffMobile, message);
        }
        Toast.makeText(this, "Salary Paid Successfully", Toast.LENGTH_LONG).show();
        // Tells the launching screen that a payment was saved.
        setResult(RESULT_OK);
        finish();
    }
}
