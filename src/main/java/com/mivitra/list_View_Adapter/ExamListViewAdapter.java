/*
 * Feeds exam results to an Android list view and narrows them by exam topic. getCount and getView
 * read exams. filteredExams is a snapshot taken on the first filter run, and all later queries
 * search it. The Filter from getFilter finds the matches off the UI thread, then publishResults
 * replaces the shown list and triggers a redraw. getView fills a new or recycled row through a
 * ViewHolder kept in the row's tag.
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
import java.util.Locale;

public class ExamListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * List the view shows now. At first it is the caller's list object; later it is the last
     * published filter result.
     */
    public ArrayList<ExamListModel> exams;
    /**
     * Unfiltered snapshot, null until performFiltering first runs.
     */
    public ArrayList<ExamListModel> filteredExams;

    //Constructor
    public ExamListViewAdapter(Activity activity, ArrayList<ExamListModel> exam) {

        this.activity = activity;
        exams = exam;
    }

    @Override
    public int getCount() {
        return exams.size();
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

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread after matching. The cast holds because performFiltering
                // stores only ArrayLists of ExamListModel.
                exams = (ArrayList<ExamListModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ExamListModel> FilteredArrayNames = new ArrayList<ExamListModel>() ;

                // Copying once keeps the full set, so a shorter or cleared query brings back exams
                // that an earlier query hid.
                if (filteredExams== null) {
                    filteredExams= new ArrayList<ExamListModel>(exams);
                }
                
                // A null or empty query publishes the snapshot object itself rather than a new
                // list.
                if (constraint == null || constraint.length() == 0) {

                    results.count = filteredExams.size();
                    results.values = filteredExams;

                }else{
                    // Matching ignores case because both sides are lowered with the default
                    // locale. For example, "ALG" becomes "alg" and keeps an exam whose topic is
                    // "Algebra Test". Topics must be non-null.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());

                    for (int i = 0; i < filteredExams.size(); i++) {
                        ExamListModel data = filteredExams.get(i);

                        if(data.getExamTopic().toLowerCase(Locale.getDefault()).contains(constraint.toString())){
                            FilteredArrayNames.add(data);
                        }

                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;

                }
                return results;
            }

        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View row = convertView;
        ViewHolder holder = null;

        // Child views are looked up only for a newly inflated row. A recycled row reuses the
        // holder in its tag.
        if(row == null){

            row = inflater.inflate(R.layout.custom_exam_list, null, false);
            holder = new ViewHolder();
            holder.examId = (TextView)row.findViewById(R.id.examIdTV);
            holder.examTopic= (TextView)row.findViewById(R.id.examTopicTV);
            holder.marks = (TextView)row.findViewById(R.id.marksTV);
            holder.maxMarks= (TextView)row.findViewById(R.id.maxMarksTV);
            holder.remarks= (TextView)row.findViewById(R.id.remarksTV);
            holder.examDate = (TextView)row.findViewById(R.id.examDateTV);

            row.setTag(holder);

        }else{

            holder = (ViewHolder)row.getTag();
        }

        // position indexes the currently published list, the one getCount measures.
        ExamListModel temp = exams.get(position);

        holder.examId.setText(temp.getExamID());
        holder.examTopic.setText(temp.getExamTopic());
        holder.marks.setText("Max. Marks : "+temp.getExamMaxMarks());
        holder.maxMarks.setText("Marks : "+ temp.getExamMarks());
        holder.remarks.setText(temp.getExamRemarks());
        holder.examDate.setText(temp.getExamDate());

        return row;
    }



    private class ViewHolder{
        public TextView examId;
        public TextView examTopic;
        public TextView marks;
        public TextView maxMarks;
        public TextView remarks;
        public TextView examDate;
    }

}
