/*
 * Plays the YouTube video of a homework or study-material item (extra "VIDEO_ID") in a WebView.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.os.Bundle;

public class YoutubePlayer extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL", "https://www.youtube.com/embed/" + getIntent().getStringExtra("VIDEO_ID"));
        super.onCreate(savedInstanceState);
    }
}
