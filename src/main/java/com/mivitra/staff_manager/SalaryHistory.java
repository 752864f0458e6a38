/*
 * The salary history of one staff member (StaffSalaryFragment) with a button to pay the next
 * salary. Started from StaffSalaryList with STAFF_ID, STAFF_NAME, STAFF_SALARY_TYPE and
 * STAFF_SALARY_AMOUNT; for the batch-percentage type the amount is the batch-to-percentage map.
 */
package com.mivitra.staff_manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

public class SalaryHistory extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_history);
        setTitle(getIntent().getStringExtra("STAFF_NAME"));
    }

    /** Reloads the history each time, so a salary paid on the next screens shows on return. */
    @Override
    public void onResume() {
        super.onResume();
        Fragment history = new StaffSalaryFragment();
        history.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, history).commit();
    }

    /** A share of batch fees is worked out first; other salary types are paid straight away. */
    public void paySalary(View view) {
        String percentageType = getResources().getStringArray(R.array.staff_salary_type)[2];
        boolean percentage = percentageType.equals(getIntent().getStringExtra("STAFF_SALARY_TYPE"));
        Intent intent = new Intent(this, percentage ? BatchPercentageCalculation.class : AddSalary.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }
}
