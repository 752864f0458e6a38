/*
 * Feeds exam categories to an Android list view, narrows them by category name, and tints the
 * folder icon of inactive ones. getCount and getView read categories. filteredCategories is a
 * snapshot made on the first filter run, and every later query searches it. The Filter from
 * getFilter finds the matches off the UI thread, then publishResults swaps the shown list and
 * redraws. getView binds each category to a new or recycled row through a ViewHolder kept in the
 * row's tag.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;
import java.util.Locale;

public class ExamCategoryListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * List the view shows now. At first it is the caller's list object; later it is the last
     * published filter result.
     */
    public ArrayList<ExamCategoryListModel> categories;
    /**
     * Full list copied on the first performFiltering call. It is null before that.
     */
    public ArrayList<ExamCategoryListModel> filteredCategories;

    //Constructor
    public ExamCategoryListViewAdapter(Activity activity, ArrayList<ExamCategoryListModel> category){

        this.activity= activity;
        categories = category;
    }

    @Override
    public int getCount() {
        return categories.size();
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
                // Runs on the UI thread once matching finishes. The cast holds because
                // performFiltering stores only ArrayLists of ExamCategoryListModel.
                categories = (ArrayList<ExamCategoryListModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ExamCategoryListModel> FilteredArrayNames = new ArrayList<ExamCategoryListModel>() ;


                // The snapshot is taken once, so each query searches every category rather than
                // the result of the previous query.
                if (filteredCategories == null) {
                    filteredCategories = new ArrayList<ExamCategoryListModel>(categories);
                }

                // A null or empty query publishes the snapshot object itself, so every category
                // shows again.
                if (constraint == null || constraint.length() == 0) {

                    results.count = filteredCategories.size();
                    results.values = filteredCategories ;

                }else{
                    // The query is lowered once here, and each name is lowered inside the loop.
                    // For example, "SCI" becomes "sci" and keeps a category named "Science Unit".
                    // Names must be non-null.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());

                    for (int i = 0; i < filteredCategories.size(); i++) {
                        ExamCategoryListModel data = filteredCategories.get(i);

                        if(data.getCategoryName().toLowerCase(Locale.getDefault()).contains(constraint.toString())){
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

        // Child lookups happen only when a row is inflated. Recycled rows reuse the holder in
        // their tag.
        if(row == null){

            row = inflater.inflate(R.layout.custom_category_list, null, false);
            holder = new ViewHolder();
            holder.categoryId = (TextView)row.findViewById(R.id.categoryIdTextView);
            holder.categoryName = (TextView)row.findViewById(R.id.categoryNameTextView);
            holder.categoryBatches = (TextView) row.findViewById(R.id.categoryTimeTextView);
            holder.categoryStatus = (TextView)row.findViewById(R.id.categoryStatusTextView);
            holder.folderImage = (ImageView)row.findViewById(R.id.folderImageView);


            row.setTag(holder);

        }else{
            holder = (ViewHolder)row.getTag();
        }

        // position indexes the currently published list, which is the one getCount measures.
        ExamCategoryListModel temp = categories.get(position);

        holder.categoryId.setText(temp.getCategoryID());
        holder.categoryName.setText(temp.getCategoryName());
        holder.categoryBatches.setText(temp.getCategoryBatches());
        holder.categoryStatus.setText(temp.getCategoryStatus());

        // Only the exact, case-sensitive status "INACTIVE" tints the icon red. Clearing the filter
        // otherwise matters because a recycled row may still carry the tint of an inactive item.
        // The status must be non-null.
        if(temp.getCategoryStatus().equals("INACTIVE")){

            holder.folderImage.setColorFilter(activity.getResources().getColor(R.color.main_red));
        }else{
            holder.folderImage.clearColorFilter();
        }
        return row;
    }



    /**
     * Caches the four text views and the folder icon, found once per inflated row, so binding
     * skips repeated findViewById lookups.
     */
    private class ViewHolder{

        public TextView categoryId;
        public TextView categoryName;
        public TextView categoryBatches;
        public TextView categoryStatus;
        public ImageView folderImage;

    }
}
