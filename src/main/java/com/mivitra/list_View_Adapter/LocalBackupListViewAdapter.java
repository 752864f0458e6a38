/*
 * Lists backup records by ID, name and date in a ListView and narrows them to those whose name
 * contains typed text. Rows are read from items, while the filter keeps the full set in allItems
 * and swaps each result into items before notifyDataSetChanged redraws. getView reuses row views
 * through a ViewHolder kept in the view's tag, so the widget lookups run once per inflated row.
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

public class LocalBackupListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * items is what the list shows and may be a filtered subset. allItems is copied from items on
     * the first filter run only, and later runs search that copy.
     */
    public ArrayList<LocalBackupListModel> items, allItems;

    public LocalBackupListViewAdapter(Activity activity, ArrayList<LocalBackupListModel> items) {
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
                List<LocalBackupListModel> FilteredArray = new ArrayList<>();

                // Take the copy before any narrowing so the full set survives once items is
                // replaced.
                if (allItems == null) {
                    allItems = new ArrayList<>(items);
                }

                // A null or empty query returns the snapshot itself, so afterwards items and
                // allItems are the same list object.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = allItems.size();
                    filterResults.values = allItems;
                } else {
                    Locale locale = Locale.getDefault();
                    CharSequence prefix = charSequence.toString().toLowerCase(locale);

                    for (int i = 0; i < allItems.size(); i++) {
                        LocalBackupListModel model = allItems.get(i);
                        String data = model.getBackupName().toLowerCase(locale);
                        // This is a case-insensitive substring test in the default locale, not
                        // only a prefix test. Typed "Test" becomes "test" and matches both "Weekly
                        // Test" and "test_01".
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
                // Android runs this on the UI thread after performFiltering finishes in the
                // background, so swapping the list and redrawing happen where views may be
                // touched.
                items = (ArrayList<LocalBackupListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_local_backup_list, null);
            holder = new ViewHolder();
            holder.idView = (TextView) view.findViewById(R.id.backupIdTextView);
            holder.nameView = (TextView) view.findViewById(R.id.backupNameTextView);
            holder.dateView = (TextView) view.findViewById(R.id.backupDateTextView);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        LocalBackupListModel model = items.get(pos);
        holder.idView.setText(model.getBackupID());
        holder.nameView.setText(model.getBackupName());
        holder.dateView.setText(model.getBackupDate());
        return view;
    }

    private class ViewHolder {
        public TextView idView, nameView, dateView;
    }
}
