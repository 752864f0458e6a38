/*
 * Lists salary payments in a ListView, each row showing ID, status text, pay period, amount,
 * discount, paid amount and an optional date. A filter narrows rows to records whose salary ID
 * contains the query; the full list is kept in allItems and each result replaces items. Row views
 * are recycled through a ViewHolder. The holder also stores the status view's original text
 * colours, so a reused row can undo the red used for pending payments.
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

public class SalaryHistoryListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<SalaryHistoryListModel> items, allItems;

    public SalaryHistoryListViewAdapter(Activity activity, ArrayList<SalaryHistoryListModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<SalaryHistoryListModel> FilteredArray = new ArrayList<>();

                // Full list copied on the first filter run only.
                if (allItems == null) {
                    allItems = new ArrayList<>(items);
                }

                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = allItems.size();
                    filterResults.values = allItems;
                } else {
                    Locale locale = Locale.getDefault();
                    CharSequence prefix = charSequence.toString().toLowerCase(locale);

                    for (int i = 0; i < allItems.size(); i++) {
                        SalaryHistoryListModel model = allItems.get(i);
                        // The search key is the salary ID, matched as a substring: "3" keeps "3",
                        // "13" and "30".
                        String data = model.getSalaryID().toLowerCase(locale);
                        if (data.contains(prefix.toString())) {
                            FilteredArray.add(model);
                        }
                    }

                    filterResults.count = FilteredArray.size();
                    filterResults.values = FilteredArray;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence charSequence, FilterResults results) {
                // Swaps in the snapshot or the matches, then redraws.
                items = (ArrayList<SalaryHistoryListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_salary_history, null);
            holder = new ViewHolder();
            holder.idView = (TextView) view.findViewById(R.id.salaryIdTextView);
            holder.statusView = (TextView) view.findViewById(R.id.paymentStatusTextView);
            // These colours are captured right after lookup, before any bind changes them, so they
            // are the layout's own colours that the non-pending branch restores.
            holder.statusDefaultColors = holder.statusView.getTextColors();
            holder.dateFromView = (TextView) view.findViewById(R.id.dateFromTV);
            holder.dateToView = (TextView) view.findViewById(R.id.dateToTV);
            // Amounts go into EditText fields and are set on every bind, so a recycled row shows
            // this record's values.
            holder.amountEdit = (EditText) view.findViewById(R.id.salaryAmountET);
            holder.discountEdit = (EditText) view.findViewById(R.id.discountET);
            holder.paidAmountEdit = (EditText) view.findViewById(R.id.paidAmountET);
            holder.dateView = (TextView) view.findViewById(R.id.dateTimtTextView);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        SalaryHistoryListModel model = items.get(pos);
        holder.idView.setText(model.getSalaryID());
        holder.statusView.setText(model.getPaidText());
        holder.dateFromView.setText(model.getDateFrom());
        holder.dateToView.setText(model.getDateTo());
        holder.amountEdit.setText(model.getAmount());
        holder.discountEdit.setText(model.getDiscount());
        holder.paidAmountEdit.setText(model.getPaidAmount());
        holder.dateView.setText(model.getDate());

        // Only an exactly empty date hides the view; a date made of spaces is still shown.
        if(model.getDate().equals(""))
        {
            holder.dateView.setVisibility(View.GONE);
        }
        else
        {
            // a recycled row may have had its date hidden
            holder.dateView.setVisibility(View.VISIBLE);
        }

        // Case-sensitive match: only "PENDING" turns the status red. Every other text gets the
        // saved default colours back, which a recycled row needs.
        if(model.getPaidText().equals("PENDING"))
        {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.main_red));
        }
        else
        {
            holder.statusView.setTextColor(holder.statusDefaultColors);
        }

        return view;
    }

    private class ViewHolder {
        public TextView idView,statusView,dateFromView, dateToView, dateView;
        public EditText amountEdit, discountEdit, paidAmountEdit;
        public ColorStateList statusDefaultColors;
    }
}
