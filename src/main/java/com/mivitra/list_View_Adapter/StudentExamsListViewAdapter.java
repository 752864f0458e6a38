/*
 * Lists students' exam results in a ListView, with search by student name or obtained marks and a
 * tap-to-enlarge student photo. getView binds each StudentExamsListModel from bookAppData into a
 * recycled row and loads a photo file named after the student id. The filter keeps a one-time copy
 * of the list, builds the matching subset off the UI thread, and publishResults swaps bookAppData
 * for it. Tapping a row's photo reads the file path stored on that view, and if the file exists
 * showImage opens it in a borderless dialog.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StudentExamsListViewAdapter extends BaseAdapter implements Filterable {

    // All Variables
    public Activity activity;
    /**
     * The rows currently shown; each filter result replaces this list, and getCount and getView
     * read from it.
     */
    public ArrayList<StudentExamsListModel> bookAppData;
    /**
     * Snapshot of the full list taken on the first filter call and used as the source of every
     * later search; it is null before that.
     */
    public ArrayList<StudentExamsListModel> filteredList;
    /**
     * Created once in the constructor from the activity and reused for every row inflation.
     */
    public LayoutInflater inflater=null;

    public StudentExamsListViewAdapter(Activity activity, ArrayList<StudentExamsListModel> classList){
        super();
        this.activity = activity;
        this.bookAppData = classList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return bookAppData.size();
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
                // Only the reference changes, so filteredList stays intact for the next search.
                bookAppData=(ArrayList<StudentExamsListModel>) results.values;
                notifyDataSetChanged();
            }
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<StudentExamsListModel> filteredContact = new ArrayList<>();

                // keep a copy of the full list to filter from
                if(filteredList == null)
                    filteredList = new ArrayList<>(bookAppData);
                // A null or empty query returns the snapshot object itself, restoring all rows.
                // Because the snapshot is taken only once, rows added to the original list
                // afterwards are not included.
                if (constraint == null || constraint.length() == 0) {
                    results.count = filteredList.size();
                    results.values = filteredList;
                } else {
                    Locale loc = Locale.getDefault();
                    constraint =constraint.toString().toLowerCase(loc);
                    for (int i = 0; i < filteredList.size(); i++) {
                        StudentExamsListModel contacts = filteredList.get(i);
                        String studentName = contacts.getStudentName();
                        String obtainedMarks = contacts.getObtainedMarks();
                        // A row matches if the lowercased query is a substring of either the name
                        // or the obtained marks. For example, the query "8" keeps marks "85" and
                        // "78" as well as any name containing 8.
                        if(studentName.toLowerCase(loc).contains(constraint.toString()) || obtainedMarks.toLowerCase(loc).contains(constraint.toString())){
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

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_student_exam_list, null);
            holder = new ViewHolder();
            // Keeps the layout's placeholder drawable from first inflation, so later rows without
            // a photo can get it back after a recycled view showed a real photo.
            holder.defaultPhoto = ((ImageView) view.findViewById( R.id.imageView )).getDrawable();

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.photo = view.findViewById( R.id.imageView );
        holder.studentIdText = view.findViewById( R.id.studentIdTV );
        holder.studentNameText = view.findViewById( R.id.studentNameTV );
        holder.examIdText = view.findViewById( R.id.examIDTV );
        holder.topicText = view.findViewById( R.id.topicNameTV );
        holder.obtainedMarksText = view.findViewById( R.id.obtainedMarksTV );
        holder.maxMarksText = view.findViewById( R.id.maxMarksTV );
        holder.remarksText = view.findViewById( R.id.remarksTV );
        holder.dateText = view.findViewById( R.id.dateTV );

        // Get row data at position i
        try {
            // Any exception from here to the end of the try block is caught and dropped, leaving
            // the row with whatever was set so far.
            StudentExamsListModel rowItem = bookAppData.get(i);
            holder.studentIdText.setText(rowItem.getStudentID());
            holder.studentNameText.setText(rowItem.getStudentName());
            holder.examIdText.setText(rowItem.getExamID());
            holder.topicText.setText(rowItem.getExamTopic());
            holder.obtainedMarksText.setText(rowItem.getObtainedMarks());
            holder.maxMarksText.setText(rowItem.getMaxMarks());
            holder.remarksText.setText(rowItem.getStudentRemarks());
            // The date goes through MyFunctions.formatDateApp with the activity rather than being
            // shown as stored.
            holder.dateText.setText(MyFunctions.formatDateApp(rowItem.getDate(), activity));

            // The photo path is <external storage>/TCMS/Students Pics/<student id>.jpg.
            File imgFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics", rowItem.getStudentID() + ".jpg");
            Bitmap myBitmap = BitmapFactory.decodeFile( imgFile.toString() );
            // A real photo has any placeholder tint cleared, while a missing file falls back to
            // the placeholder tinted with the primary colour via SRC_IN.
            if(imgFile.exists()) {
                holder.photo.clearColorFilter();
                holder.photo.setImageBitmap( myBitmap );
            } else{
                holder.photo.setImageDrawable( holder.defaultPhoto );
                holder.photo.setColorFilter(ContextCompat.getColor(activity, com.devlomi.record_view.R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            }

            // Stores the path on the view itself, so the click handler reads the path for
            // whichever row the view currently shows; a recycled view gets a new tag on each bind.
            holder.photo.setTag(imgFile.getAbsolutePath().toString());

            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Existence is checked again at tap time, so a photo deleted after binding
                    // produces the toast instead of an empty dialog.
                    File img = new File(view.getTag().toString());
                    if(!img.exists()){
                        Toast.makeText(activity, "No Image Found", Toast.LENGTH_SHORT).show();
                    }else
                        showImage(view.getTag().toString());
                }
            });
        } catch (Exception e){}

        return view;
    }

    /**
     * Opens the image at path in a title-less dialog with a transparent window background, so only
     * the picture is visible. The bitmap is decoded from the file again on each call.
     */
    public void showImage(String path){
        final Dialog builder = new Dialog(activity);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        ImageView imageView = new ImageView(activity);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        imageView.setImageBitmap(bitmap);
        // Makes the image view fill the dialog's content area in both directions.
        builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        builder.show();
    }

    /**
     * Travels with each row view through its tag, so the placeholder drawable survives recycling.
     */
    private class ViewHolder{
        public CircleImageView photo;
        public Drawable defaultPhoto;
        public TextView studentIdText;
        public TextView studentNameText;
        public TextView examIdText;
        public TextView topicText;
        public TextView maxMarksText;
        public TextView obtainedMarksText;
        public TextView remarksText;
        public TextView dateText;
    }
}
