/*
 * Lists the batches a teacher may access and records the chosen one in shared preferences for the
 * calling screen. onCreate binds an empty list to the adapter and then starts LoadData. LoadData's
 * background step parses the stored access string into accessMap and fills batchList, and its
 * completion step rebinds the adapter or warns that the list is empty. The search box filters the
 * adapter as the text changes. A row tap looks up that batch in accessMap, writes its id, name and
 * permission flags to preferences, and returns RESULT_OK with the launching intent, while the up
 * button finishes without setting a result.
 */
package com.mivitra.TeacherSection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.mivitra.list_View_Adapter.BatchListModel;
import com.mivitra.list_View_Adapter.BatchListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectTeacherBatch extends AppCompatActivity implements AdapterView.OnItemClickListener{
    public SharedPreferences prefs;

    public ProgressDialog mProgress;
    public ArrayList<BatchListModel> batchList = new ArrayList<BatchListModel>();
    public ListView batchListView;
    public BatchListViewAdapter batchAdapter;

    public final int limit = 10;
    // batch id -> "name_attendance_exam_fees_studyMaterial_homeWork_onlineExam"
    public Map<String, String> accessMap = new HashMap<>();


    /**
     * Shown when LoadData finds no batches; it cannot be dismissed by back or an outside touch,
     * and OK only closes it, leaving the empty list on screen.
     */
    public void listEmptyAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.empty_batch_list_alert_1))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_batch);
        this.setTitle("Select Batch Name");
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        mProgress = new ProgressDialog(SelectTeacherBatch.this);
        String title = getResources().getString(R.string.loading_info);
        mProgress.setTitle(title);
        mProgress.setMessage(getResources().getString(R.string.please_wait));

        // getSupportActionBar returns null when the theme has no action bar, so the up button is
        // enabled only when one exists.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(NullPointerException e){
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        batchListView = (ListView)findViewById(R.id.batchListview);
        batchAdapter = new BatchListViewAdapter(SelectTeacherBatch.this, batchList);
        batchListView.setAdapter(batchAdapter);
        batchListView.setOnItemClickListener(this);

        // Started last so the adapter and click listener are in place before the data arrives.
        LoadData loadData = new LoadData();
        loadData.execute();
    }


    /**
     * Rebuilds batchList from preferences off the main thread, then rebinds the adapter on the
     * main thread.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... v) {

            batchList.clear();
            // Replaces accessMap, which onItemClick later reads, so a tap uses the map from the
            // latest load.
            accessMap = MapUtil.stringToMap(prefs.getString("teacher_account_teacher_access",""));

            if(accessMap.size() > 0) {
                for (Map.Entry<String, String> entry : accessMap.entrySet()) {
                    String key = entry.getKey();
                    if(accessMap.containsKey(key)) {
                        String accessVal = accessMap.get(key);
                        String[] access_values = MapUtil.splitBatchAccess(accessVal);
                        if(access_values.length > 0){
                            // Index 0 is the batch name in the field order noted on accessMap; the
                            // last two model arguments are passed as empty strings.
                            batchList.add(new BatchListModel(key,access_values[0],"",""));
                        }
                    }
                }
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean result){

            // An empty result, such as an absent or empty preference, brings up the alert, and the
            // adapter is still rebound afterwards.
            if(batchList.size() == 0){
                listEmptyAlert();
            }

            // A new adapter is built on the filled list; the search listener reads batchAdapter at
            // each keystroke, so it filters this one.
            batchAdapter = new BatchListViewAdapter(SelectTeacherBatch.this, batchList);
            batchListView.setAdapter(batchAdapter);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_batches, menu);

        SearchView searchView = (SearchView)menu.findItem(R.id.search_patient).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves the SearchView to run its default handling as well.
                batchAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TextView batchIdTV  = (TextView)view.findViewById(R.id.batchIdTextView);
        TextView batchTV = (TextView)view.findViewById(R.id.batchNameTextView);
        TextView batchTimeTV = (TextView)view.findViewById(R.id.batchTimeTextView);
        Toast.makeText(getApplicationContext(),"Selected  "+batchIdTV.getText().toString() + "    "+batchTV.getText().toString(), Toast.LENGTH_SHORT).show();

        String selectedId = batchIdTV.getText().toString();
        // The id read from the row is the key into accessMap. At least seven fields are needed, in
        // the order name, attendance, exam, fees, study material, homework and online exam. A
        // shorter or missing entry leaves preferences unchanged, while the activity still returns
        // RESULT_OK.
        if(accessMap.containsKey(selectedId)) {
            String accessVal = accessMap.get(selectedId);
            String[] access_values = MapUtil.splitBatchAccess(accessVal);
            if(access_values.length >= 7){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("teacher_account_teacher_batch_id",selectedId);
                // The same id is also stored under the student batch key.
                editor.putString("student_account_student_batch_id",selectedId);
                editor.putString("teacher_account_teacher_batch_name",access_values[0]);
                editor.putString("teacher_account_teacher_attendance",access_values[1]);
                editor.putString("teacher_account_teacher_exam",access_values[2]);
                editor.putString("teacher_account_teacher_fees",access_values[3]);
                editor.putString("teacher_account_teacher_study_material",access_values[4]);
                editor.putString("teacher_account_teacher_home_work",access_values[5]);
                editor.putString("teacher_account_teacher_online_exam",access_values[6]);
                // commit writes synchronously, so the values are stored before finish hands the
                // result back.
                editor.commit();
            }
        }

        Intent i=getIntent();
        setResult(RESULT_OK,i);
        finish();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow leaves without calling setResult, so the caller gets RESULT_CANCELED
            // and preferences are left untouched.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
