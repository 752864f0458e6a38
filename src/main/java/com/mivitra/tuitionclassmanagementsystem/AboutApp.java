/*
 * Shows the about screen: a fixed version label, a privacy-policy text whose links can be tapped,
 * an up button that closes the activity, and a drive text that starts a download through
 * DownloadController once storage write permission is held, and otherwise asks for it.
 * disclaimerAlert opens a separate disclaimer dialog that has no title and can't be cancelled.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import static android.Manifest.permission.REQUEST_INSTALL_PACKAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AboutApp extends AppCompatActivity {

    public SharedPreferences preferences;

    public void disclaimerAlert(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back presses and outside touches can't close the dialog, so the ACCEPT button is the
        // only way out; an AlertDialog button dismisses the dialog by itself, which is why its
        // listener can stay empty.
        builder.setCancelable(false);
        LayoutInflater i = getLayoutInflater();
        View dialogView = i.inflate(R.layout.dialog_disclaimer, null);
        builder.setView(dialogView);

        TextView text = dialogView.findViewById(R.id.textView49);
        // Without LinkMovementMethod the link spans in the disclaimer text would show but not
        // respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        Dialog dialog = builder.create();
        // The window feature has to be requested before show(), which adds the content; doing it
        // later throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        setTitle("About TCMS");
        try {
            // getSupportActionBar() returns null when the theme has no action bar; catching that
            // keeps the screen working, just without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");

        }
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

       TextView version = findViewById(R.id.textView20);
       version.setText("Version : 1.3.42");

        TextView privacyPolicyTV = findViewById(R.id.privacyPolicyTV);

        privacyPolicyTV.setMovementMethod(LinkMovementMethod.getInstance());

        TextView gdrive=findViewById(R.id.googleDriveTV);
        gdrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The download runs only when write permission is already granted.
                if (ContextCompat.checkSelfPermission(AboutApp.this,
                        WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    new DownloadController(AboutApp.this, getResources().getString(R.string.tcms_address)).enqueueDownload();
                } else {
                    // This branch only asks for permission and shows a toast; nothing here starts
                    // the download after the grant, so it begins on a later tap once the check
                    // passes.
                    ActivityCompat.requestPermissions(AboutApp.this, new String[]{WRITE_EXTERNAL_STORAGE,REQUEST_INSTALL_PACKAGES}, 103);
                    Toast.makeText(getApplicationContext(), "Write to Storage Permission Required", Toast.LENGTH_LONG).show();
                }
            }
            });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the up arrow enabled in onCreate; finishing returns to the previous
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    }
