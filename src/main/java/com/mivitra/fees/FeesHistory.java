package com.mivitra.fees;

import android.os.Bundle;

import com.mivitra.student_management.StudentFeesFragment;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

/**
 * A student's fee history, opened from AddFees with STUDENT_ID, STUDENT_NAME, BATCH_ID and
 * BATCH_NAME: the student profile's fees tab (paid and pending rows, receipt, delete, PDF,
 * WhatsApp) on a screen of its own.
 */
public class FeesHistory extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_history);
        setTitle(getIntent().getStringExtra("STUDENT_NAME"));
        StudentFeesFragment fragment = new StudentFeesFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
