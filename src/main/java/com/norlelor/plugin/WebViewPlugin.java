/*
 * Shows a full-screen WebView over the current Unity activity and drives it from Unity calls. Init
 * builds the view on the UI thread, hides it, turns on JavaScript and exposes a "Unity" bridge
 * object, then adds it to the activity. Every later call posts its work to the UI thread through
 * runOnUiThread, so it reaches mWebView only after the Init runnable has set it. After Destroy
 * sets mWebView to null, loading, margin and visibility calls have no view left to act on.
 */
package com.norlelor.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin {
    private WebView mWebView;
    private long mDownTime;
    private static FrameLayout layout = null;

    /**
     * Returns the default display's width in pixels, which sets the zoom ratio against the
     * 1280-pixel design width.
     */
    public int getWindowWidth(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    /**
     * The view and its settings are created inside the UI-thread runnable, so mWebView is still
     * null right after Init returns on another thread.
     */
    public void Init(final String gameObject) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mWebView = new HelpWebView(activity) {
                    @Override
                    protected void onSizeChanged(final int width, final int height, final int oldw, final int oldh) {
                        if (width != 0) {
                            // scale compares the new width with getWidth(), and ratio compares the
                            // window width with 1280. On a 1920-pixel window with scale 1, the
                            // ratio is 1.5 and the initial scale is 150 percent.
                            final Double scale = Double.valueOf(width) / Double.valueOf(getWidth());
                            int mDstWidth = 1280;

                            final Double ratio = Double.valueOf(getWindowWidth(activity)) / Double.valueOf(mDstWidth);
                            Log.d("GALA_TAG", "scale : " + scale + "ratio : " + ratio);
                            setInitialScale((Double.valueOf(100 * ratio / scale).intValue()));
                        }
                        super.onSizeChanged(width, height, oldw, oldh);
                    }
                };
                // The view starts hidden and shows only after SetVisibility(true).
                mWebView.setVisibility(View.GONE);
                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);

                mWebView.setWebChromeClient(new WebChromeClient());
                mWebView.setWebViewClient(new WebViewClient());

                mWebView.setScrollBarStyle(4);
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);

                // Transparent background
                mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));

                // Page scripts reach the WebViewPluginInterface built for this game object through
                // the global name "Unity".
                mWebView.addJavascriptInterface(new WebViewPluginInterface(gameObject), "Unity");

                WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setBuiltInZoomControls(false);
                settings.setDisplayZoomControls(false);
                settings.setLightTouchEnabled(true);
                // Overview mode with a wide viewport lets the page's own viewport width decide the
                // layout, and the initial scale above then fits that layout.
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);

                // Default zoom depends on the screen density
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int screenDensity = metrics.densityDpi;
                Log.d("density", "screenDensity : " + screenDensity);

                // High and extra-high densities zoom out, medium keeps the middle zoom and low
                // zooms in. Any other densityDpi, such as extra-extra-high, keeps the default
                // zoom.
                if (screenDensity == DisplayMetrics.DENSITY_HIGH || screenDensity == DisplayMetrics.DENSITY_XHIGH)
                    settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                else if (screenDensity == DisplayMetrics.DENSITY_MEDIUM)
                    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                else if (screenDensity == DisplayMetrics.DENSITY_LOW)
                    settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

                // MATCH_PARENT in both directions makes the view cover the whole content area
                // until SetMargins changes its layout.
                activity.addContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        });
        final View activityRootView = activity.getWindow().getDecorView().getRootView();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);

                Display display = activity.getWindowManager().getDefaultDisplay();
                int screenHeight = display.getHeight();

                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                final int oneThirdOfScreen = screenHeight / 3;
            }
        });
    }

    public void Destroy() {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    // The view is taken out of whatever parent addContentView gave it before the
                    // field is cleared.
                    ViewGroup vg = (ViewGroup) (mWebView.getParent());
                    vg.removeView(mWebView);
                    mWebView = null;
                }
            }
        });
    }

    public void LoadURL(final String url) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("DAGWEBVIEW", "Webview URL : " + url);
                mWebView.loadUrl(url);
            }
        });
    }

    public void EvaluateJS(final String js) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("DAGWEBVIEW", "Webview JS : " + js);
                // Loading a "javascript:" URL runs the script inside the page that is already
                // loaded instead of moving to a new page.
                mWebView.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * The layout params are built on the calling thread and only applied on the UI thread. With
     * both sizes at MATCH_PARENT, the margins inset the view from each edge of its parent.
     */
    public void SetMargins(int left, int top, int right, int bottom) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        Log.i("DAGWEBVIEW", "Webview Value : " + left + ", " + top + ", " + right + ", " + bottom);
        params.setMargins(left, top, right, bottom);
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mWebView.setLayoutParams(params);
            }
        });
    }

    public void SetVisibility(final boolean visibility) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (visibility) {
                    mWebView.setVisibility(View.VISIBLE);
                    // Focus is requested on show, so the page receives key and touch input while
                    // visible.
                    mWebView.requestFocus();
                } else {
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
    }
}
