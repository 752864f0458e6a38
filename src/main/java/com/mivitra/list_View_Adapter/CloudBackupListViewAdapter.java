/*
 * Feeds cloud backup entries to a list view and narrows them by file name. items starts as the
 * caller's list and is replaced by each filter result. getCount and getView follow whichever list
 * it holds. The first filter run snapshots items into originalItems, and all searches match
 * against that snapshot. Unlike the exam adapter, the date and size strings are shown exactly as
 * stored.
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

public class CloudBackupListViewAdapter extends BaseAdapter implements Filterable {



    public Activity activity;
    public ArrayList<CloudBackupListModel> items;
    /**
     * Null until the first filter run; from then on it is the complete list that queries are
     * matched against.
     */
    public ArrayList<CloudBackupListModel> originalItems ;

    public CloudBackupListViewAdapter(Activity activity, ArrayList<CloudBackupListModel> items2) {
        this.activity = activity;
        // The caller's list is used directly, so its later edits appear until a filter result
        // replaces items.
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
        public TextView fileNameText;
        public TextView fileDateText;
        public TextView fileSizeText;
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                items = (ArrayList<CloudBackupListModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults result = new FilterResults();

                List<CloudBackupListModel> values = new ArrayList<>();

                // Taken once, so later queries search the list as it was at the first query.
                if( originalItems == null){
                    originalItems = new ArrayList<>(items);
                }

                // Lower-cases both sides in the default locale and keeps names containing the
                // query: for "backup_jan.db" and "notes.db", "JAN" keeps only the first, count 1.
                if(constraint != null && constraint.length() != 0){

                    Locale locale = Locale.getDefault();
                    String constraintText = constraint.toString().toLowerCase(locale);

                    for(int i =0; i < originalItems.size(); i++){

                        CloudBackupListModel model = originalItems.get(i);

                        String filterFileName = model.getFileName().toLowerCase(locale);

                        if(filterFileName.contains(constraintText.toString())){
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

        // Recycled rows reuse the ViewHolder kept in their tag, so the three lookups happen only
        // on first inflation.
        if(view == null){

            view = inflater.inflate(R.layout.custom_cloud_backup_row, null);

            viewHolder = new ViewHolder();

            viewHolder.fileNameText = (TextView) view.findViewById(R.id.item_file_name);
            viewHolder.fileDateText = (TextView) view.findViewById(R.id.item_file_date);
            viewHolder.fileSizeText = (TextView) view.findViewById(R.id.item_file_size);

            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)view.getTag();
        }

        CloudBackupListModel model = items.get(position);

        viewHolder.fileNameText.setText(model.getFileName());
        viewHolder.fileDateText.setText(model.getDateTimeTime());
        viewHolder.fileSizeText.setText(model.getSize());


        return view;
    }


    }
