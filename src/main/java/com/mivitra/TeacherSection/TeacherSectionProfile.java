/*
 * Shows the teacher's profile read-only. The values come from the "teacher_account_teacher_*" keys
 * that the main menu's login check stores in the "TuitionClassManagementSystem" preferences.
 * onCreate fills eight edit fields once, and a missing key shows as empty text. The up action
 * finishes the screen.
 */
package com.mivitra.TeacherSection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.tuitionclassmanagementsystem.R;

public class TeacherSectionProfile extends AppCompatActivity {

    public SharedPreferences preferences;
    public EditText idEditText, nameEditText, guardianNameEditText, mobileEditText, addressEditText, genderEditText, specificationEditText, qualificationEditText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_section_profile);
        // If there is no action bar, the NullPointerException is caught and logged, and the screen
        // still loads without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        setTitle("Profile Details");
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        idEditText = (EditText) findViewById(R.id.idEditText);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        guardianNameEditText = (EditText) findViewById(R.id.guardianNameEditText);
        genderEditText = (EditText) findViewById(R.id.genderEditText);
        mobileEditText = (EditText) findViewById(R.id.mobileEditText);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
        // The specialisation and qualification values go into the layout fields with IDs
        // classEditText and schoolEditText.
        specificationEditText = (EditText) findViewById(R.id.classEditText);
        qualificationEditText = (EditText) findViewById(R.id.schoolEditText);
        idEditText.setText(preferences.getString("teacher_account_teacher_id", ""));
        nameEditText.setText(preferences.getString("teacher_account_teacher_name", ""));
        guardianNameEditText.setText(preferences.getString("teacher_account_teacher_guardian_name", ""));
        genderEditText.setText(preferences.getString("teacher_account_teacher_gender", ""));
        mobileEditText.setText(preferences.getString("teacher_account_teacher_mobile", ""));
        addressEditText.setText(preferences.getString("teacher_account_teacher_address", ""));
        specificationEditText.setText(preferences.getString("teacher_account_teacher_specification", ""));
        qualificationEditText.setText(preferences.getString("teacher_account_teacher_qualification", ""));
    }

    /**
     * getMenuInflater is called but inflates nothing, so the result is whatever the superclass
     * returns.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Items with any other ID go to the superclass. The matching ID finishes the activity and
        // reports the item as handled.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
