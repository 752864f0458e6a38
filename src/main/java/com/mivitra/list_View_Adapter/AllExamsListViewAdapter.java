/*
 * Feeds exam rows to a list view and narrows them by exam name. getCount and getView both read
 * items, so whichever list items points to is what the view shows. The Filter runs
 * performFiltering on a worker thread, which copies items into originalItems the first time and
 * matches against that copy. publishResults then runs on the UI thread, points items at the result
 * and calls notifyDataSetChanged so the view re-reads the count and rows.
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
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllExamsListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<AllExamsListModel> items;
    /**
     * Null until the first filter run; from then on it is the full list that every search is
     * matched against.
     */
    public ArrayList<AllExamsListModel> originalItems ;

    public AllExamsListViewAdapter(Activity activity, ArrayList<AllExamsListModel> items2) {
        this.activity = activity;
        // The caller's list is adopted, not copied, so the caller's later edits are seen until a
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
        public TextView idText;
        public TextView nameText;
        public TextView marksText;
        public TextView dateText;
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

                items = (ArrayList<AllExamsListModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults result = new FilterResults();

                List<AllExamsListModel> values = new ArrayList<>();

                // The snapshot is taken only once, so later searches start from the full list as
                // it stood at the first call, not from an already narrowed result.
                if( originalItems == null){
                    originalItems = new ArrayList<>(items);
                }

                // Matching is a case-insensitive substring test in the default locale: with names
                // "Math Test" and "Science", the query "MAT" becomes "mat" and keeps only "Math
                // Test", giving count 1.
                if(constraint != null && constraint.length() != 0){

                    Locale locale = Locale.getDefault();
                    String constraintText = constraint.toString().toLowerCase(locale);

                    for(int i =0; i < originalItems.size(); i++){

                        AllExamsListModel model = originalItems.get(i);

                        String filterExamName = model.getExamName().toLowerCase(locale);

                        if(filterExamName.contains(constraintText.toString())){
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

        // A recycled row already carries its ViewHolder in its tag, so the four lookups run only
        // when a row is first inflated.
        if(view == null){

            view = inflater.inflate(R.layout.custom_exams_list, null);

            viewHolder = new ViewHolder();

            viewHolder.idText = (TextView) view.findViewById(R.id.examIdTextView);
            viewHolder.nameText = (TextView) view.findViewById(R.id.examNameTextView);
            viewHolder.marksText = (TextView) view.findViewById(R.id.examMarksTextView);
            viewHolder.dateText = (TextView) view.findViewById(R.id.examDateTextView);

            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)view.getTag();
        }

        AllExamsListModel model = items.get(position);

        viewHolder.idText.setText(model.getExamID());
        viewHolder.nameText.setText( model.getExamName());
        viewHolder.marksText.setText("Max. Marks : "+ model.getExamMarks());
        viewHolder.dateText.setText(MyFunctions.formatDateApp(model.getExamDate(), activity) );

        return view;
    }
}
