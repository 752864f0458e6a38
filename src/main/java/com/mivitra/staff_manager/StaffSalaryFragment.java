/*
 * Shows one staff member's salary payments and their net total in a fragment. The STAFF_ID and
 * STAFF_NAME arguments must be set before onCreateView, which binds the views and starts
 * LoadsalaryData. That task reads every salary row for the id in the background, computes the net
 * amounts and a running total into fields, and hands the list to a new
 * SalaryHistoryListViewAdapter on the main thread. Tapping a row whose status reads PAID opens an
 * option list and then a confirmation dialog; a confirmed delete removes the row through
 * SalaryRegisterDbAdapter and reloads.
 */
package com.mivitra.staff_manager;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mivitra.db.SalaryRegisterDbAdapter;
import com.mivitra.list_View_Adapter.SalaryHistoryListModel;
import com.mivitra.list_View_Adapter.SalaryHistoryListViewAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.mivitra.util.WhatsAppMessage;

import java.util.ArrayList;

public class StaffSalaryFragment extends Fragment {

    /**
     * Set in onAttach and set again from the inflater in onCreateView; the database adapters are
     * built with it.
     */
    public Context context;
    public WhatsAppMessage whatsAppMessage;
    public String staffId,staffName;
    public TextView totalPaidTextView;
    public ListView salaryListView;
    public SalaryHistoryListViewAdapter salaryHistoryAdapter;
    public String fromDate="2000-12-01",toDate="3000-01-01";
    public int filterMode=0;
    public ArrayList<SalaryHistoryListModel> salaryList=new ArrayList<SalaryHistoryListModel>();
    /**
     * totalPaid is reset at the start of each load, summed in the background and read in
     * onPostExecute, so a reload after a delete recomputes the total rather than adding to it.
     */
    public double totalPaid=0,totalAmount=0;
    public boolean active=true;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_staff_salary,container,false);
        context=inflater.getContext();
        Bundle bundle=getArguments();
        // getArguments() must return a bundle here, and both values are read by string key.
        staffId=bundle.getString("STAFF_ID");
        staffName=bundle.getString("STAFF_NAME");
        whatsAppMessage=new WhatsAppMessage(getActivity());
        totalPaidTextView=view.findViewById(R.id.totalPaidTV);
        salaryListView=view.findViewById(R.id.salaryListview);
        salaryListView.setOnItemClickListener(salaryListener);
        // Loading starts as soon as the view exists, and the list view has no adapter until the
        // task finishes.
        new LoadsalaryData().execute();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getView();
    }

    public class LoadsalaryData extends AsyncTask<Void,Void,Boolean>{
        private final ArrayList<SalaryHistoryListModel> loadedList=new ArrayList<SalaryHistoryListModel>();
        @Override
        public Boolean doInBackground(Void... voids) {
            SalaryRegisterDbAdapter salaryRegisterDbAdapter=new SalaryRegisterDbAdapter(context);
            salaryRegisterDbAdapter.open();
            Cursor cursor=salaryRegisterDbAdapter.fetchAllSalaryDetails(staffId);
            totalPaid =0;
            totalAmount =0;
            while (cursor.moveToNext()){
                String salaryId=cursor.getString(cursor.getColumnIndex("salary_id"));
                String fromDate=MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("salary_from_date")),getActivity());
                String toDate=MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("salary_to_date")),getActivity());
                // Prefixing "0" turns an empty stored value into "0" and leaves digits intact; for
                // example, "1500" becomes "01500", which parses to 1500.0.
                Double amount =Double.parseDouble("0"+cursor.getString(cursor.getColumnIndex("amount")));
                Double deduction=Double.parseDouble("0"+cursor.getString(cursor.getColumnIndex("deduction")));
                // Net is amount minus deduction, for example 1500.0 - 200.0 = 1300.0, and this net
                // rather than the gross amount goes into totalPaid.
                double netAmount=amount -deduction;
                // Every loaded row is marked PAID, which is the text the click listener checks
                // before offering deletion.
                String paymentStatus="PAID";
                String addedDateTime=MyFunctions.formatDateTimeApp(cursor.getString(cursor.getColumnIndex("added_datetime")),getActivity());
                totalPaid +=netAmount;
                // The numbers are turned into Java double text, so a row shows 1500.0 rather than
                // 1500.
                loadedList.add(new SalaryHistoryListModel(salaryId,fromDate,toDate,paymentStatus,""+ amount,""+deduction,""+ netAmount,addedDateTime));
            }
            cursor.close();
            salaryRegisterDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            salaryList.clear();
            salaryList.addAll(loadedList);
            int salaryListSize=salaryList.size();
            // The total is shown in the same double text form; for example, two rows netting
            // 1300.0 and 800.0 display 2100.0.
            totalPaidTextView.setText(totalPaid +"");
            salaryListView.requestLayout();
            salaryHistoryAdapter=new SalaryHistoryListViewAdapter(getActivity(),salaryList);
            salaryListView.setAdapter(salaryHistoryAdapter);
        }
    }

    public AdapterView.OnItemClickListener salaryListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The id and status are read back from the tapped row's views, so the row layout must
            // expose these two ids.
            TextView salaryIdTextView=view.findViewById(R.id.salaryIdTextView);
            TextView paymentStatusTextView=view.findViewById(R.id.paymentStatusTextView);
            if(paymentStatusTextView.getText().toString().equals("PAID")){
                //from here we are going to show delete salary option
                OptionSelection(salaryIdTextView.getText().toString());

            }


        }
    };

    /**
     * Builds the confirmation dialog without showing it. Delete removes the salary row by id and
     * starts a fresh LoadsalaryData, so both the list and the total are rebuilt.
     */
    private AlertDialog AskOption(final String salaryId){
        return new AlertDialog.Builder(getActivity())
                .setTitle("Do you want to Delete")
                .setMessage("This will delete entry from earning report also !!!")
                .setIcon(R.drawable.ic_action_delete)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SalaryRegisterDbAdapter salaryRegisterDbAdapter=new SalaryRegisterDbAdapter(context);
                        salaryRegisterDbAdapter.open();
                        salaryRegisterDbAdapter.deleteData(salaryId);
                        salaryRegisterDbAdapter.close();
                        new LoadsalaryData().execute();
                    }
                })


                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create();
    }

    /**
     * First step of the delete path: a two-item list where only index 0 leads on to AskOption, and
     * picking Cancel (index 1) just closes the list.
     */
    public void OptionSelection(final String salaryId){
        final String[] items={"Delete salary","Cancel"};
        // This uses the framework AlertDialog builder, while AskOption uses the androidx one.
        android.app.AlertDialog.Builder alertDialog=new android.app.AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Select an option");
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    AskOption(salaryId).show();
                }
            }
        });
        alertDialog.show();
    }

}
