/*
 * Lists plans in a ListView with ID, name, time, current amount, a struck-through old amount and a
 * computed "% off" label. A text filter narrows rows to plans whose name contains the query,
 * keeping the full list in allItems and swapping the result into items. getView parses both
 * amounts and passes them to Percentage, whose whole-number result becomes the discount text.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.graphics.Paint;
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

public class PlansListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<PlansListModel> items, allItems;

    public PlansListViewAdapter(Activity activity, ArrayList<PlansListModel> items) {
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
                List<PlansListModel> FilteredArray = new ArrayList<>();

                // Copied once, so later filters search this first snapshot.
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
                        PlansListModel model = allItems.get(i);
                        // Substring match on the lowercased name: "gold" keeps both "Gold Yearly"
                        // and "Rose Gold".
                        String data = model.getPlansName().toLowerCase(locale);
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
                // The shown list becomes the snapshot or the matches, and the redraw follows at
                // once.
                items = (ArrayList<PlansListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_plans_list, null);
            holder = new ViewHolder();
            holder.idView = (TextView) view.findViewById(R.id.PlansIdTextView);
            holder.nameView = (TextView) view.findViewById(R.id.PlansNameTextView);
            holder.timeView = (TextView) view.findViewById(R.id.PlansTimeTextView);
            holder.amountView = (TextView) view.findViewById(R.id.PlansAmountTextView);
            holder.oldAmountView = (TextView) view.findViewById(R.id.PlanOldAmountTextView);
            holder.discountView = (TextView) view.findViewById(R.id.offPercentageTextView);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        PlansListModel model = items.get(pos);
        holder.idView.setText(model.getPlansID());
        holder.nameView.setText(model.getPlansName());
        holder.timeView.setText(model.getPlansTime());
        holder.amountView.setText(model.getPlansAmount());
        holder.oldAmountView.setText(model.getPlansOldAmount());

        // Both amounts are parsed as doubles on every bind. Text that is not a number throws
        // NumberFormatException before the discount is shown.
        int percentage = Percentage(Double.parseDouble(model.getPlansOldAmount()), Double.parseDouble(model.getPlansAmount()));
        holder.discountView.setText(percentage + "% off");

        // OR-ing the flag keeps the view's other paint flags and adds strike-through. Setting it
        // on each bind does no harm, since a recycled row already has it.
        holder.oldAmountView.setPaintFlags(holder.oldAmountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        return view;
    }

    // discount of the new amount against the old one, in whole percent
    public int Percentage(double oldAmount, double newAmount) {
        // The int cast truncates toward zero. Old 500 and new 400 give 400*100/500 = 80, so 100-80
        // = 20. Old 300 and new 200 give 66.66…, cut to 66, so 34. A new amount above the old one
        // yields a negative number.
        return 100 - (int) (newAmount * 100 / oldAmount);
    }

    private class ViewHolder {
        public TextView idView, nameView, timeView, discountView, oldAmountView, amountView;
    }
}
