/*
 * Lists all staff members and reloads them from StaffDetailsDbAdapter on every resume through the
 * LoadData AsyncTask. LoadData reads the rows on a background thread into its own list; back on
 * the main thread it copies them into staffList and installs a fresh StaffListViewAdapter. The
 * search view filters the current adapter as the query changes, and tapping a row opens
 * StaffProfile with that row's id and name. The floating button opens AddStaffDetail for a result,
 * and a RESULT_OK answer triggers another load.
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

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StaffListModel;
import com.mivitra.list_View_Adapter.StaffListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;

public class StaffList extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "StaffList";

    /**
     * Request code for AddStaffDetail. onActivityResult compares against this field through
     * this.requestCode, because its parameter of the same name shadows it.
     */
    public final int requestCode=10;
    public ListView staffListView;
    public StaffListViewAdapter listAdapter;
    public SharedPreferences preferences;
    public ProgressDialog mProgress;
    /**
     * Changed only in LoadData.onPostExecute on the main thread, and each adapter is given this
     * same list instance.
     */
    public ArrayList<StaffListModel> staffList=new ArrayList<StaffListModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(StaffList.this,AddStaffDetail.class);
                startActivityForResult(intent,requestCode);
            }
        });

        preferences=getSharedPreferences("TuitionClassManagementSystem",Context.MODE_PRIVATE);
        mProgress=new ProgressDialog(this);
        mProgress.setTitle(getResources().getString(R.string.loading_info));
        mProgress.setMessage(getResources().getString(R.string.please_wait));
        mProgress.setCancelable(false);

        // getSupportActionBar can return null; the catch only logs, so onCreate continues without
        // the up arrow.
        try{this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);}catch (NullPointerException exception){Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");}

        // staffList is still empty here, so rows appear only once the LoadData started by onResume
        // finishes.
        listAdapter=new StaffListViewAdapter(this,staffList);
        staffListView=findViewById(R.id.staffListview);
        staffListView.setAdapter(listAdapter);
        staffListView.setOnItemClickListener(this);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only RESULT_OK from the add screen reloads, and a cancelled add leaves the list as it
        // is. onResume also runs on return and starts its own load.
        if(requestCode==this.requestCode && resultCode== Activity.RESULT_OK){
            new LoadData().execute();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.staff_list_menu,menu);

        SearchView sv=(SearchView)menu.findItem(R.id.search_patient).getActionView();
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every change of the query text. The filter acts on whichever adapter
                // is current, and LoadData replaces that adapter on each load.
                listAdapter.getFilter().filter(s);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The id and name are read from the tapped row's views rather than from staffList, so the
        // extras carry exactly what the row displays.
        TextView idTextView= view.findViewById(R.id.studentIdTV);
        TextView nameTextView=view.findViewById(R.id.studentNameTV);
        Intent intent=new Intent(this,StaffProfile.class);
        intent.putExtra("STAFF_ID",idTextView.getText().toString());
        intent.putExtra("STAFF_NAME",nameTextView.getText().toString());
        startActivity(intent);
    }

    public class LoadData extends AsyncTask<Void,Void,Boolean>{
        /**
         * Background results are collected here first, so staffList is never touched off the main
         * thread.
         */
        private final ArrayList<StaffListModel> loadedList=new ArrayList<StaffListModel>();
        @Override
        public Boolean doInBackground(Void... voids) {
            StaffDetailsDbAdapter staffDetailsDbAdapter=new StaffDetailsDbAdapter(StaffList.this);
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
                // This screen doesn't show salary, so the salary slot is left empty;
                // StaffSalaryList fills it from staff_salary.
                String staffSalary="";
                loadedList.add(new StaffListModel(staffId,staffName,staffMobile,staffSpecialisation,staffType,staffSalaryType,staffStatus,staffSalary));
            }
            cursor.close();
            staffDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Clearing and refilling keeps the same list object. A new adapter is then set, so the
            // view rebinds to the refreshed contents.
            staffList.clear();
            staffList.addAll(loadedList);
            int staffListSize=staffList.size();
            staffListView.requestLayout();
            listAdapter=new StaffListViewAdapter(StaffList.this,staffList);
            staffListView.setAdapter(listAdapter);
            staffListView.invalidateViews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow just finishes the activity, returning to whatever started it.
            case android.R.id.home:
                finish();
                return true;
            case R.id.sms_menu:
                Intent intent=new Intent(this,BroadcastStaffSmsSend.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate and each return from
        // StaffProfile or AddStaffDetail.
        new LoadData().execute();
    }
}
