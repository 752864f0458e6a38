/*
 * Feeds fee-payment records to an Android list view and narrows them by student name. getCount and
 * getView read the earnings list. filteredEarnings is a snapshot taken the first time a filter
 * runs, and every later query searches that snapshot. The Filter from getFilter finds the matches
 * off the UI thread, then publishResults swaps the shown list and asks the view to redraw. getView
 * fills a new or recycled row through a ViewHolder kept in the row's tag.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;
import java.util.Locale;

public class EarningListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * List the view shows now. It starts as the caller's own list object, not a copy, and each
     * published filter result replaces it.
     */
    public ArrayList<EarningListModel> earnings;
    /**
     * Full list captured on the first filter pass. It stays null until then.
     */
    public ArrayList<EarningListModel> filteredEarnings;

    //Constructor
    public EarningListViewAdapter(Activity activity, ArrayList<EarningListModel> earning) {

        this.activity = activity;
        earnings = earning;
    }

    @Override
    public int getCount() {
        // Counts whichever list the last filter published, so the row total follows the current
        // query.
        return earnings.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread after performFiltering. The cast holds because
                // performFiltering stores only an ArrayList of EarningListModel in results.values.
                earnings = (ArrayList<EarningListModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<EarningListModel> FilteredArrayNames = new ArrayList<EarningListModel>() ;

                // The snapshot is taken once, so a shorter query widens the results again instead
                // of searching a list that is already narrowed.
                if (filteredEarnings== null) {
                    filteredEarnings= new ArrayList<EarningListModel>(earnings);
                }

                // A null or empty query publishes the snapshot object itself. After that, earnings
                // and filteredEarnings refer to the same list.
                if (constraint == null || constraint.length() == 0) {

                    results.count = filteredEarnings.size();
                    results.values = filteredEarnings;

                }else{
                    // Both the query and each name are lowered with the default locale, so the
                    // match ignores case. For example, "STU" becomes "stu" and matches "Student
                    // One", which lowers to "student one". Every student name must be non-null.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());

                    for (int i = 0; i < filteredEarnings.size(); i++) {
                        EarningListModel data = filteredEarnings.get(i);

                        if(data.getStudentName().toLowerCase(Locale.getDefault()).contains(constraint.toString())){
                            FilteredArrayNames.add(data);
                        }

                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;

                }
                return results;
            }

        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View row = convertView;
        ViewHolder holder = null;

        // Child views are looked up only for a freshly inflated row. A recycled row reuses the
        // holder already stored in its tag.
        if(row == null){

            row = inflater.inflate(R.layout.custom_earning_list, null, false);
            holder = new ViewHolder();
            holder.feesId = (TextView)row.findViewById(R.id.feesIdTV);
            holder.studentName= (TextView)row.findViewById(R.id.studentNameTV);
            holder.feesMonths = (TextView)row.findViewById(R.id.feesMonthsTV);
            holder.feesAmount= (TextView)row.findViewById(R.id.feesAmountTV);
            holder.batchName= (TextView)row.findViewById(R.id.batchNameTV);
            holder.feesDate= (TextView)row.findViewById(R.id.feesDateTV);

            row.setTag(holder);

        }else{

            holder = (ViewHolder)row.getTag();
        }

        // position indexes the currently published list, so it is valid only while it agrees with
        // getCount.
        EarningListModel temp = earnings.get(position);

        holder.feesId.setText(temp.getFeesID());
        holder.studentName.setText(temp.getStudentName());
        holder.feesMonths.setText(temp.getFeesMonths());
        holder.feesAmount.setText(temp.getFeesAmount());
        holder.batchName.setText(temp.getBatchName());
        holder.feesDate.setText(temp.getFeesDate());

        return row;
    }



    private class ViewHolder{
        public TextView feesId;
        public TextView studentName;
        public TextView feesMonths;
        public TextView feesAmount;
        public TextView batchName;
        public TextView feesDate;
    }

}
