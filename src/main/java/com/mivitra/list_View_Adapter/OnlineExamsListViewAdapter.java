/*
 * Shows online exams in a ListView, one row per exam with ID, name, time, status and attempt text,
 * plus a folder image tinted red for inactive exams. A text filter narrows the rows to exams whose
 * name contains the query, and the result replaces items before notifyDataSetChanged redraws. The
 * full list lives in allItems, copied from items when filtering first runs. Row views are recycled
 * through a ViewHolder stored as the view's tag.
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
import java.util.List;
import java.util.Locale;

public class OnlineExamsListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * allItems stays null until the first filter run and is not updated when items changes
     * afterwards.
     */
    public ArrayList<OnlineExamListModel> items, allItems;

    public OnlineExamsListViewAdapter(Activity activity, ArrayList<OnlineExamListModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Size of the current list, which shrinks to the match count after a non-empty filter.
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
                List<OnlineExamListModel> FilteredArray = new ArrayList<>();

                if (allItems == null) {
                    allItems = new ArrayList<>(items);
                }

                // An empty query hands back the unfiltered snapshot, bringing back every exam that
                // an earlier query hid.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = allItems.size();
                    filterResults.values = allItems;
                } else {
                    Locale locale = Locale.getDefault();
                    CharSequence prefix = charSequence.toString().toLowerCase(locale);

                    for (int i = 0; i < allItems.size(); i++) {
                        OnlineExamListModel model = allItems.get(i);
                        // Matches anywhere in the lowercased name. A query "Quiz" becomes "quiz"
                        // and keeps "Physics Quiz 2" as well as "quiz-A".
                        String data = model.getExamName().toLowerCase(locale);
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
                // The cast holds because values is always an ArrayList: either the snapshot or
                // FilteredArray, which is created as one.
                items = (ArrayList<OnlineExamListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_onineexams_list, null);
            holder = new ViewHolder();
            holder.idView = (TextView) view.findViewById(R.id.categoryIdTextView);
            holder.nameView = (TextView) view.findViewById(R.id.categoryNameTextView);
            holder.timeView = (TextView) view.findViewById(R.id.categoryTimeTextView);
            holder.statusView = (TextView) view.findViewById(R.id.categoryStatusTextView);
            holder.attemptView = (TextView) view.findViewById(R.id.categoryAttemptTextView);
            // The folder image is looked up once here so the tint can be set or cleared on each
            // bind.
            holder.folderView = (ImageView) view.findViewById(R.id.folderImageView);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // pos counts within items, so after filtering it points into the narrowed list.
        OnlineExamListModel model = items.get(pos);
        holder.idView.setText(model.getExamID());
        holder.nameView.setText(model.getExamName());
        holder.timeView.setText(model.getExamTime());
        holder.statusView.setText(model.getExamStatus());
        holder.attemptView.setText(model.getExamAttempt());
        // This is an exact, case-sensitive comparison. Only the status text "INACTIVE" gets the
        // red tint, and "inactive" or any other status clears it.
        if (model.getExamStatus().equals("INACTIVE")) {
            holder.folderView.setColorFilter(activity.getResources().getColor(R.color.main_red));
        } else {
            // recycled rows may still carry the tint of an inactive exam
            holder.folderView.clearColorFilter();
        }
        return view;
    }

    private class ViewHolder {
        public TextView idView, nameView, timeView,statusView,attemptView;
        public ImageView folderView;
    }
}
