/*
 * Feeds a ListView with expense alert rows and narrows them by a text search on the alert name.
 * The constructor stores the list to show. getCount and getView always read whichever list alerts
 * currently holds. The Filter from getFilter builds a new list, swaps it into alerts and notifies
 * the view. On its first run the filter copies the current list into allAlerts, and every later
 * search runs against that copy, so clearing the query brings back every alert.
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

public class ExpenseAlertsListViewAdapter extends BaseAdapter implements Filterable
{
    public Activity activity;
    /**
     * alerts is the list being shown and is replaced on each filter pass; allAlerts stays null
     * until the first filter run and then holds the unfiltered snapshot.
     */
    public ArrayList<ExpenseAlertsListModel> alerts,allAlerts;

    public ExpenseAlertsListViewAdapter(Activity activity, ArrayList<ExpenseAlertsListModel> alerts)
    {
        this.activity = activity;
        this.alerts = alerts;
    }

    @Override
    public int getCount()
    {
        return alerts.size();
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
                final List<ExpenseAlertsListModel> results = new ArrayList<>();
                // The snapshot is taken once, from whatever alerts holds at that moment, so a
                // narrowed result never narrows the next search.
                if(allAlerts == null)
                    allAlerts = new ArrayList<>(alerts);
                // An empty or null query publishes the snapshot object itself, after which alerts
                // and allAlerts refer to the same list.
                if(charSequence == null || charSequence.length() == 0)
                {
                    filterResults.count = allAlerts.size();
                    filterResults.values = allAlerts;
                }
                else
                {
                    // Matching is a case-insensitive substring test in the default locale: the
                    // query "Fee" becomes "fee" and matches an alert named "Late FEES", which
                    // lowercases to "late fees". Every alert name must be non-null, or toLowerCase
                    // throws.
                    String searchStr = charSequence.toString().toLowerCase(Locale.getDefault());
                    for(int i=0;i<allAlerts.size();i++)
                    {
                        ExpenseAlertsListModel alert = allAlerts.get(i);
                        String name = alert.getAlertName().toLowerCase(Locale.getDefault());
                        if(name.contains(searchStr.toString()))
                        {
                            results.add(alert);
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
                // Android calls this on the UI thread after performFiltering; the cast holds
                // because both branches store an ArrayList.
                alerts = (ArrayList<ExpenseAlertsListModel>)filterResults.values;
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
        public TextView alertIdView;
        public TextView alertNameView;
        public TextView alertDateView;
        public TextView alertRemarksView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A new row is inflated and its four TextViews looked up once, then the holder is stored
        // as the view's tag so a recycled row gets them back through getTag.
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.custom_alert_list,null);
            holder = new ViewHolder();
            holder.alertIdView = (TextView)convertView.findViewById(R.id.alertIdTextView);
            holder.alertNameView = (TextView)convertView.findViewById(R.id.alertNameTextView);
            holder.alertDateView = (TextView)convertView.findViewById(R.id.alertDateTextView);
            holder.alertRemarksView = (TextView)convertView.findViewById(R.id.alertRemarksTextView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        ExpenseAlertsListModel expenseAlerts = alerts.get(i);
        holder.alertIdView.setText(expenseAlerts.getAlertID());
        holder.alertNameView.setText(expenseAlerts.getAlertName());
        holder.alertDateView.setText(expenseAlerts.getAlertDate());
        holder.alertRemarksView.setText(expenseAlerts.getAlertRemarks());
        return convertView;
    }
}
