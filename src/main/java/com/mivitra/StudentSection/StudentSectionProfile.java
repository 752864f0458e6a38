/*
 * Shows the logged-in student's profile: the photo plus one text field per stored student value.
 * Every value comes from the "TuitionClassManagementSystem" preferences that
 * StudentMainMenu.loginCheck fills under the student_account_ keys. Nothing is fetched here except
 * the photo. The toolbar's up arrow closes the screen.
 */
package com.mivitra.StudentSection;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;

public class StudentSectionProfile extends AppCompatActivity {

    public SharedPreferences preferences;

    /**
     * One field per stored student value; all are filled once in onCreate and not read back or
     * saved anywhere in this class.
     */
    public EditText idInput, nameInput, guardianNameInput, rollNumberInput, genderInput, mobileInput, mobile2Input, dobInput, addressInput, batchNameInput, feesTypeInput, feesInput, startDateInput, endDateInput;
    public EditText classSubjectInput, schoolCollegeInput, field1Input, field2Input, field3Input;

    public ImageView profileImage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_section_profile);

        //    Replacement For Android Toolbar
        try {
            // getSupportActionBar() returns null when the theme provides no action bar. The
            // NullPointerException is caught and logged, and the screen then simply has no up
            // arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        // Custom toolbar end ...
        setTitle("Profile Details");

        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        idInput = (EditText) findViewById(R.id.idEditText);
        nameInput = (EditText) findViewById(R.id.nameEditText);
        rollNumberInput = (EditText) findViewById(R.id.rollNumberEditText);
        guardianNameInput = (EditText) findViewById(R.id.guardianNameEditText);
        genderInput = (EditText) findViewById(R.id.genderEditText);
        mobileInput = (EditText) findViewById(R.id.mobileEditText);
        mobile2Input = (EditText) findViewById(R.id.mobile2EditText);
        addressInput = (EditText) findViewById(R.id.addressEditText);
        batchNameInput = (EditText) findViewById(R.id.batchNameEditText);
        feesTypeInput = (EditText) findViewById(R.id.feesTypeEditText);
        feesInput = (EditText) findViewById(R.id.feesEditText);
        startDateInput = (EditText) findViewById(R.id.startDateEditText);
        endDateInput = (EditText) findViewById(R.id.endDateEditText);
        dobInput = (EditText) findViewById(R.id.DOBEditText);
        classSubjectInput = (EditText) findViewById(R.id.classEditText);
        schoolCollegeInput = (EditText) findViewById(R.id.schoolEditText);
        field1Input = (EditText) findViewById(R.id.field1EditText);
        field2Input = (EditText) findViewById(R.id.field2EditText);
        field3Input = (EditText) findViewById(R.id.field3EditText);

        profileImage = (ImageView) findViewById(R.id.studentProfileImageView);

        // The photo URL combines the stored academy user_code and student id. The cache signature
        // is the glide_student_image_id value saved by the last login refresh, or a fixed fallback
        // key when none is stored. The photo is refetched only when that value changes.
        Glide.with(StudentSectionProfile.this)
                .load("https://tuition-api.example/API/ACADEMY_DATA/" + preferences.getString("user_code", "") + "/Students Pics/" + preferences.getString("student_account_student_id", "") + ".jpg")
                .apply(new RequestOptions()
                        .error(R.drawable.icon_small)
                        .placeholder(R.drawable.icon_small)
                        .fitCenter()
                        .signature(new ObjectKey(preferences.getString("glide_student_image_id", "glide_student_image_id")))
                ).into(profileImage);

        // A missing key shows as an empty field because every lookup defaults to "".
        idInput.setText(preferences.getString("student_account_student_id", ""));
        nameInput.setText(preferences.getString("student_account_student_name", ""));
        rollNumberInput.setText(preferences.getString("student_account_student_roll_number", ""));
        guardianNameInput.setText(preferences.getString("student_account_student_guardian_name", ""));
        genderInput.setText(preferences.getString("student_account_student_gender", ""));
        mobileInput.setText(preferences.getString("student_account_student_mobile", ""));
        mobile2Input.setText(preferences.getString("student_account_student_mobile_2", ""));
        addressInput.setText(preferences.getString("student_account_student_address", ""));
        batchNameInput.setText(preferences.getString("student_account_student_batch_name", ""));
        feesTypeInput.setText(preferences.getString("student_account_student_fees_type", ""));
        feesInput.setText(preferences.getString("student_account_student_fees", ""));

        // The three date values are passed through MyFunctions.formatDateApp before display; the
        // other fields are shown exactly as stored.
        startDateInput.setText(MyFunctions.formatDateApp(preferences.getString("student_account_student_start_date", ""), getApplicationContext()));
        endDateInput.setText(MyFunctions.formatDateApp(preferences.getString("student_account_student_end_date", ""), getApplicationContext()));
        dobInput.setText(MyFunctions.formatDateApp(preferences.getString("student_account_student_dob", ""), getApplicationContext()));

        classSubjectInput.setText(preferences.getString("student_account_student_class_subject", ""));
        schoolCollegeInput.setText(preferences.getString("student_account_student_school_college", ""));
        field1Input.setText(preferences.getString("student_account_student_field1", ""));
        field2Input.setText( preferences.getString("student_account_student_field2", ""));
        field3Input.setText(preferences.getString("student_account_student_field3", ""));
    }

    // FOR ANDROID BACK BUTTON IN TOOLBAR ---------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No menu resource is inflated, so the toolbar only carries the up arrow.
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            // The up arrow arrives as android.R.id.home and finishes this screen, returning to
            // whichever screen opened it.
            case android.R.id.home:
                finish();
                break;

            // Any other item goes to the default handling, and only the home case reaches the
            // return true below.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
