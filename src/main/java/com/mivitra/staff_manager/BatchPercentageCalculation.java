/*
 * Shows, for one staff member, a percentage share of each batch's amount over a date range, adds
 * the shares into a total, and hands that total to AddSalary. onCreate reads the staff id, name
 * and the STAFF_SALARY_AMOUNT extra, decoding the last with MapUtil.stringToMap into batch id to
 * percentage. It sets a default range from one month ago to today, wires two date pickers that
 * reload on change, builds a batch id filter from the map keys and starts LoadData. LoadData
 * queries FeesRegisterDbAdapter.getBatchWisePercentage in the background, then rebuilds the rows,
 * with addDynamicAmount accumulating totalAmount.
 */
package com.mivitra.staff_manager;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.list_View_Adapter.BroadcastMessageListModel;
import com.mivitra.tuitionclassmanagementsystem.BaseActivity;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MapUtil;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Locale;

public class BatchPercentageCalculation extends BaseActivity {

    /**
     * Hold the selected range so each picker opens on it; fromDate and toDate carry the same dates
     * as yyyy-MM-dd text for the query and for AddSalary.
     */
    public Calendar fromCalendar;
    public Calendar toCalendar;
    /**
     * Query rows from the last load, replaced each time LoadData runs.
     */
    public ArrayList<BroadcastMessageListModel> models = new ArrayList<BroadcastMessageListModel>();

    public TextView totalAmountView;
    public LinearLayout amountLayout;
    public EditText fromDateEdit;
    public EditText toDateEdit;
    public Button addFeesButton;
    /**
     * Built once in onCreate from the percentageMap keys; date changes reuse it unchanged.
     */
    public String batchIdsFilter = "";
    public String fromDate = "";
    public String toDate = "";
    public String staffId;
    public String staffName;
    public String salaryAmountString = "";
    public Map<String, String> percentageMap = new HashMap<String, String>();
    /**
     * Sum of the shares of the rows currently shown; reset to 0 before each rebuild.
     */
    public double totalAmount = 0;

    /**
     * Adds one row showing the batch, its percentage, its amount and the computed share, and adds
     * the share to totalAmount.
     */
    public void addDynamicAmount(String batchId,String batchName,String amount){
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.custom_batch_calculation_list, null);
        ((TextView)linearLayout.findViewById(R.id.batchIDTV)).setText(batchId);
        ((TextView)linearLayout.findViewById(R.id.batchNameTV)).setText(batchName);
        String percentage = (percentageMap.containsKey(batchId))?percentageMap.get(batchId):"";
        ((TextView)linearLayout.findViewById(R.id.percentageTV)).setText(percentage+" %");
        ((TextView)linearLayout.findViewById(R.id.totalAmountTV)).setText(amount);
        // Both strings are parsed as doubles. Example: amount "2000" with percentage "15" gives
        // 2000 * 15 / 100 = 300.0, shown as "300.0" and added to the total.
        double percentageAmount = Double.parseDouble(amount)*Double.parseDouble(percentage)/100;
        totalAmount+=percentageAmount;
        ((TextView)linearLayout.findViewById(R.id.percentageAmountTV)).setText(""+percentageAmount);
        amountLayout.addView(linearLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_percentage_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            staffId = extras.getString("STAFF_ID");
            staffName = extras.getString("STAFF_NAME");
            salaryAmountString = extras.getString("STAFF_SALARY_AMOUNT");
        }
        setTitle(staffName);
        // Decoded before LoadData starts, since both the batch filter and addDynamicAmount read
        // this map.
        percentageMap = MapUtil.stringToMap(salaryAmountString);
        amountLayout = (LinearLayout) findViewById(R.id.linearLayout);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        addFeesButton = (Button) findViewById(R.id.addFeesButton);
        totalAmountView = (TextView) findViewById(R.id.totalAmountTV);
        fromDateEdit = (EditText) findViewById(R.id.dateFromEditText);
        toDateEdit = (EditText) findViewById(R.id.dateToEditText);
        fromCalendar = Calendar.getInstance();
        // Default start is one month before today; Calendar.add also moves the year back when this
        // runs in January.
        fromCalendar.add(Calendar.MONTH,-1);
        // Calendar months are zero-based, so 1 is added; %02d with Locale.US pads to two ASCII
        // digits, so month index 2 becomes "03" and day 5 becomes "05".
        fromDate = fromCalendar.get(Calendar.YEAR)+"-"+String.format(Locale.US, "%02d",fromCalendar.get(Calendar.MONTH)+1)+"-"+String.format(Locale.US, "%02d",fromCalendar.get(Calendar.DAY_OF_MONTH));
        // The field shows the text MyFunctions.formatDateApp returns, while fromDate keeps the
        // yyyy-MM-dd form used by the query and passed to AddSalary.
        fromDateEdit.setText(MyFunctions.formatDateApp(fromDate,getApplicationContext()));
        fromDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog depDialog = new DatePickerDialog(BatchPercentageCalculation.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // setting calendar to selected date
                                fromDate = year+"-"+String.format(Locale.US, "%02d",month+1)+"-"+String.format(Locale.US, "%02d",day);
                                fromDateEdit.setText(MyFunctions.formatDateApp(fromDate,getApplicationContext()));
                                // Moving the calendar makes the picker open on this date next
                                // time; the reload then recomputes rows and total for the new
                                // range.
                                fromCalendar.set(year, month, day);
                                new LoadData().execute();
                            }
                        }
                        , fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                depDialog.show();
            }
        });
        // Default end of the range is today.
        toCalendar = Calendar.getInstance();
        toDate = toCalendar.get(Calendar.YEAR)+"-"+String.format(Locale.US, "%02d",toCalendar.get(Calendar.MONTH)+1)+"-"+String.format(Locale.US, "%02d",toCalendar.get(Calendar.DAY_OF_MONTH));
        toDateEdit.setText(MyFunctions.formatDateApp(toDate,getApplicationContext()));
        toDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog depDialog = new DatePickerDialog(BatchPercentageCalculation.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // setting calendar to selected date
                                toDate = year+"-"+String.format(Locale.US, "%02d",month+1)+"-"+String.format(Locale.US, "%02d",day);
                                toDateEdit.setText(MyFunctions.formatDateApp(toDate,getApplicationContext()));
                                toCalendar.set(year, month, day);
                                // As with the start picker: store, redisplay, then reload for the
                                // new range.
                                new LoadData().execute();
                            }
                        }
                        , toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                depDialog.show();
            }
        });


        // comma-separated batch ids for the query, terminated by "0"
        Iterator iterator1 = percentageMap.keySet().iterator();
        // HashMap iteration order is unspecified, so the ids appear in no fixed order.
        while (iterator1.hasNext()) {
            String key = iterator1.next().toString();
            batchIdsFilter+=key+",";
        }
        // The closing "0" keeps the list from ending in a comma and makes it just "0" when the map
        // is empty. Example: keys 3 and 7 give "3,7,0" or "7,3,0".
        batchIdsFilter+="0";
        new LoadData().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void paySalary(View v){
        // With no rows there is nothing to pay, so a toast is shown and AddSalary is not opened.
        if(amountLayout.getChildCount()==0){
            Toast.makeText(BatchPercentageCalculation.this,"NO SALARY AMOUNT", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(BatchPercentageCalculation.this, AddSalary.class);
        intent.putExtra("STAFF_ID", staffId);
        intent.putExtra("STAFF_NAME", staffName);
        // The (int) cast truncates toward zero, so a total of 312.75 is sent as "312".
        intent.putExtra("STAFF_SALARY_AMOUNT",""+(int)totalAmount);
        intent.putExtra("FROM_DATE", fromDate);
        intent.putExtra("TO_DATE", toDate);
        startActivity(intent);
        // Finishing here means leaving AddSalary does not return to this screen.
        finish();
    }

    public class LoadData extends AsyncTask<Void,Void,Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            models.clear();
            FeesRegisterDbAdapter batchFees = new FeesRegisterDbAdapter(BatchPercentageCalculation.this);
            batchFees.open();
            // The filter and both dates are read when the background step runs, using whatever
            // values the fields hold at that moment.
            Cursor cursor = batchFees.getBatchWisePercentage(batchIdsFilter,fromDate,toDate);
            while (cursor.moveToNext()){
                String studentId = ""+cursor.getString(0);
                String studetnName = ""+cursor.getString(1);
                String batchName = ""+cursor.getString(2);
                // The three columns are read by position into the model's first three slots;
                // onPostExecute reads them back with getStudentID, getStudentName and
                // getStudentNumber as batch id, batch name and amount.
                models.add(new BroadcastMessageListModel(studentId,studetnName,batchName,"",""));
            }
            cursor.close();
            batchFees.close();
            return true;
        }
        @Override
        public void onPostExecute(Boolean result) {
            amountLayout.removeAllViews();
            // Reset because addDynamicAmount adds to the running total; without it each reload
            // would stack onto the previous sum.
            totalAmount = 0;
            if(models.size()!=0){
                for(int i=0;i<models.size();i++){
                    BroadcastMessageListModel model = models.get(i);
                    addDynamicAmount(model.getStudentID(),model.getStudentName(),model.getStudentNumber());
                }
            }
            // Shown as the raw double text, for example "300.0".
            totalAmountView.setText(""+totalAmount);
        }
    }
}
