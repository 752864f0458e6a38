/*
 * Plays a YouTube video of a material or homework item in a WebView; extra "VIDEO_ID" holds the
 * video's whole YouTube address.
 */
package com.mivitra.tuitionclassmanagementsystem;

public class YoutubePlayer extends WebViewActivity {

    @Override
    public String url() {
        return getIntent().getStringExtra("VIDEO_ID");
    }
}
