/*
 * Builds an ID card image for one staff member and opens a share chooser for it, all within the
 * constructor. For each row returned by showStaffDetails it inflates custom_staff_idcard, fills in
 * academy details from preferences and staff details from the cursor, loads the academy logo and
 * staff photo from external storage when present, draws a ZXing QR code of the staff id, and then
 * measures and renders the card view into bitmap. The last card drawn is written as StaffCard.jpg
 * under TCMS/Staff Pics and shared through a FileProvider URI on Android N and later, or a plain
 * file URI on older versions.
 */
package com.mivitra.staff_manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.pdf.BarcodeQRCode;

import java.io.File;
import java.io.FileOutputStream;

public class StaffIDCard {

    public SharedPreferences preferences;
    public String academyName = "";
    public String academyMobile = "";
    /**
     * Card rendered from the last cursor row; it stays null when the query returns no rows.
     */
    public Bitmap bitmap = null;
    /**
     * JPEG file the card is written to; it is deleted if writing fails.
     */
    public File imgFile;

    /**
     * Runs synchronously on the calling thread, covering database reads, image decoding, QR
     * drawing, file writing and starting the chooser; formID is passed directly to
     * showStaffDetails.
     */
    public StaffIDCard(final Context context, String formID) {

        preferences = context.getSharedPreferences("TuitionClassManagementSystem", context.MODE_PRIVATE);
        academyName = preferences.getString("user_academy_name", "");
        academyMobile = preferences.getString("user_mobile", "");

        StaffDetailsDbAdapter staffDetailsDbAdapter = new StaffDetailsDbAdapter(context);

        staffDetailsDbAdapter.open();
        Cursor cursor = staffDetailsDbAdapter.showStaffDetails(formID);

        while (cursor.moveToNext()) {

            // Columns are read by name, so their order in the query does not matter.
            String staffAdmNumber = cursor.getString(cursor.getColumnIndex("staff_id"));
            String staffName = cursor.getString(cursor.getColumnIndex("staff_name"));
            String staffStartDate = cursor.getString(cursor.getColumnIndex("staff_start_date"));
            String staffClass = cursor.getString(cursor.getColumnIndex("staff_specialisation"));
            String staffMobile = cursor.getString(cursor.getColumnIndex("staff_mobile"));
            String staffAddress = cursor.getString(cursor.getColumnIndex("staff_address"));
            String staffType = cursor.getString(cursor.getColumnIndex("staff_type"));


            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View linearLayout = mInflater.inflate(R.layout.custom_staff_idcard, null);

            final LinearLayout llll = (LinearLayout) linearLayout.findViewById(R.id.lll);

            TextView idTextView = (TextView) linearLayout.findViewById(R.id.idTextView);
            idTextView.setText(staffAdmNumber);

            ImageView academyImageView2 = (ImageView) linearLayout.findViewById(R.id.academyImageView2);
            ImageView academyImageView = (ImageView) linearLayout.findViewById(R.id.academyImageView);
            String extStorageDirectoryAcademy = Environment.getExternalStorageDirectory() + "/TCMS/Academy";
            File academyImageFile = new File(extStorageDirectoryAcademy, "academy.jpg");
            // The academy logo at TCMS/Academy/academy.jpg is shown in both logo views; when the
            // file is missing, the views keep whatever the layout gives them.
            if (academyImageFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(academyImageFile.toString());
                if (academyImageFile.exists()) {
                    academyImageView2.setImageBitmap(myBitmap);
                    academyImageView.setImageBitmap(myBitmap);
                }
            }

            TextView academyName1TextView = (TextView) linearLayout.findViewById(R.id.academyTextView);
            academyName1TextView.setText(academyName);

            TextView academyName2TextView = (TextView) linearLayout.findViewById(R.id.academy1TextView);
            academyName2TextView.setText(academyName);

            TextView mobileMainTextView = (TextView) linearLayout.findViewById(R.id.mobileMainTextView);
            mobileMainTextView.setText("Contact No. : " + academyMobile);

            TextView mobile1MainTextView = (TextView) linearLayout.findViewById(R.id.mobile1MainTextView);
            mobile1MainTextView.setText("Contact No. : " + academyMobile);

            ImageView studentImageView = (ImageView) linearLayout.findViewById(R.id.studentImageView);
            ImageView qrcodeImageView = (ImageView) linearLayout.findViewById(R.id.qrcodeImageView);
            String extStorageDirectory = Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics";
            // The photo file is named after staff_id; e.g. id "S12" looks for "S12.jpg".
            File imageFile = new File(extStorageDirectory, staffAdmNumber + ".jpg");
            if (imageFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.toString());
                if (imageFile.exists()) {
                    studentImageView.setImageBitmap(myBitmap);
                }
            }


            QRCodeWriter writer = new QRCodeWriter();
            try {
                // Encodes the id into a 512x512 matrix and paints each cell as a black or white
                // pixel of an RGB_565 bitmap; an encoding failure is printed and leaves the QR
                // view unset.
                BitMatrix bitMatrix = writer.encode(staffAdmNumber, BarcodeFormat.QR_CODE, 512, 512);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                qrcodeImageView.setImageBitmap(bmp);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            TextView statusTextView = (TextView) linearLayout.findViewById(R.id.nameTextView);
            String tempName = staffName;
            statusTextView.setText(tempName);

            TextView typeTextView = (TextView) linearLayout.findViewById(R.id.typeTextView);
            typeTextView.setText(staffType);

            TextView specsTextView = (TextView) linearLayout.findViewById(R.id.specsTextView);
            specsTextView.setText(staffClass);

            TextView addressTextView = (TextView) linearLayout.findViewById(R.id.addressTextView);
            addressTextView.setText(staffAddress);

            TextView mobileTextView = (TextView) linearLayout.findViewById(R.id.mobileTextView);
            mobileTextView.setText(staffMobile);

            TextView startDateTextView = (TextView) linearLayout.findViewById(R.id.startDateTextView);
            startDateTextView.setText("Joining Date : " + MyFunctions.formatDateApp(staffStartDate, context));

            BarcodeQRCode qrcode = new BarcodeQRCode(staffAdmNumber, 1000, 1000, null);
            try {
                qrcode.getImage();

            } catch (BadElementException e) {
                e.printStackTrace();
            }

            // Lay out the card off-screen and draw it into a bitmap
            llll.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the detached card take its natural size; layout must follow measure
            // before drawing, because otherwise the measured sizes stay zero and createBitmap
            // rejects a zero width.
            llll.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
            llll.layout(0, 0, llll.getMeasuredWidth(), llll.getMeasuredHeight());
            llll.buildDrawingCache(true);
            // Draws the view through a Canvas into a new ARGB_8888 bitmap rather than reading the
            // drawing cache.
            Bitmap ff1 = Bitmap.createBitmap(llll.getMeasuredWidth(), llll.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            llll.draw(new Canvas(ff1));
            bitmap = ff1;

        }
        cursor.close();
        staffDetailsDbAdapter.close();

        try {
            // mkdirs creates the folder if needed, and StaffCard.jpg is overwritten on every run
            // at JPEG quality 100.
            File file = new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics");
            file.mkdirs();
            imgFile = new File(file, "StaffCard.jpg");
            FileOutputStream out = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (imgFile != null) {
                imgFile.delete();
            }
            Toast.makeText(context, "Unable to save the card", Toast.LENGTH_LONG).show();
        }

        // Sharing happens only when the saved file exists; FileProvider resolves the URI through
        // the provider registered under this authority.
        if (imgFile.exists()) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            Uri apkURI = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkURI = FileProvider.getUriForFile(
                        context,
                        "com.mivitra.tuitionclassmanagementsystem.provider", imgFile);
            } else {
                apkURI = Uri.fromFile(imgFile);
            }

            if (imgFile.exists()) {

                intentShareFile.setType("image/*");

                intentShareFile.putExtra(Intent.EXTRA_STREAM, apkURI);
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Staff ID Card");
                intentShareFile.putExtra(Intent.EXTRA_TEXT, "Staff ID Card");

                context.startActivity(Intent.createChooser(intentShareFile, "Share File"));
            }
        }
    }

}
