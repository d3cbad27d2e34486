/*
 * Tests of the share screen that the Unity plug-in opens. Each test asserts that the game started
 * CHAOShareActivity, builds it from that intent and taps its buttons. Twitter is authorized
 * through the BackendStandIn's Twitter endpoints and checked through server.tweets; Facebook posts
 * are checked through the requests recorded in Facebook.requests. Each post is taken as finished
 * when the latest toast title equals the OK string.
 */
package com.selterix.dag.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.Facebook;

import net.syriren.galachaosdk.sns.DataRepository;
import net.syriren.galachaosdk.sns.WebViewActivity;
import net.syriren.galachaosdk.ui.CHAOShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sharing to Twitter through twitter4j and to Facebook, against their stand-ins. */
public class ShareTest extends SdkTestBase {

    private CHAOShareActivity openedShare() {
        // Takes, and so consumes, the next intent started from the game and builds the share
        // screen from it, so its extras reach the activity.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CHAOShareActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CHAOShareActivity.class, started).setup().get();
    }

    private void waitForHud(String text) throws Exception {
        // Polls the toast title through LoginFormTest.latestToastTitle() until it equals text.
        waitUntil(() -> text.equals(LoginFormTest.latestToastTitle()));
    }

    /** Taps Twitter with no stored token, accepts the prompt and allows the app on the authorization page. */
    private void authorizeTwitter(CHAOShareActivity share) throws Exception {
        share.findViewById(R.id.ib_tw).performClick();
        // With no stored token the first tap shows a prompt; OK goes on to authorization.
        clickDialogButton(share.getString(R.string.ok));
        // The authorization page is started only after work that idling the looper alone does not
        // finish, so the test polls for it.
        waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent authorize = shadowOf(share).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, authorize).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        // The WebView only records the URL, so the page is fetched here; the server's page holds
        // one link carrying the request token and verifier.
        String html = new String(new URL(shadowOf(webView).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        Matcher allow = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(allow.find());
        // Hands that link to the WebViewClient as if it were tapped, and asserts the client takes
        // it over instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, allow.group(1)));
        waitUntil(page::isFinishing);
    }

    @Test
    public void linkIsSharedOnTwitterAfterAuthorizingAndOnFacebookAfterSigningIn() throws Exception {
        initializeAs(newGuest("Taro").getString("token"));
        // Facebook.requests is read as a static list, so it is cleared before the index-0
        // assertions below.
        Facebook.requests.clear();
        CHAOSDKUnityPlugin.CHAOSDKPresentShareViewController(game, "Play with me", "I scored 72", "#golf",
                "http://game.test/play", "http://game.test/icon.png", 0);
        CHAOShareActivity share = openedShare();
        // The text field joins title and message with a newline, and SNSTextView shows the link's
        // host.
        assertEquals("Play with me\nI scored 72", ((EditText) share.findViewById(R.id.et_share_text)).getText().toString());
        assertEquals("game.test", ((TextView) share.findViewById(R.id.SNSTextView)).getText().toString());

        authorizeTwitter(share);
        share.findViewById(R.id.ib_tw).performClick();
        // The tweet adds the hashtag, the link and the image URL, each after a space.
        waitUntil(() -> server.tweets.contains("Play with me\nI scored 72 #golf http://game.test/play http://game.test/icon.png"));
        waitForHud(share.getString(R.string.ok));

        share.findViewById(R.id.ib_fb).performClick();
        clickDialogButton(share.getString(R.string.ok));
        // The first Facebook tap asks for sign-in, and only the second one posts.
        share.findViewById(R.id.ib_fb).performClick();
        waitUntil(() -> !Facebook.requests.isEmpty());
        assertEquals("me/feed", Facebook.requests.get(0).graphPath);
        // The Facebook message leaves out both URLs.
        assertEquals("Play with me\nI scored 72 #golf", Facebook.requests.get(0).parameters.getString("message"));
        waitForHud(share.getString(R.string.ok));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsSharedWithItsPictureOnTwitterAndTheFacebookPage() throws Exception {
        initializeAs(newGuest("Taro").getString("token"));
        Facebook.requests.clear();
        // A stored Facebook token lets the page post go ahead without a sign-in dialog.
        DataRepository.getInstance(game).setFacebookAccessToken("facebook-token");
        CHAOSDKUnityPlugin.CHAOSDKSetFacebookInformation(game, "app1", "dungeonsgolf", "Dungeons and Golf");
        CHAOSDKUnityPlugin.CHAOSDKPresentShareViewControllerAfterTakingScreenShot(game, "Look at this", "Hole in one", "#golf", "http://game.test/play", 0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LastScreenShot.png").length() > 0);
        CHAOShareActivity share = openedShare();

        authorizeTwitter(share);
        share.findViewById(R.id.ib_tw).performClick();
        // The server adds " +picture" to statuses posted with a picture.
        waitUntil(() -> server.tweets.contains("Look at this\nHole in one #golf http://game.test/play +picture"));

        share.findViewById(R.id.ib_fbs).performClick();
        // The dialog names the page title in both placeholders of post_to_.
        assertEquals(String.format(share.getString(R.string.post_to_), "Dungeons and Golf", "Dungeons and Golf"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(share.getString(R.string.post));
        waitUntil(() -> !Facebook.requests.isEmpty());
        // The page post goes to the page name passed to CHAOSDKSetFacebookInformation, followed by
        // "/photos".
        assertEquals("dungeonsgolf/photos", Facebook.requests.get(0).graphPath);
        assertTrue(Facebook.requests.get(0).parameters.getByteArray("photo").length > 0);
        waitForHud(share.getString(R.string.ok));
    }
}
