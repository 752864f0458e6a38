/*
 * Shows a help screen with two ways to fetch the file at the tcms_address string resource, plus a
 * link that opens a pre-filled chat message to the support team. Storage and install-package
 * permissions are requested on creation with request code 103. The queued-download button checks
 * the storage grant again on every tap instead of relying on that request. The contact link builds
 * its text from the profile values that SignupActivity saves under the same preferences file and
 * keys.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.URLEncoder;

public class SMSHelp extends AppCompatActivity {
    /**
     * Opened in onCreate on the shared TuitionClassManagementSystem file; only the contact link
     * reads account fields from it.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_help);
        setTitle("Message Options");

        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // the screen working without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // No callback for request code 103 is handled here, so the download button checks the
        // storage grant itself.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES}, 103);
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        Button downloadTCMSBT = (Button) findViewById(R.id.downloadTCMSBT);
        downloadTCMSBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download is queued only when write access is granted; otherwise a toast asks
                // for the permission and nothing is fetched.
                if (ContextCompat.checkSelfPermission(SMSHelp.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    new DownloadController(SMSHelp.this, getResources().getString(R.string.tcms_address)).enqueueDownload();
                } else {
                    Toast.makeText(getApplicationContext(), "Write to Storage Permission Required", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button directDownloadTCMS = (Button) findViewById(R.id.directDownloadTCMS);
        directDownloadTCMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path hands the address to whatever app handles it, with no permission
                // check.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.tcms_address)));
                startActivity(intent);
            }
        });

        TextView clickTV=(TextView)findViewById(R.id.clickTV);
        // Html.fromHtml is used only to underline the text so it reads as a link.
        clickTV.setText(Html.fromHtml("<u>If you face any trouble please contact to team. Click Here</u>"));
        clickTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keys match what SignupActivity's onPostExecute writes, including the spelling
                // use_mail; missing values fall back to empty strings.
                String body = "*" + preferences.getString("user_academy_name", "") + "*\n";
                body += "*" + preferences.getString("use_mail", "") + "*\n";
                body += "Mobile : " + preferences.getString("user_mobile", "") + "\n";
                body += "Hello Developer\n";

                try {
                    PackageManager pm = getPackageManager();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);

                    // The body is URL-encoded as UTF-8 so newlines and spaces survive in the query
                    // string; the checked encoding exception lands in the catch below.
                    String url = "https://api.whatsapp.com/send?phone=+15555550100&text=" + URLEncoder.encode(body, "UTF-8");
                    // The target package comes from the whatsapp preference and falls back to
                    // com.whatsapp when it is unset.
                    sendIntent.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                    sendIntent.setData(Uri.parse(url));

                    // resolveActivity returns null when no activity in that package handles the
                    // link, so the tap then shows a toast instead of throwing.
                    if (sendIntent.resolveActivity(pm) != null) {
                        startActivity(sendIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), "WhatsApp not installed or check TCMS app settings", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and only closes this
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
