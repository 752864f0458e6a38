/*
 * Shows the reset-password screen. onCreate only inflates the layout and does not assign the
 * fields declared here.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class ResetPasswordActivity extends AppCompatActivity {

    public EditText inputEmail;
    public Button btnReset, btnBack;
    public ProgressBar progressBar;
    public FirebaseAuth auth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView so that the activity's window and restored
        // state are set up first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }
}
