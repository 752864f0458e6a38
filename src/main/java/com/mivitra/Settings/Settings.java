/*
 * The settings screen the student and teacher drawers open (item "Settings"). Written here only as
 * far as those callers need it; the full settings screen is issue 6's.
 */
package com.mivitra.Settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Settings extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Settings");
    }
}
