/*
 * Feeds batch attendance summaries to a list view and narrows them by batch name. The constructor
 * adopts the caller's list as items, and getCount and getView read whatever items currently points
 * to. The Filter's worker-thread step copies items into originalItems on its first run and
 * searches that copy. The UI-thread publishResults repoints items at the matches and calls
 * notifyDataSetChanged so the view redraws. Each row shows seven fields through a ViewHolder
 * cached in the row's tag.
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
import java.util.List;
import java.util.Locale;

public class BatchAttendanceListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<BatchAttendanceListModel> items;
    /**
     * Stays null until the first filter call; after that it holds the unfiltered list that
     * searches run against.
     */
    public ArrayList<BatchAttendanceListModel> originalItems ;

    public BatchAttendanceListViewAdapter(Activity activity, ArrayList<BatchAttendanceListModel> items2) {
        this.activity = activity;
        // Shared with the caller rather than copied, so edits to the caller's list show up until a
        // filter result replaces items.
        items = items2;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        public TextView batchIdText;
        public TextView batchNameText;
        public TextView batchTimeText;
        public TextView batchStatusText;
        public TextView presentText;
        public TextView absentText;
        public TextView leaveText;
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                items = (ArrayList<BatchAttendanceListModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults result = new FilterResults();

                List<BatchAttendanceListModel> values = new ArrayList<>();

                // Copied only once, so every later query searches the list as it was at the first
                // query, never a previous result.
                if( originalItems == null){
                    originalItems = new ArrayList<>(items);
                }

                // A non-empty query is lower-cased in the default locale and tested as a
                // substring: for "Morning A" and "Evening B", "EVE" becomes "eve" and keeps only
                // "Evening B", so count is 1.
                if(constraint != null && constraint.length() != 0){

                    Locale locale = Locale.getDefault();
                    String constraintText = constraint.toString().toLowerCase(locale);

                    for(int i =0; i < originalItems.size(); i++){

                        BatchAttendanceListModel model = originalItems.get(i);

                        String filterBatchName = model.getBatchName().toLowerCase(locale);

                        if(filterBatchName.contains(constraintText.toString())){
                            values.add(model);
                        }

                    }

                    result.count = values.size();
                    result.values = values;
                }else {
                    result.count = originalItems.size();
                    result.values = originalItems;
                }

                return result;
            }
        };
    }

    public View getView(int position, View view, ViewGroup parent){

        LayoutInflater inflater = activity.getLayoutInflater();

        ViewHolder viewHolder;

        // Only a freshly inflated row pays for the seven findViewById calls; recycled rows take
        // their holder from the tag.
        if(view == null){

            view = inflater.inflate(R.layout.custom_batch_attendance_list, null);

            viewHolder = new ViewHolder();

            viewHolder.batchIdText = (TextView) view.findViewById(R.id.batchIdTextView);
            viewHolder.batchNameText = (TextView) view.findViewById(R.id.batchNameTextView);
            viewHolder.batchTimeText = (TextView) view.findViewById(R.id.batchTimeTextView);
            viewHolder.batchStatusText = (TextView) view.findViewById(R.id.batchStatusTextView);
            viewHolder.presentText = (TextView) view.findViewById(R.id.presentTV);
            viewHolder.absentText = (TextView) view.findViewById(R.id.absentTV);
            viewHolder.leaveText = (TextView) view.findViewById(R.id.leaveTV);

            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)view.getTag();
        }

        BatchAttendanceListModel model = items.get(position);

        viewHolder.batchIdText.setText(model.getBatchID());
        viewHolder.batchNameText.setText(model.getBatchName());
        viewHolder.batchTimeText.setText(model.getBatchTime());
        viewHolder.batchStatusText.setText(model.getBatchStatus());
        viewHolder.presentText.setText(model.getBatchPresent());
        viewHolder.absentText.setText(model.getBatchAbsent());
        viewHolder.leaveText.setText(model.getBatchLeave());

        return view;
    }
}
