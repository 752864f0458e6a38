/*
 * Shows the signed-in academy's profile on a read-only screen. Every field and the image URL come
 * from the app's private preference store, so nothing is fetched except the picture. Glide builds
 * the image path from the stored "user_code". Its cache signature is the stored
 * "glide_user_image_id", so a cached picture is reused until that value changes; a missing key
 * falls back to the literal key name. The small app icon shows while loading and on any load
 * error.
 */
package com.mivitra.StudentSection;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mivitra.tuitionclassmanagementsystem.R;

public class MyAcadmeyActivity extends AppCompatActivity {

    public TextView academyCode;
    public TextView academyName;
    public TextView userName;
    public TextView emailId;
    public TextView mobileNumber;
    public TextView address;

    public ImageView acadmeyImage;

    public SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_acadmey);

        sharedPreferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        // getSupportActionBar returns null when the theme supplies no action bar. The catch logs
        // it and the screen carries on without an up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        setTitle("My Academy");
        academyCode = (TextView) findViewById(R.id.academyCodeET);
        academyName = (TextView) findViewById(R.id.academyNameET);
        userName = (TextView)  findViewById(R.id.userNameET);
        emailId = (TextView) findViewById(R.id.emailIdET);
        mobileNumber = (TextView)  findViewById(R.id.mobileNumberET);
        address = (TextView) findViewById(R.id.addressET);
        acadmeyImage = (ImageView) findViewById(R.id.academyProfileImageView);

        // Each field reads one preference key, and a missing key shows an empty field rather than
        // failing. The email field reads the key "use_mail" as written. These lines must run after
        // the findViewById calls above, or the fields would still be null.
        academyCode.setText(sharedPreferences.getString("user_code", ""));
        academyName.setText(sharedPreferences.getString("user_academy_name", ""));
        userName.setText(sharedPreferences.getString("user_name", ""));
        emailId.setText(sharedPreferences.getString("use_mail", ""));
        mobileNumber.setText(sharedPreferences.getString("user_mobile", ""));
        address.setText(sharedPreferences.getString("user_academy_address", ""));

        // Load academy Image
        Glide.with(this)
                .load("https://school-api.example/API/ACADEMY_DATA/" + sharedPreferences.getString("user_code", "") + "/Academy/" + "academy.jpg")
                .apply(new RequestOptions()
                        .error(R.drawable.icon_small)
                        .placeholder(R.drawable.icon_small)
                        .fitCenter()
                        .signature(new ObjectKey(sharedPreferences.getString("glide_user_image_id", "glide_user_image_id"))))
                .into(acadmeyImage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Only the toolbar up arrow is handled here; it closes this screen and returns to the
            // previous one. All other items fall through to the default handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
