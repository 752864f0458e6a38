/*
 * Backs the family ListView and searches it across parent name, address and mobile number at once.
 * getCount and getView read the families field. The Filter from getFilter fills that field from a
 * snapshot in allFamilies and then calls notifyDataSetChanged. The snapshot comes from the list as
 * it stood on the first filter run and is reused for every later query. An empty query therefore
 * restores the full set, and a narrowed list never limits the next search. Each row keeps its four
 * TextViews in a ViewHolder tag for reuse.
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

public class FamilyListViewAdapter extends BaseAdapter implements Filterable
{
    public Activity activity;
    /**
     * families is the list being shown and is swapped on every filter result; allFamilies is null
     * until filtering first runs, then keeps the full list.
     */
    public ArrayList<FamilyListModel> families,allFamilies;

    public FamilyListViewAdapter(Activity activity, ArrayList<FamilyListModel> families)
    {
        this.activity = activity;
        this.families = families;
    }

    @Override
    public int getCount()
    {
        return families.size();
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
                final List<FamilyListModel> results = new ArrayList<>();
                // The one-time copy keeps the unfiltered families, so each search starts from the
                // full set rather than from the last result.
                if(allFamilies == null)
                    allFamilies = new ArrayList<>(families);
                // No query text means the snapshot itself is published, leaving families and
                // allFamilies pointing at the same list.
                if(charSequence == null || charSequence.length() == 0)
                {
                    filterResults.count = allFamilies.size();
                    filterResults.values = allFamilies;
                }
                else
                {
                    // A family matches when the lowercased query appears in any of the three
                    // fields, tested in the order parent, address, mobile. For example, "park"
                    // matches a family whose address is "12 Park Street". The || stops at the
                    // first match, so a null field throws only when the test reaches it.
                    String searchStr = charSequence.toString().toLowerCase(Locale.getDefault());
                    for(int i=0;i<allFamilies.size();i++)
                    {
                        FamilyListModel familyListModel = allFamilies.get(i);
                        String parent = familyListModel.getParentName();
                        String address = familyListModel.getAddress();
                        String mobile = familyListModel.getMobile();
                        if(parent.toLowerCase(Locale.getDefault()).contains(searchStr.toString()) || address.toLowerCase(Locale.getDefault()).contains(searchStr.toString()) || mobile.toLowerCase(Locale.getDefault()).contains(searchStr.toString()))
                        {
                            results.add(familyListModel);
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
                // The cast relies on performFiltering storing an ArrayList in both branches; this
                // runs on the UI thread and triggers a redraw.
                families = (ArrayList<FamilyListModel>)filterResults.values;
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
        public TextView parentNameView;
        public TextView addressView;
        public TextView mobileView;
        public TextView totalAdmissionView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A new row is inflated once with its four TextViews cached in a tag-stored holder; later
        // calls with a recycled view skip straight to filling the text.
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.custom_family_list,null);
            holder = new ViewHolder();
            holder.parentNameView = (TextView)convertView.findViewById(R.id.parentNameTextView);
            holder.addressView = (TextView)convertView.findViewById(R.id.addressTextView);
            holder.mobileView = (TextView)convertView.findViewById(R.id.mobileTextView);
            holder.totalAdmissionView = (TextView)convertView.findViewById(R.id.totalAdmissionTextView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        FamilyListModel family = families.get(i);
        holder.parentNameView.setText(family.getParentName());
        holder.addressView.setText(family.getAddress());
        holder.mobileView.setText(family.getMobile());
        holder.totalAdmissionView.setText(family.getAdmission());
        return convertView;
    }
}
