/*
 * Shows one web page in a WebView that is built in code and set as the whole content, with an up
 * arrow that finishes the activity. The bar title changes only for a non-blank title extra. The
 * status bar and action bar take MainActivity's theme colour only when one is set.
 */
package com.calterio.RedirectActivities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calterio.MainActivity;
import com.calterio.PublicClassCall.StatusBarCustom;

/**
 * In-app browser for one page: extra "intent_url" is loaded, "intent_title" (optional) is the bar
 * title. Links tapped inside the page stay in this view.
 */
public class ContentLoadWebView extends AppCompatActivity {

    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_TITLE = "intent_title";

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        String title = getIntent().getStringExtra(INTENT_TITLE);
        if (title != null && !title.trim().isEmpty()) {
            setTitle(title);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (MainActivity.theme_color != null) {
            new StatusBarCustom(this);
            // theme_color must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
            // text throws here.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(MainActivity.theme_color)));
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a WebViewClient the WebView hands tapped links to another app; the default
        // client makes the view load them itself.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(INTENT_URL));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
