/*
 * Drives the expense ListView, showing six text columns per row and filtering rows by expense
 * name. The expenses field is the single source for getCount and getView. The Filter from
 * getFilter rebuilds that list from a snapshot kept in allExpenses, assigns it to expenses and
 * calls notifyDataSetChanged so the view re-reads it. The snapshot is made on the first filter run
 * and is never refreshed afterwards. Each search, including an empty one that restores everything,
 * starts from the full set. Row views are recycled through a ViewHolder kept in the view tag.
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

public class ExpenseListViewAdapter extends BaseAdapter implements Filterable
{
    public Activity activity;
    /**
     * expenses is the list on screen and is reassigned by each filter result; allExpenses starts
     * null and holds the full list once filtering has run.
     */
    public ArrayList<ExpenseListModel> expenses, allExpenses;

    public ExpenseListViewAdapter(Activity activity, ArrayList<ExpenseListModel> expenses)
    {
        this.activity = activity;
        this.expenses = expenses;
    }

    @Override
    public int getCount()
    {
        return expenses.size();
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
                final List<ExpenseListModel> results = new ArrayList<>();
                // Copying only when allExpenses is null keeps the first unfiltered list for good;
                // later passes must not copy the already narrowed expenses.
                if(allExpenses == null)
                    allExpenses = new ArrayList<>(expenses);
                // A blank query hands back the snapshot itself, so after it expenses and
                // allExpenses are the same object.
                if(charSequence == null || charSequence.length() == 0)
                {
                    filterResults.count = allExpenses.size();
                    filterResults.values = allExpenses;
                }
                else
                {
                    // Both sides are lowercased in the default locale, so the query "Taxi" becomes
                    // "taxi" and matches an expense named "Airport TAXI". Only the expense name is
                    // searched; category, remarks and amount are not, and a null name throws.
                    String searchStr = charSequence.toString().toLowerCase(Locale.getDefault());
                    for(int i=0;i<allExpenses.size();i++)
                    {
                        ExpenseListModel category = allExpenses.get(i);
                        String name = category.getExpenseName().toLowerCase(Locale.getDefault());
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
                // The filter framework calls this on the UI thread; notifyDataSetChanged then
                // makes the ListView ask getCount and getView again against the new list.
                expenses = (ArrayList<ExpenseListModel>)filterResults.values;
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
        public TextView categoryNameView;
        public TextView amountView;
        public TextView remarksView;
        public TextView dateView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflating and the six findViewById lookups happen only for a new row; the holder saved
        // in the tag lets a recycled row skip them.
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.custom_expense_list,null);
            holder = new ViewHolder();
            holder.expenseIdView = (TextView)convertView.findViewById(R.id.expenseIdTV);
            holder.expenseNameView = (TextView)convertView.findViewById(R.id.expenseNameTV);
            holder.categoryNameView = (TextView)convertView.findViewById(R.id.categoryNameTV);
            holder.amountView = (TextView)convertView.findViewById(R.id.amountTV);
            holder.remarksView = (TextView)convertView.findViewById(R.id.remarksTV);
            holder.dateView = (TextView) convertView.findViewById(R.id.dateTV);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // The position indexes the current, possibly filtered, list, so it stays valid only while
        // getCount reports that same list's size.
        ExpenseListModel expenseCategories = expenses.get(i);
        holder.expenseIdView.setText(expenseCategories.getExpenseID());
        holder.expenseNameView.setText(expenseCategories.getExpenseName());
        holder.categoryNameView.setText(expenseCategories.getCategory());
        holder.amountView.setText(expenseCategories.getExpenseAmount());
        holder.remarksView.setText(expenseCategories.getExpenseRemarks());
        holder.dateView.setText(expenseCategories.getDate());
        return convertView;
    }
}
