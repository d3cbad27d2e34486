/*
 * Hosts Twitter's sign-in page and catches the redirect to the callback address. The token
 * exchange needs the network, so it runs in an AsyncTask, and the screen closes with its result
 * only when that task finishes.
 */
package net.syriren.galachaosdk.sns;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.constant.Constant;
import net.syriren.galachaosdk.util.Util;

/**
 * Shows Twitter's authorization page for the request token that TwitterInstance holds. When the
 * page goes to Constant.CALLBACK_URL, the access token is completed with its oauth_verifier and
 * the screen closes with RESULT_OK (RESULT_CANCELED when it is refused or fails).
 */
public class WebViewActivity extends Activity {
    WebViewClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_webview);
        WebView webView = (WebView) findViewById(R.id.webView);
        client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other address, Twitter's own pages included, loads normally in the view.
                if (!url.startsWith(Constant.CALLBACK_URL)) {
                    return false;
                }
                complete(Uri.parse(url).getQueryParameter("oauth_verifier"));
                // Returning true stops the view from trying to open the callback address itself.
                return true;
            }
        };
        webView.setWebViewClient(client);
        // Without a request token there is nothing to authorize, so the screen closes with no
        // result set, which the caller receives as RESULT_CANCELED.
        if (TwitterInstance.getRqToken() == null) {
            finish();
            return;
        }
        webView.loadUrl(TwitterInstance.getRqToken().getAuthenticationURL());
    }

    private void complete(final String verifier) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A callback address without an oauth_verifier parameter ends as a cancel without
                // contacting the server.
                if (verifier == null) return false;
                try {
                    new TwitterInstance(WebViewActivity.this).completeAuthorization(verifier);
                    return true;
                } catch (Exception e) {
                    Util.logD("Twitter authorization failed: " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                setResult(done ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }.execute();
    }
}
