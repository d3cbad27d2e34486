/*
 * Adds nothing to WebView; its separate type lets the overlay be found among the content views by
 * class.
 */
package com.norlelor.plugin;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that WebViewPlugin lays over the game.
 */
public class HelpWebView extends WebView {

    public HelpWebView(Context context) {
        super(context);
    }
}
