/*
 * Shows fee-reminder rows with each student's photo and narrows them by a case-insensitive
 * substring of the student name. On its first pass the filter snapshots the constructor's list
 * into allModels, and later passes filter that snapshot; publishResults swaps displayedModels and
 * refreshes the list. getView recycles rows through a tagged ViewHolder. It loads the photo from a
 * per-student file on external storage, or falls back to the layout's own image tinted with the
 * primary color. It also stores the student id on the image, so a tap opens StudentInfoDialog for
 * that student.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivitra.student_management.StudentInfoDialog;
import com.mivitra.tuitionclassmanagementsystem.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeesReminderListViewAdapter extends BaseAdapter implements Filterable{

    public Activity activity;
    /**
     * allModels is null until the first filter. displayedModels is the list that getCount and
     * getView read.
     */
    public ArrayList<FeesReminderListModel> allModels, displayedModels;
    public FeesReminderListViewAdapter(Activity ac, ArrayList<FeesReminderListModel> data){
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
                List<FeesReminderListModel> tempList=new ArrayList<FeesReminderListModel>();
                //constraint is the result from text you want to filter against.

                if(allModels==null)
                    allModels = new ArrayList<>(displayedModels); // saves the original data

                // A null or empty constraint returns the whole snapshot. Otherwise the lowercased
                // constraint is matched against each lowercased name; for example "lph" matches a
                // student named "Alpha".
                if (constraint != null && constraint.length()!=0) {
                    Locale locale = Locale.getDefault();
                    constraint = constraint.toString().toLowerCase(locale);
                    // FILTER IS BASED ON STUDENT NAME
                    for (int i = 0; i< allModels.size(); i++) {
                        FeesReminderListModel studentNames = allModels.get(i);
                        // convert to lowercase and just filter based on student name
                        if (studentNames.getStudentName().toLowerCase(locale).contains(constraint.toString()))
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
                // The cast holds because both filter branches store an ArrayList in values.
                displayedModels = (ArrayList<FeesReminderListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        FeesReminderListViewAdapter.ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_fees_reminder_list, null);
            // configure view holder
            holder = new FeesReminderListViewAdapter.ViewHolder();
            holder.studentImage = view.findViewById(R.id.imageView);
            // The default image is captured before any bind changes it, so a recycled row that
            // showed a student photo can be returned to the default picture.
            holder.defaultImage = holder.studentImage.getDrawable();
            holder.studentIdText = view.findViewById(R.id.studentIdTV);
            holder.studentNameText = view.findViewById(R.id.studentNameTV);
            holder.batchNameText = view.findViewById(R.id.batchNameTV);
            holder.classNameText = view.findViewById(R.id.classNameTV);
            holder.pendingMonthsText = view.findViewById(R.id.pendingMonthsTV);
            holder.pendingAmountsText = view.findViewById(R.id.pendingAmountsTV);

            view.setTag(holder);
        }
        else {
            // get holder back...much faster than inflate
            holder = (FeesReminderListViewAdapter.ViewHolder) view.getTag();
        }

        // fill data
        final FeesReminderListModel model = displayedModels.get(position);
        holder.studentIdText.setText(model.getStudentID());
        holder.studentNameText.setText(model.getStudentName());
        holder.batchNameText.setText(model.getBatchName());
        holder.classNameText.setText(model.getClassName());
        holder.pendingMonthsText.setText(model.getFeesMonths());
        holder.pendingAmountsText.setText(model.getPendingFees());

        // Set Profile Photo
        // Get Student Photo From Folder
        File imgFile = new File(Environment.getExternalStorageDirectory()+"/TCMS/Students Pics", model.getStudentID()+".jpg");
        // The decoded bitmap is used only when the file exists; otherwise the default drawable is
        // shown.
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.toString());
        if(imgFile.exists()){
            // Clears any tint a previous fallback bind left on this recycled image, since that
            // tint would otherwise color the whole photo.
            holder.studentImage.clearColorFilter();
            holder.studentImage.setImageBitmap(myBitmap);
        }else{
            holder.studentImage.setImageDrawable(holder.defaultImage);
            // With SRC_IN, the default drawable's visible pixels are painted in the primary color.
            // The fallback branch reapplies this on each bind.
            int color = ContextCompat.getColor(activity, com.devlomi.record_view.R.color.colorPrimary);
            holder.studentImage.setColorFilter(color, PorterDuff.Mode.SRC_IN );
        }
        // The id travels on the view's tag, so the listener reads the id of whatever row the image
        // shows when it is tapped. A new listener replaces the old one on every bind.
        holder.studentImage.setTag(model.getStudentID());
        holder.studentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudentInfoDialog studentInfoDialog= new StudentInfoDialog();
                // view here is the tapped image, whose tag was set to the student id during
                // binding.
                studentInfoDialog.showDialog(activity, view.getTag().toString());
            }
        });

        return view;
    }

    // class for caching the views in a row
    private class ViewHolder {
        public CircleImageView studentImage;
        public Drawable defaultImage;
        public TextView studentIdText;
        public TextView studentNameText;
        public TextView batchNameText;
        public TextView classNameText;
        public TextView pendingMonthsText;
        public TextView pendingAmountsText;
    }
}
