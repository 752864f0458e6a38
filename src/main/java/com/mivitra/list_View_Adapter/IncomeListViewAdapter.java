/*
 * Shows income records and narrows them by a case-insensitive substring of the income name. The
 * first filter pass copies the constructor's list into allModels, and later passes filter that
 * copy. publishResults replaces displayedModels and calls notifyDataSetChanged, so getCount and
 * getView switch to the result. getView recycles rows through a ViewHolder stored in the row's tag
 * and writes all six fields on every bind, so no text from a previous row remains.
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

public class IncomeListViewAdapter  extends BaseAdapter implements Filterable{
    public Activity activity;
    public ArrayList<IncomeListModel> allModels, displayedModels;

    /**
     * The list is kept by reference as displayedModels. allModels stays null until the first
     * filter.
     */
    public IncomeListViewAdapter(Activity ac, ArrayList<IncomeListModel> data){
        this.activity = ac;
        this.displayedModels = data;
    }

    @Override
    public int getCount() {
        return displayedModels.size();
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
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<IncomeListModel> tempList=new ArrayList<IncomeListModel>();
                //constraint is the result from text you want to filter against.

                if(allModels==null)
                    allModels = new ArrayList<>(displayedModels); // saves the original data

                // A null or empty constraint publishes allModels itself, after which both fields
                // point at the same list. Otherwise "fee" matches an income named "Tuition Fees",
                // because "tuition fees" contains "fee".
                if (constraint != null && constraint.length()!=0) {
                    Locale locale = Locale.getDefault();
                    // The default locale is used for both the constraint and each name, so both
                    // sides are lowercased by the same rules.
                    constraint = constraint.toString().toLowerCase(locale);
                    // FILTER IS BASED ON INCOME NAME
                    for (int i = 0; i< allModels.size(); i++) {
                        IncomeListModel studentNames = allModels.get(i);
                        // convert to lowercase and just filter based on income name
                        if (studentNames.getIncomeName().toLowerCase(locale).contains(constraint.toString()))
                        {
                            tempList.add(studentNames);
                        }
                    }
                    filterResults.count = tempList.size();
                    filterResults.values=tempList;
                }else {
                    filterResults.count = allModels.size();
                    filterResults.values = allModels;
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches of performFiltering store an ArrayList, so this cast holds.
                displayedModels = (ArrayList<IncomeListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        if (view == null) {
            // Inflating with no parent means the row root's layout params are not applied against
            // the list.
            view = inflater.inflate(R.layout.custom_income_list, null);
            // configure view holder
            holder = new ViewHolder();
            holder.incomeIdText = view.findViewById(R.id.incomeIdTV);
            holder.incomeNameText = view.findViewById(R.id.incomeNameTV);
            holder.categoryText = view.findViewById(R.id.categoryNameTV);
            holder.amountText = view.findViewById(R.id.amountTV);
            holder.remarksText = view.findViewById(R.id.remarksTV);
            holder.dateText = view.findViewById(R.id.dateTV);

            // The holder is kept on the row's tag so that a recycled row can skip the findViewById
            // lookups.
            view.setTag(holder);
        }
        else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) view.getTag();

        }

        // fill data
        final IncomeListModel model = displayedModels.get(position);
        holder.incomeIdText.setText(model.getIncomeID());
        holder.incomeNameText.setText(model.getIncomeName());
        holder.categoryText.setText(model.getCategory());
        holder.amountText.setText(model.getIncomeAmount());
        holder.remarksText.setText(model.getIncomeRemarks());
        holder.dateText.setText(model.getDate());


        return view;
    }

    // class for caching the views in a row
    private class ViewHolder {
        public TextView incomeIdText;
        public TextView incomeNameText;
        public TextView categoryText;
        public TextView amountText;
        public TextView remarksText;
        public TextView dateText;
    }
}
