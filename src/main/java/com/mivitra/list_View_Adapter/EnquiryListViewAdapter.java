/*
 * Feeds enquiry records to an Android list view, narrows them by subject or name, and colours each
 * row's status. getCount and getView read bookAppData. filteredEnquiries is a snapshot made on the
 * first filter run, and all later queries search it. The Filter from getFilter finds the matches
 * off the UI thread. publishResults then replaces bookAppData and triggers a redraw. getView binds
 * one record to a new or recycled row through a ViewHolder kept in the row's tag.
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

public class EnquiryListViewAdapter extends BaseAdapter implements Filterable {

    /**
     * List the view shows now. At first it is the caller's list itself; later it is whatever the
     * filter last published.
     */
    public ArrayList<EnquiryListModel> bookAppData;
    public Activity activity;
    /**
     * Unfiltered snapshot, null until performFiltering first runs.
     */
    public ArrayList<EnquiryListModel> filteredEnquiries ;


    public EnquiryListViewAdapter(Activity activity, ArrayList<EnquiryListModel> book_app_data) {

        this.activity = activity;
        bookAppData= book_app_data;
    }

    @Override
    public int getCount() {
        return bookAppData.size();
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
                // performFiltering stores only ArrayLists of EnquiryListModel.
                bookAppData = (ArrayList<EnquiryListModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<EnquiryListModel> FilteredArrayNames = new ArrayList<EnquiryListModel>();

                // Copying once keeps the full set available, so deleting characters from the query
                // brings back rows that an earlier query removed.
                if (filteredEnquiries == null) {
                    filteredEnquiries = new ArrayList<EnquiryListModel>(bookAppData);
                }

                // A null or empty query publishes the snapshot object itself, which then becomes
                // bookAppData.
                if (constraint == null || constraint.length() == 0) {

                    results.count = filteredEnquiries.size();
                    results.values = filteredEnquiries ;

                }else{
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());

                    for (int i = 0; i < filteredEnquiries.size(); i++) {
                        EnquiryListModel data = filteredEnquiries.get(i);

                        // A record is kept when its subject or its name contains the lowered
                        // query. For example, "math" keeps a row whose subject is "Maths",
                        // whatever the name. Both fields must be non-null.
                        if(data.getEnquerySubject().toLowerCase(Locale.getDefault()).contains(constraint.toString())
                                || data.getEnqueryName().toLowerCase(Locale.getDefault()).contains(constraint.toString())){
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
        View row = convertView ;
        ViewHolder holder = null;

        // findViewById runs only for a newly inflated row. Recycled rows reuse the holder stored
        // in their tag.
        if (row == null) {

            row = inflater.inflate(R.layout.custom_enquery_list, null, false);
            holder = new ViewHolder();

            holder.studentId = (TextView) row.findViewById(R.id.studentIdTV);
            holder.studentName = (TextView) row.findViewById(R.id.studentNameTV);
            holder.statusText = (TextView) row.findViewById(R.id.stausTV);
            holder.subjectText = (TextView) row.findViewById(R.id.subjectTV);
            holder.mobileNumberText = (TextView) row.findViewById(R.id.mobileNumberTV);
            holder.dateText = (TextView) row.findViewById(R.id.dateTV);

            row.setTag(holder);

        } else {
            holder = (ViewHolder)row.getTag();
        }

        // position indexes the currently published list, the same one getCount measures.
        EnquiryListModel temp = bookAppData.get(position);

        holder.studentId.setText(temp.getEnqueryID());
        holder.studentName.setText(temp.getEnqueryName());
        holder.statusText.setText(temp.getEnqueryStatus());
        holder.subjectText.setText(temp.getEnquerySubject());
        holder.mobileNumberText.setText(temp.getEnqueryNumber());
        holder.dateText.setText(temp.getDate());

        // This is an exact, case-sensitive match: "OPEN" turns the status green, and anything
        // else, "open" included, turns it red. Both branches set a colour because a recycled row
        // would otherwise keep the previous item's colour. The status must be non-null.
        if(temp.getEnqueryStatus().equals("OPEN")){
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.main_green));
        }else{
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.main_red));
        }

        return row;
    }



    private class ViewHolder{
        public TextView studentId ;
        public TextView studentName ;
        public TextView statusText ;
        public TextView subjectText ;
        public TextView mobileNumberText ;
        public TextView dateText ;
    }
}
