/*
 * Shows exam category rows (id, name, batches, status) in a list and narrows them by a
 * case-insensitive substring match on the category name. getView reads the shown list,
 * `categories`, and reuses row views through a ViewHolder kept in each row's tag. The first filter
 * run copies `categories` into `allCategories`, and every later run searches that copy.
 * publishResults then swaps `categories` for the result and refreshes the list, so getCount and
 * getView always follow the latest filter output.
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

public class SubCategoryListViewAdapter extends BaseAdapter implements Filterable{

	/**
	 * The list currently on screen. After a filter has run, it is whatever list publishResults
	 * assigned, which may be the `allCategories` object itself.
	 */
	public ArrayList<ExamCategoryListModel> categories;
	public Activity activity;
    /**
     * Stays null until the first filter run. From then on it holds the rows as they were at that
     * moment, and all later filtering starts from it.
     */
    public ArrayList<ExamCategoryListModel> allCategories;

    public SubCategoryListViewAdapter(Activity activity,
                                      ArrayList<ExamCategoryListModel> categories) {
		super();
		this.activity = activity;
		// The caller's list reference is kept as is, so changes the caller makes to it show here
		// until a filter replaces `categories`.
		this.categories = categories;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder holder = null;

		// Inflate and look up the four TextViews only for a new row. A recycled row already
		// carries its holder in its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.custom_onineexams_list, null);

			holder = new ViewHolder();
			
			holder.categoryId = (TextView)convertView.findViewById(R.id.categoryIdTextView);
			holder.categoryName = (TextView)convertView.findViewById(R.id.categoryNameTextView);
			holder.categoryTime = (TextView)convertView.findViewById(R.id.categoryTimeTextView);
			holder.categoryStatus = (TextView)convertView.findViewById(R.id.categoryStatusTextView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ExamCategoryListModel category = categories.get(position);

		holder.categoryId.setText(category.getCategoryID());
		holder.categoryName.setText(category.getCategoryName());
		// The "time" field is filled with the category's batches value.
		holder.categoryTime.setText(category.getCategoryBatches());
		holder.categoryStatus.setText(category.getCategoryStatus());
		
		return convertView;
	}

	/**
	 * Caches a row's TextViews so a recycled row skips four findViewById calls.
	 */
	private class ViewHolder {
		public TextView categoryId;
		public TextView categoryName;
		public TextView categoryTime;
		public TextView categoryStatus;
	}

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                final FilterResults oReturn = new FilterResults();
                final List<ExamCategoryListModel> results = new ArrayList<ExamCategoryListModel>();
                // Keep a copy of the full list so filtering can start over each time
                if (allCategories == null)
                    allCategories = new ArrayList<ExamCategoryListModel>(categories);
                // For example, the constraint "Math" becomes "math", and a name "Maths Test"
                // lowered to "maths test" contains it, so that row is kept.
                if (constraint != null && constraint.length() != 0) {
                    final Locale locale = Locale.getDefault();
                    constraint = constraint.toString().toLowerCase(locale);
                    for (int i = 0; i < allCategories.size(); i++) {
                        final ExamCategoryListModel category = allCategories.get(i);
                        final String title = category.getCategoryName().toLowerCase(locale);
                        if (title.contains(constraint.toString()))
                            results.add(category);
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();

                } else {
                    // A null or empty constraint restores the full snapshot itself, not a copy.
                    oReturn.values = allCategories;
                    oReturn.count = allCategories.size();
                }
                return oReturn;

            }

            @Override
            public void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The unchecked cast holds because performFiltering always stores an ArrayList of
                // categories in values.
                categories = (ArrayList<ExamCategoryListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
