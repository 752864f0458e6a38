/*
 * Builds and shares an academy card, all inside the constructor. It reads the academy name, code
 * and mobile number from shared preferences and fills an inflated layout that is never attached to
 * a window with the stored academy logo, the name, a contact line and a QR image that encodes the
 * code. It then renders that layout to a bitmap, writes it as a JPEG under external storage and
 * opens a share chooser with the image and a text summary. Afterwards the fields bmp and
 * staffCardFile hold the rendered card and its file.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.File;
import java.io.FileOutputStream;

public class AcademyQrCode{

    public String academyName = "";
    public String academyCode = "";
    public String contactNumber = "";
    public SharedPreferences preferences;
    public Bitmap bmp;
    public File staffCardFile;


    public AcademyQrCode(Context ctx) {
        // Each key defaults to an empty string, so missing values produce blank text on the card
        // rather than null.
        preferences = ctx.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        academyName = preferences.getString("user_academy_name", "");
        academyCode = preferences.getString("user_code", "");
        contactNumber = preferences.getString("user_mobile", "");
        //Layout for the academy QR card

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means the view never joins a window, so it has to be measured and laid out
        // by hand further down before it can be drawn.
        View convertView = inflater.inflate(R.layout.custom_academy_qr, null);
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.lll);
        ImageView academyImg = (ImageView) convertView.findViewById(R.id.academyImageView2);

        File directory = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        File imageFile = new File(directory, "academy.jpg");
        // The logo is optional: if the file is absent, the ImageView keeps whatever its layout
        // gives it.
        if (imageFile.exists()) {
            Bitmap academyBitmap = BitmapFactory.decodeFile(imageFile.toString());
            if (imageFile.exists()) {
                academyImg.setImageBitmap(academyBitmap);
            }
        }

        TextView academyText = convertView.findViewById(R.id.academyTextView);
        academyText.setText(academyName);
        TextView mobileNumberMain = convertView.findViewById(R.id.mobileMainTextView);
        mobileNumberMain.setText("Contact No. : " + contactNumber);

        ImageView qrImg = convertView.findViewById(R.id.qrcodeImageView);
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The writer scales the QR modules and the quiet zone to fill the requested size, so
            // the matrix comes back 512 by 512.
            BitMatrix bitMatrix = writer.encode(academyCode, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // This local bmp shadows the field and only feeds the QR ImageView; RGB_565 is enough
            // for pure black and white.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Set modules become black and the rest white, pixel by pixel: 512 × 512 =
                    // 262,144 setPixel calls.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qrImg.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        TextView codeTextView = convertView.findViewById(R.id.codeTextView);
        codeTextView.setText(academyCode);


        //Convert layout to bitmap for sharing
        linearLayout.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the card take its natural wrap size, and layout() then gives it
        // real bounds at the origin; without measure and layout the view has zero size and draws
        // nothing.
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
        linearLayout.buildDrawingCache(true);
        // ARGB_8888 keeps the full colour of the logo and the layout.
        Bitmap b = Bitmap.createBitmap(linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        linearLayout.draw(c);

        // From here the field bmp holds the rendered card, not the QR image.
        bmp = b;
        //Save image to file and allow to share
        //New Directory if not exists
        try {
            File dir2 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics");
            // mkdirs creates both folder levels as needed; if it fails, the FileOutputStream below
            // throws and lands in the catch.
            dir2.mkdirs();
            staffCardFile = new File(dir2, "StaffCard.jpg");
            FileOutputStream fos = new FileOutputStream(staffCardFile);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed so a broken JPEG is never offered for sharing.
            if (staffCardFile != null) {
                staffCardFile.delete();
            }
            Toast.makeText(ctx, "Unable to save the card", Toast.LENGTH_LONG).show();
        }

        //GO TO FILE SHARE from file

        if (staffCardFile.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri contentUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                contentUri = FileProvider.getUriForFile(ctx, "com.mivitra.tuitionclassmanagementsystem.provider", staffCardFile);
            } else {
                contentUri = Uri.fromFile(staffCardFile);
            }
            if (staffCardFile.exists()) {
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ACADEMY QR CODE");
                // Besides the image, the share text carries the academy name and code plus login
                // instructions for students.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Academy Name : " + academyName + "\nAcademy Code : " + academyCode + "\nDownload TCMS APP https://play.google.com/store/apps/details?id=com.mivitra.tuitionclassmanagementsystem \nLogin with academy code, student id and DOB in student section");
                Intent rec = Intent.createChooser(shareIntent, "Share File");
                ctx.startActivity(rec);
            }
        }


    }
}
