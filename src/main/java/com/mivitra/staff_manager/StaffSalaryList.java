/*
 * Lets the user pick a staff member whose salary history to open. The screen reuses the staff list
 * layout, hides its floating button and sets a selection title. On each resume, LoadData reads all
 * staff rows, including salary type and amount, on a background thread, then swaps them into
 * staffList and a new StaffListViewAdapter on the main thread. Tapping a row starts SalaryHistory
 * with the id, name, salary type and amount read from that row's views.
 */
package com.mivitra.staff_manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StaffListModel;
import com.mivitra.list_View_Adapter.StaffListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class StaffSalaryList extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "StaffSalaryList";

    /**
     * Compared in onActivityResult through this.requestCode, because the parameter of the same
     * name shadows this field.
     */
    public final int requestCode=10;
    public ListView listView;
    public StaffListViewAdapter listAdapter;
    public SharedPreferences preferences;
    public ProgressDialog mProgress;
    public ArrayList<StaffListModel> staffList=new ArrayList<StaffListModel>();
    public FloatingActionButton floatingActionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Replaces the title the shared layout and toolbar would otherwise show.
        setTitle("Select Staff Member");

        floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The shared layout includes the add button, which is hidden on this screen; its listener
        // does nothing.
        floatingActionButton.setVisibility(View.GONE);

        preferences=getSharedPreferences("TuitionClassManagementSystem",Context.MODE_PRIVATE);
        mProgress=new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        // getSupportActionBar can return null; the catch only logs, so setup continues without the
        // up arrow.
        try{this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);}catch (NullPointerException exception){Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");}

        // staffList is empty at this point, and the load started in onResume fills it.
        listAdapter=new StaffListViewAdapter(this,staffList);
        listView=findViewById(R.id.staffListview);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        if(requestCode==this.requestCode && resultCode== Activity.RESULT_OK){
            new LoadData().execute();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        // No menu is inflated here, so the search menu that StaffList inflates doesn't appear on
        // this screen.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TextView idTextView= view.findViewById(R.id.studentIdTV);
        TextView nameTextView=view.findViewById(R.id.studentNameTV);
        // The salary type is read from the view with id dateTV and the amount from salaryAmountTV,
        // so these extras carry whatever the row adapter put into those views.
        TextView typeTextView=view.findViewById(R.id.dateTV);
        TextView amountTextView= view.findViewById(R.id.salaryAmountTV);
        Intent intent=new Intent(this,SalaryHistory.class);
        intent.putExtra("STAFF_ID",idTextView.getText().toString());
        intent.putExtra("STAFF_NAME",nameTextView.getText().toString());
        intent.putExtra("STAFF_SALARY_TYPE",typeTextView.getText().toString());
        intent.putExtra("STAFF_SALARY_AMOUNT",amountTextView.getText().toString());
        startActivity(intent);
    }

    public class LoadData extends AsyncTask<Void,Void,Boolean>{
        /**
         * Filled off the main thread and only copied into staffList in onPostExecute.
         */
        private final ArrayList<StaffListModel> loaded=new ArrayList<StaffListModel>();
        @Override
        public Boolean doInBackground(Void... voids) {
            StaffDetailsDbAdapter staffDetailsDbAdapter=new StaffDetailsDbAdapter(StaffSalaryList.this);
            staffDetailsDbAdapter.open();
            Cursor cursor=staffDetailsDbAdapter.fetchAllStaffDetails();
            while (cursor.moveToNext()){
                String staffId=cursor.getString(cursor.getColumnIndex("staff_id"));
                String staffName=cursor.getString(cursor.getColumnIndex("staff_name"));
                String staffStatus=cursor.getString(cursor.getColumnIndex("staff_status"));
                String staffType=cursor.getString(cursor.getColumnIndex("staff_type"));
                String staffSpecialisation=cursor.getString(cursor.getColumnIndex("staff_specialisation"));
                String staffMobile=cursor.getString(cursor.getColumnIndex("staff_mobile"));
                String staffSalaryType=cursor.getString(cursor.getColumnIndex("staff_salary_type"));
                // Unlike StaffList, the salary column is read here, so each row has an amount to
                // pass on to SalaryHistory.
                String salaryAmount=cursor.getString(cursor.getColumnIndex("staff_salary"));
                loaded.add(new StaffListModel(staffId,staffName,staffMobile,staffSpecialisation,staffType,staffSalaryType,staffStatus,salaryAmount));
            }
            cursor.close();
            staffDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            staffList.clear();
            staffList.addAll(loaded);
            int staffListSize=staffList.size();
            listView.requestLayout();
            // A new adapter over the refilled list makes the view rebind, and invalidateViews then
            // redraws the visible rows.
            listAdapter=new StaffListViewAdapter(StaffSalaryList.this,staffList);
            listView.setAdapter(listAdapter);
            listView.invalidateViews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow finishes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database on every resume, including the first one and each return from
        // SalaryHistory.
        new LoadData().execute();
    }
}
