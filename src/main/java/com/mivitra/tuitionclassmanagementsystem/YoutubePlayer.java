/*
 * Plays the video whose full YouTube address arrives in the extra VIDEO_ID, in the YouTube app or
 * the browser.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class YoutubePlayer extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("VIDEO_ID"))));
        finish();
    }
}
