/*
 * Shows one staff member's stored details in a titleless dialog that can't be cancelled.
 * showDialog must run first: it stores the context, inflates the layout and binds every view
 * field, then calls loadData, which reads the staff row through StaffDetailsDbAdapter and writes
 * each column into those views. The mobile number is underlined, and tapping it opens the dialer
 * with that number. A photo named after the staff id is loaded from external storage when the file
 * exists, and the OK button is the only way to close the dialog.
 */
package com.mivitra.staff_manager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class StaffInfoDialog {
    /**
     * Set by showDialog; loadData and the dial click handler both rely on it having been set
     * there.
     */
    public Context context;
    public TextView staffIdTextView,staffNameTextView,guardianNameTextView,addressTextView,
                     mobileTextView,staffTypeTextView,startDateTextView,
                     specialisationTextView,qualificationTextView;
    public TableRow endDateTableRow;
    public Button okButton;
    public CircleImageView staffImageView;

    /**
     * Fills the already bound text views from the rows returned for staffId. Each row overwrites
     * the same views, so with several rows the last one is shown, and with none the views keep
     * their layout text. The cursor and the adapter are closed after the loop.
     */
    public void loadData(String staffId){
        StaffDetailsDbAdapter staffDetailsDbAdapter=new StaffDetailsDbAdapter(context);
        staffDetailsDbAdapter.open();
        Cursor cursor=staffDetailsDbAdapter.showStaffDetails(staffId);
        String formattedDate="";
        while (cursor.moveToNext()){
            staffIdTextView.setText(cursor.getString(cursor.getColumnIndex("staff_id")));
            staffNameTextView.setText(cursor.getString(cursor.getColumnIndex("staff_name")));
            guardianNameTextView.setText(cursor.getString(cursor.getColumnIndex("staff_guardian_name")));
            addressTextView.setText(cursor.getString(cursor.getColumnIndex("staff_address")));
            mobileTextView.setText(cursor.getString(cursor.getColumnIndex("staff_mobile")));
            staffTypeTextView.setText(cursor.getString(cursor.getColumnIndex("staff_type")));
            // Only the start date goes through MyFunctions.formatDateApp with the stored context;
            // the other columns are shown as stored.
            formattedDate=MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("staff_start_date")),context);
            startDateTextView.setText(formattedDate);
            specialisationTextView.setText(cursor.getString(cursor.getColumnIndex("staff_specialisation")));
            qualificationTextView.setText(cursor.getString(cursor.getColumnIndex("staff_qualification")));
        }
        cursor.close();
        staffDetailsDbAdapter.close();
    }

    public void showDialog(Context context, final String staffId){
        this.context = context;
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps don't close the dialog, which leaves okButton as the only
        // way to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_staff_info);
        staffIdTextView =dialog.findViewById(R.id.staffIdTV);
        staffNameTextView =dialog.findViewById(R.id.staffNameTV);
        guardianNameTextView =dialog.findViewById(R.id.guardianNameTV);
        addressTextView =dialog.findViewById(R.id.addressTV);
        mobileTextView =dialog.findViewById(R.id.mobileTV);
        staffTypeTextView=dialog.findViewById(R.id.staffTypeTV);
        startDateTextView =dialog.findViewById(R.id.startDateTV);
        specialisationTextView =dialog.findViewById(R.id.specialisationTV);
        qualificationTextView =dialog.findViewById(R.id.qualificationTV);
        endDateTableRow=dialog.findViewById(R.id.endDateTR);
        staffImageView=dialog.findViewById(R.id.staffImageView);

        //to make underline in text view
        mobileTextView.setPaintFlags(mobileTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //to make text view clickable with call intent
        mobileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Uri.encode escapes characters such as spaces or '+' in the shown number, so the
                // tel: URI stays well formed.
                intent.setData(Uri.parse("tel:"+Uri.encode(mobileTextView.getText().toString())));
                // NEW_TASK lets the dial activity start from whatever context was passed in,
                // including one that isn't an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        //fetching staff pic from sdcard and display it in imageview
        File picDir=new File(Environment.getExternalStorageDirectory()+"/TCMS/Staff Pics",staffId+".jpg");
        Bitmap imageBitmap= BitmapFactory.decodeFile(picDir.toString());
        // The bitmap is set only when the file exists; otherwise the layout's default image stays.
        if(picDir.exists()){staffImageView.setImageBitmap(imageBitmap);}

        // Runs after all the views are bound, because loadData writes into them directly.
        loadData(staffId);

        okButton =dialog.findViewById(R.id.okBT);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window=dialog.getWindow();
        // Width stretches to the screen and height follows the content; this is set before show.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

}
