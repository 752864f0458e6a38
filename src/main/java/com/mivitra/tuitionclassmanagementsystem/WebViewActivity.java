/*
 * Shows a web page or a file of the server (study material, homework links) in a WebView. The
 * address comes as extra "URL".
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    /** The address to show. */
    public String url() {
        return getIntent().getStringExtra("URL");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url());
    }
}
