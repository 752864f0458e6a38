/*
 * Shows student rows from a list of StudentListModel and filters them by name, batch, mobile
 * number or class. getCount and getView read the students field. The Filter rebuilds that field
 * from a snapshot in allStudents, which is taken on the first filter run, and then calls
 * notifyDataSetChanged. Every query, including an empty one that restores all students, therefore
 * starts from the full list. Rows reuse cached views through a ViewHolder tag, and filling a row
 * is wrapped so that any exception there is dropped and the row is still returned.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.tuitionclassmanagementsystem.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FamilyStudentListViewAdapter extends BaseAdapter implements Filterable
{
    public Activity activity;
    /**
     * students is the shown list and is replaced after each filter; allStudents stays null until
     * the first filter run, then holds the full list it was copied from.
     */
    public ArrayList<StudentListModel> students,allStudents;
    /**
     * The constructor opens a private SharedPreferences file named "TuitionClassManagementSystem"
     * once, from the activity given to it.
     */
    public SharedPreferences preferences;

    public FamilyStudentListViewAdapter(Activity activity, ArrayList<StudentListModel> students)
    {
        this.activity = activity;
        this.students = students;
        this.preferences = this.activity.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount()
    {
        return students.size();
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
                final List<StudentListModel> results = new ArrayList<>();
                // Copying once here means later queries search the original students rather than
                // the last filtered subset.
                if(allStudents == null)
                    allStudents = new ArrayList<>(students);
                // A blank query returns the snapshot object itself, after which students and
                // allStudents are one list.
                if(charSequence == null || charSequence.length() == 0)
                {
                    filterResults.count = allStudents.size();
                    filterResults.values = allStudents;
                }
                else
                {
                    // The query is lowercased in the default locale and tested as a substring
                    // against four fields in order: name, batch, number, then class. "10" would
                    // match a student whose class is "Class 10" even when the name and batch do
                    // not contain it. The || stops at the first hit, so a null field throws only
                    // if the test reaches it.
                    String searchStr = charSequence.toString().toLowerCase(Locale.getDefault());
                    for(int i=0;i<allStudents.size();i++)
                    {
                        StudentListModel studentListModel = allStudents.get(i);
                        String studentName = studentListModel.getStudentName();
                        String batchName = studentListModel.getBatchName();
                        String studentNumber = studentListModel.getStudentNumber();
                        String className = studentListModel.getClassName();
                        if(studentName.toLowerCase(Locale.getDefault()).contains(searchStr.toString()) || batchName.toLowerCase(Locale.getDefault()).contains(searchStr.toString()) || studentNumber.toLowerCase(Locale.getDefault()).contains(searchStr.toString()) || className.toLowerCase(Locale.getDefault()).contains(searchStr.toString()))
                        {
                            results.add(studentListModel);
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
                // Both filter branches store an ArrayList, so this cast holds; the call runs on
                // the UI thread and makes the ListView re-read the list.
                students = (ArrayList<StudentListModel>)filterResults.values;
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
        public CircleImageView avatarView;
        public TextView studentIdView;
        public TextView studentNameView;
        public TextView batchNameView;
        public TextView classNameView;
        public TextView mobileNumberView;
        public TextView dateView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A new row is inflated and all seven child views, including the CircleImageView, are
        // looked up once and kept in the tag; recycled rows take them back through getTag.
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.custom_student_list,null);
            holder = new ViewHolder();
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.imageView);
            holder.studentIdView = (TextView)convertView.findViewById(R.id.studentIdTV);
            holder.studentNameView = (TextView)convertView.findViewById(R.id.studentNameTV);
            holder.batchNameView = (TextView)convertView.findViewById(R.id.batchNameTV);
            holder.classNameView = (TextView)convertView.findViewById(R.id.classNameTV);
            holder.mobileNumberView = (TextView)convertView.findViewById(R.id.mobileNumberTV);
            holder.dateView = (TextView)convertView.findViewById(R.id.dateTV);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // Any exception from the position lookup or the getters is swallowed, and the row view is
        // still returned with whatever text its TextViews already held.
        try
        {
            StudentListModel student = students.get(i);
            holder.studentIdView.setText(student.getStudentID());
            holder.studentNameView.setText(student.getStudentName());
            holder.batchNameView.setText(student.getBatchName());
            holder.classNameView.setText(student.getClassName());
            holder.mobileNumberView.setText(student.getStudentNumber());
            holder.dateView.setText(student.getDate());
        }
        catch(Exception ignored) {}

        return convertView;
    }
}
