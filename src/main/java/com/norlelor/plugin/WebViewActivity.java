/*
 * Full-screen page for the modal web view, whose title and address both come from the extras of
 * the starting intent.
 */
package com.norlelor.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selterix.dag.en.R;

/**
 * Shows the page at the URLparam extra under the title in Titleparam (ModalWebViewPlugin).
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_webview);
        setTitle(getIntent().getStringExtra("Titleparam"));
        WebView webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, links followed on the page load inside this view instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("URLparam"));
    }
}
