/*
 * Supplies rows for a searchable student list in which each row shows a student's id, name,
 * status, batch, class, mobile number, formatted date and photo. The filter replaces the list that
 * getCount and getView read, then calls notifyDataSetChanged so the list view redraws from the new
 * list. Photos are read from a JPEG per student under external storage. Tapping a photo opens a
 * zoomable dialog from which the picture can be shared through a FileProvider content URI.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StudentList2ViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * Rows currently on screen. This starts as the constructor's list and is replaced by each
     * published filter result, so getCount and getView always read the latest result.
     */
    public ArrayList<StudentList2Model> bookAppData;
    /**
     * Snapshot of the full list, taken on the first filter run and used as the source of every
     * later search. Because of this, narrowing and then widening a query brings back rows that the
     * previous result dropped.
     */
    public ArrayList<StudentList2Model> filteredData;
    public LayoutInflater inflater = null;

    public StudentList2ViewAdapter(Activity a, ArrayList<StudentList2Model> d) {
        activity = a;
        bookAppData = d;

        // Created once and reused by getView for every newly inflated row.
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
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // Runs on the UI thread after performFiltering. The cast holds because
                // performFiltering only ever stores ArrayList instances in values.
                bookAppData = (ArrayList<StudentList2Model>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<StudentList2Model> filterList = new ArrayList<StudentList2Model>();
                // Taken lazily on the first search, before bookAppData has been replaced, so it
                // holds the unfiltered rows. Once it exists, later edits to the constructor's list
                // are not seen by searches.
                if (filteredData == null) {
                    // saves the original data in filteredData
                    filteredData = new ArrayList<StudentList2Model>(bookAppData);
                }
                // A null or empty query returns the snapshot itself, which restores every row.
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = filteredData.size();
                    results.values = filteredData;
                } else {
                    Locale locale = Locale.getDefault();
                    // The query and each field are lowercased with the same default locale, so the
                    // match ignores case. For example, "Ram" becomes "ram" and matches a student
                    // named "Ramesh" or a school called "Ram Vidyalaya".
                    charSequence = charSequence.toString().toLowerCase(locale);
                    for (int i = 0; i < filteredData.size(); i++) {
                        StudentList2Model h = filteredData.get(i);
                        String m = h.getStudentName();
                        String bat = h.getBatchName();
                        String num = h.getStudentNumber();
                        String cls = h.getClassName();
                        String sch = h.getSchoolName();
                        // A row is kept when the query appears anywhere inside any of five fields:
                        // name, batch, mobile number, class or school. For example, "98" matches
                        // the number 98765.
                        if (m.toLowerCase(locale).contains(charSequence.toString())
                                || bat.toLowerCase(locale).contains(charSequence.toString())
                                || num.toLowerCase(locale).contains(charSequence.toString())
                                || cls.toLowerCase(locale).contains(charSequence.toString())
                                || sch.toLowerCase(locale).contains(charSequence.toString())) {

                            filterList.add(h);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                }
                return results;
            }
        };
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            // A row view is inflated only when the list view has no recycled row to hand over.
            convertView = inflater.inflate(R.layout.custom_student_list_2, null);
            holder = new ViewHolder();
            // Captured once, right after inflation, while the image view still holds the layout's
            // own drawable. Rows without a photo later restore this drawable.
            holder.defaultImage = ((CircleImageView) convertView.findViewById(R.id.imageView)).getDrawable();
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Child views are looked up again on every call, for new and recycled rows alike, before
        // they are filled.
        holder.studentImageView = (CircleImageView) convertView.findViewById(R.id.imageView);
        holder.studentIdTV = (TextView) convertView.findViewById(R.id.studentIdTV);
        holder.studentNameTV = (TextView) convertView.findViewById(R.id.studentNameTV);
        holder.studentStatusTV = (TextView) convertView.findViewById(R.id.studentStatusTextView);
        holder.batchNameTV = (TextView) convertView.findViewById(R.id.batchNameTV);
        holder.classNameTV = (TextView) convertView.findViewById(R.id.classNameTV);
        holder.mobileNumberTV = (TextView) convertView.findViewById(R.id.mobileNumberTV);
        holder.dateTV = (TextView) convertView.findViewById(R.id.dateTV);

        // Any exception thrown while filling the row is caught and dropped, and the row is still
        // returned.
        try {
            StudentList2Model h = bookAppData.get(position);
            holder.studentIdTV.setText(h.getStudentID());
            holder.studentNameTV.setText(h.getStudentName());
            holder.studentStatusTV.setText(h.getStudentStatus());
            holder.batchNameTV.setText(h.getBatchName());
            holder.classNameTV.setText(h.getClassName());
            holder.mobileNumberTV.setText(h.getStudentNumber());
            holder.dateTV.setText(MyFunctions.formatDateApp(h.getDate(), activity));
            // Only the exact text "ACTIVE" gets green. Any other status, including "active" in
            // lowercase, is shown in red.
            if (h.getStudentStatus().equals("ACTIVE")) {
                holder.studentStatusTV.setTextColor(activity.getResources().getColor(R.color.main_green));
            } else {
                holder.studentStatusTV.setTextColor(activity.getResources().getColor(R.color.main_red));
            }

            // The photo path is built from the student id. For example, id 17 gives "17.jpg" in
            // "TCMS/Students Pics" under the external storage root.
            File imgFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics", h.getStudentID() + ".jpg");
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.toString());
            if (imgFile.exists()) {
                // The tint is cleared because a recycled row may still carry the tint that was set
                // for a student with no photo.
                holder.studentImageView.clearColorFilter();
                holder.studentImageView.setImageBitmap(myBitmap);

            } else {

                holder.studentImageView.setImageDrawable(holder.defaultImage);
                // SRC_IN paints the placeholder in the primary colour while keeping its shape.
                holder.studentImageView. setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            }
            // The path is stored on the view so the tap handler reads this row's photo rather than
            // a captured position. The file is checked again at tap time.
            holder.studentImageView.setTag(imgFile.getAbsolutePath().toString());
            holder.studentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(v.getTag().toString());
                    if (file.exists()) {
                        showImage(v.getTag().toString());
                    } else {
                        Toast.makeText(activity, "No Image Found", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception ee) {

        }

        return convertView;
    }


    /**
     * Decodes the file at filePath into a zoomable PhotoView inside an alert dialog. The dialog's
     * share button sends that same file to an app the user picks.
     */
    public void showImage(final String filePath) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_image_dialog, null);
        Button shareImageBT = (Button) dialogView.findViewById(R.id.shareImageBT);
        PhotoView imageView = (PhotoView) dialogView.findViewById(R.id.imageView);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        imageView.setImageBitmap(bitmap);

        shareImageBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getUriForFile throws unless the path lies under a root configured for this
                // provider authority. The resulting content URI is what the receiving app reads.
                Uri uri = FileProvider.getUriForFile(activity, "com.mivitra.tuitionclassmanagementsystem.provider", new File(filePath));
                // Create the intent.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Set the MIME type
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");

                // Add the URI
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Let the user pick the app to share with.
                activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        dialogBuilder.setView(dialogView);
        dialogBuilder.create().show();


    }

    /**
     * Row views plus defaultImage, which is the layout's placeholder drawable used for students
     * whose photo file is missing.
     */
    private class ViewHolder {

        public CircleImageView studentImageView;
        public Drawable defaultImage;
        public TextView studentIdTV, studentNameTV, studentStatusTV, batchNameTV, classNameTV, mobileNumberTV, dateTV;
    }


}
