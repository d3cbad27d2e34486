/*
 * Bridge object registered on the overlay web view; each call from page script becomes one
 * UnitySendMessage to the stored object.
 */
package com.norlelor.plugin;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

/**
 * The page's "Unity" JavaScript bridge: Unity.call(message) hands the message to the game object
 * given to WebViewPlugin.Init.
 */
public class WebViewPluginInterface {
    private final String gameObject;

    public WebViewPluginInterface(final String gameObject) {
        this.gameObject = gameObject;
    }

    /**
     * This annotation is what exposes the method to page script.
     */
    @JavascriptInterface
    public void call(final String message) {
        UnityPlayer.UnitySendMessage(gameObject, "CallFromJS", message);
    }
}
