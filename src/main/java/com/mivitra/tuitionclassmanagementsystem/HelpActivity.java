/*
 * Composes a support message from the saved account preferences and opens it as a prefilled
 * WhatsApp chat through an ACTION_VIEW intent aimed at one app package. onCreate loads the shared
 * preferences and wires the WhatsApp label and icon to the same handler. It also renders an HTML
 * email link that can be tapped and opens a video playlist. The preferences must be loaded in
 * onCreate before either click can build a message.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

public class HelpActivity extends AppCompatActivity {

    public TextView wAppTextView, emailTextView;
    public ImageView wAppImageView;
    public SharedPreferences prefs;

    /**
     * Each line comes from preferences, with "" when a key is missing. The name and mail lines are
     * wrapped in asterisks, which WhatsApp shows as bold. The text is URL-encoded into a send
     * link. If no activity in the chosen package accepts the link, or anything throws, the user
     * gets the same toast.
     */
    public void WhatsAppMessage() {

        String message = "*"+prefs.getString("user_academy_name", "")+"*\n";
        message +="*"+prefs.getString("use_mail", "")+"*\n";

        message +="Mobile : "+prefs.getString("user_mobile", "")+"\n";
        message +="Plan : "+prefs.getString("user_plan_name", "")+"\n";
        message += "Hello Developer\n";
        try {
            PackageManager packageManager = this.getPackageManager();
            Intent wAppIntent = new Intent(Intent.ACTION_VIEW);

            // URLEncoder.encode turns spaces into '+' and each newline into %0A, so the multi-line
            // message survives as one query parameter.
            String urlString = "https://api.whatsapp.com/send?phone=" + "+910000000000" + "&text=" + URLEncoder.encode(message, "UTF-8");

            // The package comes from the "whatsapp" preference, falling back to com.whatsapp, so
            // only that app can resolve the intent.
            wAppIntent.setPackage(prefs.getString("whatsapp", "com.whatsapp"));
            wAppIntent.setData(Uri.parse(urlString));

            if (wAppIntent.resolveActivity(packageManager) != null) {
                startActivity(wAppIntent);
            } else {
                Toast.makeText(getApplicationContext(), "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help);
        this.setTitle("Help");

        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // skipped and only logged.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        wAppImageView = (ImageView) findViewById(R.id.whatsappImageView);
        wAppTextView = (TextView) findViewById(R.id.whatsAppTV);
        // The underline markup makes the plain label look like a link, since its click is handled
        // in code.
        wAppTextView.setText(Html.fromHtml("<u>WhatsApp Us" + "</u>"));

        wAppTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhatsAppMessage();
            }
        });
        wAppImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhatsAppMessage();
            }
        });
        emailTextView = (TextView) findViewById(R.id.emailIDTV);
        emailTextView.setText(Html.fromHtml(getString(R.string.email_developer)));
        // Without LinkMovementMethod, anchors from the HTML string resource would be drawn but not
        // react to taps.
        emailTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow just closes this screen and returns to whatever launched it.
            case android.R.id.home:{
                finish();
                return true;
            }

            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Opens the playlist URL with whatever app handles https links. The View parameter is unused,
     * and the signature matches a layout click handler.
     */
    public void youtubeVideo(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/playlist?list=PLcykSw4-Ha1xKb8da1VXaJp_bYvql59o2"));
        startActivity(intent);
    }
}
