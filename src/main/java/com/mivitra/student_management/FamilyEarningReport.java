/*
 * The list is built by showButton, which onCreate runs once with the default range and each Show
 * tap runs again. It queries FeesRegisterDbAdapter for the family's mobile and the two field
 * dates, and turns each row into one list entry and a running total.
 */
package com.mivitra.student_management;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.list_View_Adapter.EarningListModel;
import com.mivitra.list_View_Adapter.EarningListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;

/**
 * The fees received from one family (STUDENT_MOBILE) between two dates (the last year by default)
 * and their total, amount less discount.
 */
public class FamilyEarningReport extends BaseActivity {
    public EditText dateFromField, dateToField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_earning_report);
        setTitle("Family Income");
        dateFromField = findViewById(R.id.dateFromET);
        dateToField = findViewById(R.id.dateToET);
        // LocalDate.toString() gives yyyy-MM-dd, the same format the date picker writes.
        dateFromField.setText(java.time.LocalDate.now().minusYears(1).toString());
        dateToField.setText(MyFunctions.getDate());
        AddStudentDetail.datePicker(dateFromField);
        AddStudentDetail.datePicker(dateToField);
        // A null view is enough, because showButton does not use its argument.
        showButton(null);
    }

    public void showButton(View view) {
        ArrayList<EarningListModel> earnings = new ArrayList<>();
        double total = 0;
        FeesRegisterDbAdapter feesDetails = new FeesRegisterDbAdapter(this);
        feesDetails.open();
        Cursor cursor = feesDetails.getTotalFamilyEarning(getIntent().getStringExtra("STUDENT_MOBILE"),
                dateFromField.getText().toString(), dateToField.getText().toString());
        while (cursor.moveToNext()) {
            // The "0" prefix turns an empty column into 0 and leaves "150" as 150; for example, an
            // amount of 500 with a discount of 50 counts as 450.
            double amount = Double.parseDouble("0" + cursor.getString(cursor.getColumnIndex("amount")))
                    - Double.parseDouble("0" + cursor.getString(cursor.getColumnIndex("discount")));
            total += amount;
            earnings.add(new EarningListModel(cursor.getString(cursor.getColumnIndex("fees_id")),
                    cursor.getString(cursor.getColumnIndex("student_name")), cursor.getString(cursor.getColumnIndex("batch_name")), "" + amount,
                    MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("fees_from_date")), this) + " - "
                            + MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("fees_to_date")), this),
                    MyFunctions.formatDateTimeApp(cursor.getString(cursor.getColumnIndex("added_datetime")), this)));
        }
        cursor.close();
        feesDetails.close();
        ((ListView) findViewById(R.id.earningListview)).setAdapter(new EarningListViewAdapter(this, earnings));
        ((TextView) findViewById(R.id.totalAmountTV)).setText("Total : " + total);
    }
}
