/*
 * Shows staff rows in a ListView and narrows them by name search. getView binds a StaffListModel
 * from the current staffList into a recycled row, colours the status and loads a photo file named
 * after the staff id from external storage. The filter takes a one-time copy of the list and
 * builds the matching subset off the UI thread. publishResults then swaps staffList for that
 * subset, so getCount and getView follow it.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivitra.tuitionclassmanagementsystem.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StaffListViewAdapter extends BaseAdapter implements Filterable {

    // All Variables
    public Activity activity;
    /**
     * The list currently shown, replaced wholesale by each filter result.
     */
    public ArrayList<StaffListModel> staffList;
    /**
     * Full-list snapshot that every filter pass reads from; it stays null until the first filter
     * call.
     */
    public ArrayList<StaffListModel> filteredStaffList;

    public StaffListViewAdapter(Activity activity, ArrayList<StaffListModel> studentList){
        super();
        this.activity = activity;
        this.staffList = studentList;
    }

    @Override
    public int getCount() {
        // Follows staffList, so after a search it counts only the matches.
        return staffList.size();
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
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Only the reference changes, which leaves filteredStaffList untouched as the
                // source for the next search.
                staffList=(ArrayList<StaffListModel>) results.values;
                notifyDataSetChanged();
            }
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<StaffListModel> filteredContact = new ArrayList<>();

                // keep a copy of the full list to filter from
                if(filteredStaffList == null)
                    filteredStaffList = new ArrayList<>(staffList);
                // A null or empty query hands back the snapshot itself, so every row returns and
                // staffList then refers to the same list object as filteredStaffList. The snapshot
                // is taken only on the first call, so it reflects the list as it stood then.
                if (constraint == null || constraint.length() == 0) {
                    results.count = filteredStaffList.size();
                    results.values = filteredStaffList;
                } else {
                    Locale loc = Locale.getDefault();
                    // Both sides are lowercased with the default locale, giving a case-insensitive
                    // substring match. For example, the query "an" keeps "Anand" and "Joan" but
                    // not "Ravi".
                    constraint =constraint.toString().toLowerCase(loc);
                    for (int i = 0; i < filteredStaffList.size(); i++) {
                        StaffListModel contacts = filteredStaffList.get(i);
                        String studentName = contacts.getStudentName();
                        if(studentName.toLowerCase(loc).contains(constraint.toString())){
                            filteredContact.add(contacts);
                        }
                    }
                    results.count = filteredContact.size();
                    results.values = filteredContact;
                }
                return results;
            }
        };
        return filter;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered, and the holder travels with
        // the view through its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_staff_list, null);
            holder = new ViewHolder();
            // Captures the layout's placeholder drawable before any photo replaces it, so rows
            // without a photo file can restore it after recycling.
            holder.defaultPhoto = ((CircleImageView) view.findViewById( R.id.imageView )).getDrawable();

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.photo = view.findViewById( R.id.imageView );
        holder.studentIdText = view.findViewById( R.id.studentIdTV );
        holder.studentNameText = view.findViewById( R.id.studentNameTV );
        holder.statusText = view.findViewById( R.id.studentStatusTextView );
        holder.batchNameText = view.findViewById( R.id.batchNameTV );
        holder.classNameText = view.findViewById( R.id.classNameTV );
        holder.mobileNumberText = view.findViewById( R.id.mobileNumberTV );
        holder.dateText = view.findViewById( R.id.dateTV );
        holder.salaryText = view.findViewById( R.id.salaryAmountTV );

        // Get row data at position i
        try {
            StaffListModel rowItem = staffList.get(i);
            holder.studentIdText.setText(rowItem.getStudentID());
            holder.studentNameText.setText(rowItem.getStudentName());
            holder.statusText.setText(rowItem.getStudentStatus());
            holder.batchNameText.setText(rowItem.getBatchName());
            holder.classNameText.setText(rowItem.getClassName());
            holder.mobileNumberText.setText(rowItem.getStudentNumber());
            holder.dateText.setText(rowItem.getDate());
            holder.salaryText.setText(rowItem.getSalary());
            // This is an exact, case-sensitive match: only "ACTIVE" turns green, and any other
            // value, including null, turns red.
            if("ACTIVE".equals(rowItem.getStudentStatus())){
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.main_green));
            } else{ holder.statusText.setTextColor(activity.getResources().getColor(R.color.main_red)); }

            // The photo path is <external storage>/TCMS/Staff Pics/<staff id>.jpg, so a staff id
            // of 7 gives .../Staff Pics/7.jpg.
            File imgFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics", rowItem.getStudentID() + ".jpg");
            Bitmap myBitmap = BitmapFactory.decodeFile( imgFile.toString() );
            if(imgFile.exists()) {
                // Clears the tint so a real photo is not recoloured by a filter left over from an
                // earlier placeholder row.
                holder.photo.clearColorFilter();
                holder.photo.setImageBitmap( myBitmap );
            } else{
                holder.photo.setImageDrawable( holder.defaultPhoto );
                // Tints the placeholder with SRC_IN, which keeps its shape and paints it in the
                // primary colour.
                holder.photo.setColorFilter(ContextCompat.getColor(activity, com.devlomi.record_view.R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e){
            // Any failure while binding is logged, and the row is returned with whatever was set
            // before the failure.
            Log.e("StaffListViewAdapter", "Failed to bind staff row " + i, e);
        }

        return view;
    }

    private class ViewHolder{
        public CircleImageView photo;
        public Drawable defaultPhoto;
        public TextView studentIdText;
        public TextView studentNameText;
        public TextView statusText;
        public TextView batchNameText;
        public TextView classNameText;
        public TextView mobileNumberText;
        public TextView dateText;
        public TextView salaryText;
    }
}
