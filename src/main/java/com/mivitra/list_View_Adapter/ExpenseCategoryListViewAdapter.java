/*
 * Backs the expense category ListView and filters it by the text of getMedicineName. getCount and
 * getView read the categories field, which the Filter replaces after each search before it calls
 * notifyDataSetChanged. The first filter pass copies the current list into allCategories, and all
 * later passes search that copy. A shorter result therefore never limits the next query, and an
 * empty query restores the full set. Each row view caches its three TextViews in a ViewHolder tag
 * so that recycled rows skip the lookups.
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

public class ExpenseCategoryListViewAdapter extends BaseAdapter implements Filterable
{
    public Activity activity;
    /**
     * categories is the shown list and changes with every filter result; allCategories is null
     * until the first filter run, then holds the full snapshot.
     */
    public ArrayList<ExpenseCategoryListModel> categories,allCategories;

    public ExpenseCategoryListViewAdapter(Activity activity, ArrayList<ExpenseCategoryListModel> categories)
    {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getCount()
    {
        return categories.size();
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            public FilterResults performFiltering(CharSequence charSequence)
            {
                FilterResults filterResults = new FilterResults();
                final List<ExpenseCategoryListModel> results = new ArrayList<>();
                // Snapshotting here rather than in the constructor means the copy reflects the
                // list as it stood when filtering first began.
                if(allCategories == null)
                    allCategories = new ArrayList<>(categories);
                // With no query text the snapshot itself becomes the result, so categories and
                // allCategories end up sharing one list object.
                if(charSequence == null || charSequence.length() == 0)
                {
                    filterResults.count = allCategories.size();
                    filterResults.values = allCategories;
                }
                else
                {
                    // The query and each name are lowercased in the default locale before the
                    // substring check: "tab" matches "Tablet" because "tablet" contains "tab". A
                    // null medicine name would throw here.
                    String searchStr = charSequence.toString().toLowerCase(Locale.getDefault());
                    for(int i=0;i<allCategories.size();i++)
                    {
                        ExpenseCategoryListModel category = allCategories.get(i);
                        String name = category.getMedicineName().toLowerCase(Locale.getDefault());
                        if(name.contains(searchStr.toString()))
                        {
                            results.add(category);
                        }
                    }
                    filterResults.count = results.size();
                    filterResults.values = results;
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults)
            {
                // The cast is safe because performFiltering only ever stores an ArrayList in
                // values.
                categories = (ArrayList<ExpenseCategoryListModel>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    private class ViewHolder
    {
        public TextView expenseIdView;
        public TextView expenseNameView;
        public TextView expenseFrequencyView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // The first use of a row inflates the layout and stores the looked-up TextViews in the
        // tag; a reused row fetches the holder back from the tag and only resets the text.
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.custom_expense_category_list,null);
            holder = new ViewHolder();
            holder.expenseIdView = (TextView)convertView.findViewById(R.id.expenseIdTextView);
            holder.expenseNameView = (TextView)convertView.findViewById(R.id.expenseNameTextView);
            holder.expenseFrequencyView = (TextView)convertView.findViewById(R.id.expenseFrequencyTextView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        ExpenseCategoryListModel expenseCategories = categories.get(i);
        holder.expenseIdView.setText(expenseCategories.getMedicineID());
        holder.expenseNameView.setText(expenseCategories.getMedicineName());
        holder.expenseFrequencyView.setText(expenseCategories.getMedicineStrength());
        return convertView;
    }
}
