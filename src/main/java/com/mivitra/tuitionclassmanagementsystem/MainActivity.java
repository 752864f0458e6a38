/*
 * The launcher. It opens the main menu of the session that is logged in (admin, teacher or
 * student, from the flags that the logins set and the logouts clear); with no session it offers
 * the admin, teacher and student logins.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.StudentSection.StudentLogin;
import com.mivitra.StudentSection.StudentMainMenu;
import com.mivitra.TeacherSection.TeacherLogin;
import com.mivitra.TeacherSection.TeacherMainMenu;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, MODE_PRIVATE);
        Class<?> menu = null;
        if (preferences.getBoolean(PreferencesConstants.SessionManager.ACCOUNT_SESSION, false)) {
            menu = MainMenu.class;
        } else if (preferences.getBoolean("teacher_account_teacher_account_session", false)) {
            menu = TeacherMainMenu.class;
        } else if (preferences.getBoolean("student_account_student_account_session", false)) {
            menu = StudentMainMenu.class;
        }
        if (menu != null) {
            startActivity(new Intent(this, menu));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
    }

    public void onAdminLogin(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void onTeacherLogin(View view) {
        startActivity(new Intent(this, TeacherLogin.class));
    }

    public void onStudentLogin(View view) {
        startActivity(new Intent(this, StudentLogin.class));
    }
}
