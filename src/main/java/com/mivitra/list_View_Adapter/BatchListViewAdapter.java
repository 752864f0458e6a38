/*
 * Feeds batches to a list view and narrows them by batch name. Both getCount and getView read
 * items, which first refers to the caller's list and is later replaced by filter results. The
 * first filter call copies items into originalItems, and searches run over that copy.
 * publishResults reassigns items on the UI thread and calls notifyDataSetChanged to refresh the
 * view.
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

public class BatchListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<BatchListModel> items;
    /**
     * Null until filtering first runs; from then on it is the full source list for every search.
     */
    public ArrayList<BatchListModel> originalItems ;

    public BatchListViewAdapter(Activity activity, ArrayList<BatchListModel> items2) {
        this.activity = activity;
        // Adopted by reference, so the caller's later changes to the list are visible until a
        // filter swaps items.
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
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                items = (ArrayList<BatchListModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults result = new FilterResults();

                List<BatchListModel> values = new ArrayList<>();

                // One-time snapshot: clearing the query later restores this list, not any edits
                // made to items afterwards.
                if( originalItems == null){
                    originalItems = new ArrayList<>(items);
                }

                // Case-insensitive substring match in the default locale: for "Batch 10" and
                // "Weekend", the query "bat" keeps "Batch 10" alone, so count is 1.
                if(constraint != null && constraint.length() != 0){

                    Locale locale = Locale.getDefault();
                    String constraintText = constraint.toString().toLowerCase(locale);

                    for(int i =0; i < originalItems.size(); i++){

                        BatchListModel model = originalItems.get(i);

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

        // The four view lookups run only when a row is first inflated; recycled rows reuse the
        // holder stored in the tag.
        if(view == null){

            view = inflater.inflate(R.layout.custom_batch_list, null);

            viewHolder = new ViewHolder();

            viewHolder.batchIdText = (TextView) view.findViewById(R.id.batchIdTextView);
            viewHolder.batchNameText = (TextView) view.findViewById(R.id.batchNameTextView);
            viewHolder.batchTimeText = (TextView) view.findViewById(R.id.batchTimeTextView);
            viewHolder.batchStatusText = (TextView) view.findViewById(R.id.batchStatusTextView);

            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)view.getTag();
        }

        BatchListModel model = items.get(position);

        viewHolder.batchIdText.setText(model.getBatchID());
        viewHolder.batchNameText.setText(model.getBatchName());
        viewHolder.batchTimeText.setText(model.getBatchTime());
        viewHolder.batchStatusText.setText(model.getBatchStatus());

        return view;
    }
}
