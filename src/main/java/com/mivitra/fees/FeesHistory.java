/*
 * One student's fee payments (period, amount paid, mode), from the extras STUDENT_ID and STUDENT_NAME.
 * Interim version written by part 5 (attendance) so AddFees compiles; part 6's version replaces it.
 */
package com.mivitra.fees;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class FeesHistory extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fees_history);
        setTitle(getIntent().getStringExtra("STUDENT_NAME"));
        ArrayList<String> rows = new ArrayList<>();
        FeesRegisterDbAdapter db = new FeesRegisterDbAdapter(this);
        db.open();
        Cursor c = db.showStudentFeesDetailsDate(getIntent().getStringExtra("STUDENT_ID"), "0000-01-01", "9999-12-31");
        while (c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex("fees_from_date")) + " to " + c.getString(c.getColumnIndex("fees_to_date"))
                    + " : " + c.getString(c.getColumnIndex("amount")) + " (" + c.getString(c.getColumnIndex("payment_mode")) + ")");
        }
        db.close();
        ((ListView) findViewById(R.id.feesListview)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
