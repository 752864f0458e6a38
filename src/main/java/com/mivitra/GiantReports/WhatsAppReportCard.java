/*
 * Builds an image report card for one student over a date range and hands it to a messaging app
 * through a share intent. GenerateReporCard first calls StudentInfo, which loads the student's
 * details into the public fields that the layout then reads. It fills an inflated layout with
 * academy details from shared preferences and with images from external storage. It then adds
 * totals from the exam, attendance and performance database adapters, renders the layout to a
 * bitmap and saves it as a PNG. Finally it sends that file to the app package named in
 * preferences.
 */
package com.mivitra.GiantReports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.FileOutputStream;

public class WhatsAppReportCard {

    public Context ctx;
    public SharedPreferences Sp;
    /**
     * Filled only by StudentInfo. If no row matches, they keep their previous values, which are
     * null on a first call.
     */
    public String studentName, rollNumber, address, guardianName, dateOfBirth, subject, school, batchName, mobileNumber;

    public WhatsAppReportCard(Context context) {
        ctx = context;

        // The same preferences file that StudentExamResults opens. Here it supplies the academy
        // name, the contact details and the target app package.
        Sp = ctx.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    public void GenerateReporCard(String STUDENT_ID, String dateFrom, String dateTo) {
        TextView performanceRatingTV;


        // Must run before the setText calls below, because they read the fields this call fills.
        StudentInfo(STUDENT_ID);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view is never attached to a window; it is measured and
        // laid out by hand further down.
        View view_layout = inflater.inflate(R.layout.custom_report_card, null);

        LinearLayout rl = view_layout.findViewById(R.id.lll);
        ImageView HeaderImage = view_layout.findViewById(R.id.academyLogoImageView);
        ImageView TCMSImage = view_layout.findViewById(R.id.tcmsImage);
        ImageView StudentImage = view_layout.findViewById(R.id.studentImageView);

        TCMSImage.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_small));

        //Get academy Image
        File from = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy", "academy.jpg");
        // When an image file is missing, the ImageView keeps whatever the layout gives it.
        if (from.exists()) {
            Bitmap pic = BitmapFactory.decodeFile(from.toString());
            if (from.exists())
                HeaderImage.setImageBitmap(pic);
        }
        //Get Student Image
        File from2 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics", STUDENT_ID + ".jpg");
        if (from2.exists()) {
            Bitmap pic2 = BitmapFactory.decodeFile(from2.toString());
            if (from2.exists())
                StudentImage.setImageBitmap(pic2);
        }

            //Set Data
            TextView text = view_layout.findViewById(R.id.academyNameTV);
            // Missing preference keys fall back to empty text, so the labels still show with no
            // value after them.
            text.setText(Sp.getString("user_academy_name", ""));
            text = view_layout.findViewById(R.id.mobileNumberTV);
            text.setText("Contact No. : " + Sp.getString("user_mobile", ""));
            text = view_layout.findViewById(R.id.emailAddressTV);
            text.setText("Email : " + Sp.getString("use_mail", ""));
            text = view_layout.findViewById(R.id.batchNameTV);
            text.setText(batchName);
            text = view_layout.findViewById(R.id.sessionNameTV);
            text.setText("Session : (" + MyFunctions.formatDateApp(dateFrom, ctx) + " - " + MyFunctions.formatDateApp(dateTo, ctx) + ")");
            text = view_layout.findViewById(R.id.studentNameTV);
            text.setText(studentName);
            text = view_layout.findViewById(R.id.studentIDTV);
            text.setText(STUDENT_ID);
            text = view_layout.findViewById(R.id.studentRollNoTV);
            text.setText(rollNumber);
            text = view_layout.findViewById(R.id.parentNameTV);
            text.setText(guardianName);
            text = view_layout.findViewById(R.id.addressTV);
            text.setText(address);
            text = view_layout.findViewById(R.id.dobTV);
            text.setText(dateOfBirth);
            text = view_layout.findViewById(R.id.schoolTV);
            text.setText(school);
            text = view_layout.findViewById(R.id.subjectTV);
            text.setText(subject);
            text = view_layout.findViewById(R.id.mobileTV);
            text.setText(mobileNumber);

            /**
             *  EXAM PERFORMANCE
             */

            TextView topicNameTV = view_layout.findViewById(R.id.topicNameTV);
            TextView marksTV = view_layout.findViewById(R.id.marksTV);
            TextView maxMarksTV = view_layout.findViewById(R.id.maxMarksTV);
            TextView dateTV = view_layout.findViewById(R.id.dateTV);
            TextView percentageTV = view_layout.findViewById(R.id.percentageTV);
            TextView totalMarksTV = view_layout.findViewById(R.id.totalMarksTV);
            TextView totalPercentageTV = view_layout.findViewById(R.id.totalPercentageTV);

            ExamRegisterDbAdapter db = new ExamRegisterDbAdapter(ctx);
            db.open();
            // Running sums across all exam rows, used for the total line and the overall
            // percentage after the loop.
            double total_marks = 0, total_max_marks = 0;
            Cursor c = db.fetchExamsDetails(STUDENT_ID, dateFrom, dateTo);
            while (c.moveToNext()) {
                // Each row appends one line to every column TextView, so the columns stay aligned
                // row by row.
                topicNameTV.append(c.getString(c.getColumnIndex("exam_topic")) + "\n");

                double marks = 0, maxMarks = 0;

                // Marks that are null or not numeric count as 0 in the totals, while the raw text
                // is still shown in the column at 136.
                try {
                    marks = Double.parseDouble(c.getString(c.getColumnIndex("exam_marks")));
                } catch (Exception e) {
                }
                try {
                    maxMarks = Double.parseDouble(c.getString(c.getColumnIndex("exam_max_marks")));
                } catch (Exception e) {
                }
                total_max_marks += maxMarks;
                total_marks += marks;

                marksTV.append(c.getString(c.getColumnIndex("exam_marks")) + "\n");
                maxMarksTV.append(c.getString(c.getColumnIndex("exam_max_marks")) + "\n");
                dateTV.append(MyFunctions.formatDateApp(c.getString(c.getColumnIndex("exam_date")), ctx) + "\n");

                // The percentage is cut to an int, so 17 of 20 gives 85 and 2 of 3 gives 66. A
                // maximum of 0 or less gives 0 instead of dividing by zero.
                int per = maxMarks > 0 ? (int) ((marks * 100) / maxMarks) : 0;

                percentageTV.append(per + "\n");
            }
            c.close();
            db.close();

            // Both totals print as doubles, for example "45.0 / 60.0".
            totalMarksTV.setText(total_marks + " / " + total_max_marks);

            // Worked from the summed marks rather than by averaging each row's percentage, so 45
            // of 60 gives 75 whatever the size of each exam.
            int total_per = total_max_marks > 0 ? (int) ((total_marks * 100) / total_max_marks) : 0;

            totalPercentageTV.setText(total_per + "%");

            TextView attendanceNumberTV = view_layout.findViewById(R.id.attendanceNumberTV);
            AttendanceRegisterDbAdapter adb = new AttendanceRegisterDbAdapter(ctx);
            adb.open();
            Cursor Ac = adb.showAttendanceDetailsDate(STUDENT_ID, dateFrom, dateTo);
            int present = 0, absent = 0, leave = 0, total = 0, percentage = 0;
            String status;
            while (Ac.moveToNext()) {
                status = Ac.getString(Ac.getColumnIndex("status"));
                // The match is exact and case-sensitive. Any other status is skipped and does not
                // count toward the total used for the percentage.
                if (status.equals("Present"))
                    present++;
                else if (status.equals("Absent"))
                    absent++;
                else if (status.equals("Leave"))
                    leave++;
            }

            total = present + absent + leave;
            // Integer division drops the fraction, so 7 present out of 9 gives 77.
            if (total > 0)
                percentage = (present * 100) / total;
            else
                percentage = 0;

            // Five lines in a fixed order: present, absent, leave, total, percentage. Anyone
            // reading this TextView relies on that order.
            attendanceNumberTV.append(present + "\n");
            attendanceNumberTV.append(absent + "\n");
            attendanceNumberTV.append(leave + "\n");
            attendanceNumberTV.append(total + "\n");
            attendanceNumberTV.append(percentage + "\n");
            Ac.close();
            adb.close();

            performanceRatingTV = view_layout.findViewById(R.id.performanceRatingTV);
            PerformanceRegisterDbAdapter pdb = new PerformanceRegisterDbAdapter(ctx);
            pdb.open();
            double total_poor = 0, total_excellent = 0, total_good = 0, total_average = 0, total_very_good = 0, g_total = 0;
            Cursor pc = pdb.showPerformanceDetailsDate(STUDENT_ID, dateFrom, dateTo);
            // Each row's rating columns are parsed and summed. A null or non-numeric value throws
            // NumberFormatException out of the method before any image is made.
            while (pc.moveToNext()) {
                g_total += Double.parseDouble(pc.getString(pc.getColumnIndex("total_rating")));
                total_excellent += Double.parseDouble(pc.getString(pc.getColumnIndex("behaviour")));
                total_very_good += Double.parseDouble(pc.getString(pc.getColumnIndex("intelligence")));
                total_good += Double.parseDouble(pc.getString(pc.getColumnIndex("punctuality")));
                total_average += Double.parseDouble(pc.getString(pc.getColumnIndex("task_completion")));
                // Adds a fixed 20 for every row, so three rows give 60.0.
                total_poor += 20;
            }
            pc.close();
            pdb.close();

            // Lines come out in this order: behaviour sum, punctuality sum, intelligence sum,
            // task_completion sum, total_rating sum, then 20 times the row count.
            performanceRatingTV.append(total_excellent + "\n");
            performanceRatingTV.append(total_good + "\n");
            performanceRatingTV.append(total_very_good + "\n");
            performanceRatingTV.append(total_average + "\n");
            performanceRatingTV.append(g_total + "\n");
            performanceRatingTV.append(total_poor + "\n");

            text = view_layout.findViewById(R.id.generateDateTV);
            text.setText("Date : " + MyFunctions.formatDateApp(MyFunctions.getDate().toString(), ctx));

            rl.setDrawingCacheEnabled(true);
            // The view was never attached, so an UNSPECIFIED measure lets it take its natural
            // size. Without this measure and the layout call after it, the view has no size and
            // the drawing cache holds nothing to copy.
            rl.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rl.layout(0, 0, rl.getMeasuredWidth(), rl.getMeasuredHeight());
            rl.buildDrawingCache(true);
            rl.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            Bitmap report_image = null;
            // The cache is copied before it is disabled on the next line, because disabling it
            // releases the cached bitmap.
            report_image = Bitmap.createBitmap(rl.getDrawingCache());
            rl.setDrawingCacheEnabled(false);

            // Create a file to save the image
            new File(Environment.getExternalStorageDirectory() + "/TCMS").mkdir();
            new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports").mkdir();
            // The file name is fixed, so each call overwrites the previous report.
            File reportFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports", "report_image.png");

            FileOutputStream outFile = null;

            try {
                outFile = new FileOutputStream(reportFile);
                // PNG is lossless, so Bitmap.compress ignores the quality value 70.
                report_image.compress(Bitmap.CompressFormat.PNG, 70, outFile);
                outFile.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ctx, "Unable to create report image", Toast.LENGTH_LONG).show();
                // Returning here stops the share step; the finally block still runs and closes the
                // stream.
                return;
            } finally {
                if (outFile != null) {
                    try {
                        outFile.close();
                    } catch (Exception e) {
                    }
                }
            }

            Uri myUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                myUri = FileProvider.getUriForFile(ctx, "com.mivitra.tuitionclassmanagementsystem.provider", reportFile);
            } else
                myUri = Uri.fromFile(reportFile);

            try {
                // Only plus signs and spaces are removed, so "+91 98765 43210" becomes
                // "919876543210" while dashes stay. A null mobileNumber throws here and ends in
                // the toast below.
                String ph = mobileNumber.replace("+", "");
                ph = ph.replace(" ", "");

                // Created with ACTION_MAIN, but setAction at 258 replaces that, so the intent is
                // sent as ACTION_SEND.
                Intent waIntent = new Intent(Intent.ACTION_MAIN);
                waIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                waIntent.putExtra("jid", ph + "@s.whatsapp.net"); //phone number without "+" prefix
                waIntent.putExtra(Intent.EXTRA_TEXT, Sp.getString("user_academy_name", ""));
                waIntent.setAction(Intent.ACTION_SEND);
                // Needed because ctx may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                waIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The target package comes from preferences and defaults to "com.whatsapp". If it
                // is not installed, startActivity throws and the catch shows a toast.
                waIntent.setPackage(Sp.getString("whatsapp", "com.whatsapp"));
                waIntent.setType("image/png");
                ctx.startActivity(waIntent);

            } catch (Exception e) {
                Toast.makeText(ctx, "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Copies one student's record into the fields. If the cursor returns several rows, the
         * last one wins; with none, the fields are left unchanged.
         */
        public void StudentInfo(String student_id)
        {
            StudentDetailsDbAdapter db = new StudentDetailsDbAdapter(ctx);
            db.open();
            Cursor c = db.showStudentDetails(student_id);
            while (c.moveToNext())
            {
                studentName = c.getString(c.getColumnIndex("student_name"));
                rollNumber = c.getString(c.getColumnIndex("student_roll_number"));
                guardianName = c.getString(c.getColumnIndex("student_guardian_name"));
                // Only the date of birth is reformatted for display; all other columns are stored
                // as they come from the database.
                dateOfBirth = MyFunctions.formatDateApp(c.getString(c.getColumnIndex("student_dob")), ctx);
                batchName = c.getString(c.getColumnIndex("student_batch_name"));
                mobileNumber = c.getString(c.getColumnIndex("student_mobile"));
                school = c.getString(c.getColumnIndex("student_school_college"));
                subject = c.getString(c.getColumnIndex("student_class_subject"));
                address = c.getString(c.getColumnIndex("student_address"));
            }
            c.close();
            db.close();
        }

    }
