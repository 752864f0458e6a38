/*
 * Shows fee-history rows in a ListView and narrows them by a case-insensitive substring of the fee
 * id. The constructor keeps the caller's list as displayedModels. The first filter pass copies
 * that list into allModels, and every later pass filters that copy, so the rows present at the
 * first pass form the searchable set. publishResults swaps displayedModels for the result and
 * calls notifyDataSetChanged, and getCount and getView then read the new list. getView recycles
 * rows through a tagged ViewHolder and resets visibility and status color on each bind, because a
 * recycled row still carries the previous row's settings.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.tuitionclassmanagementsystem.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeesHistoryListViewAdapter extends BaseAdapter implements Filterable {
    public Activity activity;
    /**
     * allModels stays null until the first filter pass. Once an empty constraint is published,
     * displayedModels and allModels refer to the same list object.
     */
    public ArrayList<FeesHistoryListModel> allModels, displayedModels;

    /**
     * The list is stored by reference, not copied.
     */
    public  FeesHistoryListViewAdapter(Activity ac, ArrayList<FeesHistoryListModel> data){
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
                List<FeesHistoryListModel> tempList=new ArrayList<FeesHistoryListModel>();
                //constraint is the result from text you want to filter against.

                if(allModels==null)
                    allModels = new ArrayList<>(displayedModels); // saves the original data

                // A null or empty constraint publishes the full allModels list, so clearing the
                // constraint brings back every row.
                if (constraint != null && constraint.length()!=0) {
                    Locale locale = Locale.getDefault();
                    // The constraint is lowercased once with the default locale so it can be
                    // compared with each lowercased fee id; for example "fh1" matches fee id
                    // "FH12" because "fh12" contains "fh1".
                    constraint = constraint.toString().toLowerCase(locale);
                    // FILTER IS BASED ON FEES ID
                    for (int i = 0; i< allModels.size(); i++) {
                        FeesHistoryListModel studentNames = allModels.get(i);

                           // convert to lowercase and just filter based on fees id
                        if (studentNames.getFeesID().toLowerCase(locale).contains(constraint.toString()))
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
                // The cast holds because both branches of performFiltering put an ArrayList into
                // values.
                displayedModels = (ArrayList<FeesHistoryListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        if (view == null) {
            // The row is inflated with no parent, so the layout params of the row layout's root
            // are not applied against the ListView.
            view = inflater.inflate(R.layout.custom_fees_history, null);
            // configure view holder
            holder = new ViewHolder();
            holder.feesIdText = view.findViewById(R.id.feesIdTextView);
            holder.paymentStatusText = view.findViewById(R.id.paymentStatusTextView);
            // The layout's original status colors are captured once per inflated row, before any
            // bind changes them, so the reset below can restore them.
            holder.defaultStatusColors = holder.paymentStatusText.getTextColors();
            holder.dateFromText = view.findViewById(R.id.dateFromTV);
            holder.dateToText = view.findViewById(R.id.dateToTV);
            holder.feesAmountEdit = view.findViewById(R.id.feesAmountET);
            holder.discountEdit = view.findViewById(R.id.discountET);
            holder.paidAmountEdit = view.findViewById(R.id.paidAmountET);
            holder.dateTimeText = view.findViewById(R.id.dateTimtTextView);
            view.setTag(holder);
        }
        else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) view.getTag();
        }

        // fill data
        final FeesHistoryListModel model = displayedModels.get(position);
        holder.feesIdText.setText(model.getFeesID());
        holder.paymentStatusText.setText(model.getPaidText());
        holder.dateFromText.setText(model.getDateFrom());
        holder.dateToText.setText(model.getDateTo());
        holder.feesAmountEdit.setText(model.getAmount());
        holder.discountEdit.setText(model.getDiscount());
        holder.paidAmountEdit.setText(model.getPaidAmount());
        holder.dateTimeText.setText(model.getDate());

        // An empty date string hides the timestamp view. A non-empty one must set it visible
        // again, because the recycled row may have been hidden by an earlier bind.
        if(model.getDate().equals("")){
            holder.dateTimeText.setVisibility(View.GONE);
        }else{
            holder.dateTimeText.setVisibility(View.VISIBLE);
        }

        // The default colors are restored first so that a recycled row that was red or orange does
        // not keep that color for a different status.
        holder.paymentStatusText.setTextColor(holder.defaultStatusColors);
        // Matches are exact and case-sensitive: "PENDING" turns the status red and "LAST DUES"
        // turns it orange. Any other text keeps the default colors.
        if(model.getPaidText().equals("PENDING")){
            holder.paymentStatusText.setTextColor(activity.getResources().getColor(R.color.main_red));
        }

        if(model.getPaidText().equals("LAST DUES")){
            holder.paymentStatusText.setTextColor(activity.getResources().getColor(R.color.main_orange));
        }

        return view;
    }

    // class for caching the views in a row
    private class ViewHolder {
        public TextView feesIdText;
        public TextView paymentStatusText;
        public ColorStateList defaultStatusColors;
        public TextView dateFromText;
        public TextView dateToText;
        public EditText feesAmountEdit;
        public EditText discountEdit;
        public EditText paidAmountEdit;
        public TextView dateTimeText;
    }
}
