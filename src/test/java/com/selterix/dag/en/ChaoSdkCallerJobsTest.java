/*
 * Drives the SDK through the static CHAOSDKUnityPlugin entry points, just as Unity would, and
 * checks what comes back. Results are read three ways: callbacks recorded in
 * UnityPlayer.sentMessages, requests the backend records, and the SDK's own state such as the
 * model context, keychain and SecureData. Most tests begin by logging in a freshly made user
 * through the base class helpers, then wait for asynchronous callbacks while the main looper is
 * idled. Two tests make the server unreachable by setting http.proxyPort to 1 for a while and put
 * the old value back afterwards.
 */
package com.selterix.dag.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.SecureData;
import net.syriren.galachaosdk.model.CHAOKeychain;
import net.syriren.galachaosdk.model.CHAOModelContext;
import net.syriren.galachaosdk.network.CHAOURLRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The SDK jobs that Unity reaches through CHAOSDKUnityPlugin, against the backend stand-in. */
public class ChaoSdkCallerJobsTest extends SdkTestBase {

    @Test
    public void configurationIsKeptForTheSdk() {
        // Environment 2 selects the http staging API host and environment 1 an https host; the
        // test then goes back to 0 for the rest.
        CHAOSDKUnityPlugin.CHAOSDKSetEnvironment(game, 2);
        assertTrue(CHAOURLRepository.sharedRepository().URLForAPI("profile").startsWith("http://stg.en.api."));
        CHAOSDKUnityPlugin.CHAOSDKSetEnvironment(game, 1);
        assertTrue(CHAOURLRepository.sharedRepository().URLForAPI("profile").startsWith("https://"));
        CHAOSDKUnityPlugin.CHAOSDKSetEnvironment(game, 0);
        CHAOSDKUnityPlugin.CHAOSDKSetFacebookInformation(game, "app1", "page1", "Page One");
        CHAOSDKUnityPlugin.CHAOSDKSetDefaultShareMessageTemplate(game, "Play with me", "A golf game", "#golf", "http://game.test", "http://game.test/icon.png");
        // 45 messages with a 70-character first entry go into list 1. The asserts below show the
        // SDK keeps only the first 40 and cuts each text to 60 characters.
        String[] custom = new String[45];
        for (int i = 0; i < custom.length; i++) custom[i] = "Nice shot " + i;
        custom[0] = "0123456789012345678901234567890123456789012345678901234567890123456789";
        CHAOSDKUnityPlugin.CHAOSDKSetCustomCHAOTemplateMessages(game, custom, 1);

        CHAOModelContext model = ChaoSDK.sharedInstance(game).modelContext;
        assertEquals("page1", model.facebookPageID);
        assertEquals("Play with me", model.defaultShareMessageTemplate.text);
        assertEquals("http://game.test/icon.png", model.defaultShareMessageTemplate.imageURL);
        assertEquals(40, model.customMessageTextLists.get(1).size());
        assertEquals(custom[0].substring(0, 60), model.customMessageTextLists.get(1).get(0));
    }

    @Test
    public void initializeWithoutATokenReportsNotLoggedIn() {
        // With no stored token, initialize reports 3 and the login status arrives as "0|" with an
        // empty user id. The network status then reads NotLoggedIn.
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        waitFor("CallbackInitializeSDK", "3");
        waitFor("CallbackUpdateLoginStatus", "0|");
        assertEquals("NotLoggedIn", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
    }

    @Test
    public void initializeWithATokenGoesOnlineAndWelcomesTheUser() throws Exception {
        JSONObject me = newGuest("Taro");
        initializeAs(me.getString("token"));
        // A logged-in user is reported as 2 followed by the user's seq_id.
        waitFor("CallbackUpdateLoginStatus", "2|" + me.getString("seq_id"));
        // Each request is waited for on its own, so this checks that all of them reach the
        // backend, not the order they come in.
        for (String request : new String[]{"GET /v1/initialize", "POST /v1/check_device", "GET /v1/profile",
                "GET /v1/friends", "GET /v1/friends/pending", "GET /v1/stream"}) {
            waitForRequest(request);
        }
        View toast = ShadowToast.getLatestToast().getView();
        // The login toast's first line is the nickname followed by " Ciao".
        assertEquals("Taro Ciao", ((TextView) toast.findViewById(R.id.tv_toast_login1)).getText().toString());
        assertEquals("Online", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
        assertEquals("Login", CHAOSDKUnityPlugin.CHAOSDKCurrentLoginStatus(game));
        // No log line may contain the login token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains(me.getString("token")));
    }

    @Test
    public void initializeThatCannotReachTheServerIsOfflineWithATokenAndNotLoggedInWithout() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // With the proxy port set to 1, connections fail and initialize cannot reach the backend.
        System.setProperty("http.proxyPort", "1");
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        // Unreachable and without a token, initialize reports 3 (not logged in).
        waitFor("CallbackInitializeSDK", "3");
        // Once a token is stored, the same unreachable initialize reports 2, the offline result.
        CHAOKeychain.sharedKeychain().storeLoginToken("a-token");
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        waitFor("CallbackInitializeSDK", "2");
        System.setProperty("http.proxyPort", port);
    }

    @Test
    public void droppedStreamGoesOfflineAndReconnects() throws Exception {
        initializeAs(newGuest("Taro").getString("token"));
        waitForRequest("GET /v1/stream");
        // Cutting the event stream moves the network status to 2.
        server.dropStreams();
        waitFor("CallbackUpdateNetworkStatus", "2");
        // Old messages are cleared so the wait below only matches a status sent after the drop.
        UnityPlayer.sentMessages.clear();
        // Moves the main looper clock on by 21 s so delayed tasks posted there run; here that
        // reconnects and the status goes back to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor("CallbackUpdateNetworkStatus", "1");
        assertEquals("Online", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        // Initialize on a session that is already online reports 1.
        waitFor("CallbackInitializeSDK", "1");

        waitUntil(() -> {
            server.dropStreams(); // until the reconnected stream is polling
            return UnityPlayer.sentMessages.contains("CHAOSDK.CallbackUpdateNetworkStatus(2)");
        });
        UnityPlayer.sentMessages.clear();
        // Initialize while the stream is down still reports 1, and the status afterwards is Online
        // again.
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        waitFor("CallbackInitializeSDK", "1");
        assertEquals("Online", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        initializeAs(newGuest("Taro").getString("token"));
        // A forced logout reports network status 3, sends an empty login status and removes the
        // stored token.
        CHAOSDKUnityPlugin.CHAOSDKForceLogout(game);
        waitFor("CallbackUpdateNetworkStatus", "3");
        waitFor("CallbackUpdateLoginStatus", "0|");
        assertEquals(null, CHAOKeychain.sharedKeychain().loginToken());
        assertEquals("NotLoggedIn", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
    }

    @Test
    public void oauthStartHandsTheServersTextToUnityAndAnEmptyKeyFails() throws Exception {
        initializeAs(newGuest("Taro").getString("token"));
        // An empty access key gives the failure callback with an empty argument.
        CHAOSDKUnityPlugin.CHAOSDKStartOAuthAuthenticationWithAccessKey(game, "");
        waitFor("CallbackStartOAuthAuthenticationWithAccessKeyFailed", "");
        CHAOSDKUnityPlugin.CHAOSDKStartOAuthAuthenticationWithAccessKey(game, "app-secret");
        // The success callback carries the server's text after "code=", and the length check
        // proves that text is not empty.
        String reply = waitForStart("CHAOSDK.CallbackStartOAuthAuthenticationWithAccessKey(code=");
        assertTrue(reply.length() > "CHAOSDK.CallbackStartOAuthAuthenticationWithAccessKey(code=)".length());
    }

    @Test
    public void uploadedPhotoUrlReachesUnityAndServesThePhotoAndAPathWithNoFileFails() throws Exception {
        initializeAs(newGuest("Taro").getString("token"));
        File photo = new File(game.getFilesDir(), "shot.png");
        // An 8x8 PNG is written to app storage as the file to upload.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CHAOSDKUnityPlugin.CHAOSDKPhotoUpload(game, photo.getPath());
        String message = waitForStart("CHAOSDK.CallbackPhotoUpload(http");
        // Removes the callback prefix and the closing parenthesis, leaving the URL.
        String url = message.substring("CHAOSDK.CallbackPhotoUpload(".length(), message.length() - 1);
        // Downloading the URL must return as many bytes as the local file holds.
        assertEquals(photo.length(), new URL(url).openConnection().getInputStream().readAllBytes().length);

        // A path with no file behind it gives the failure callback with an empty argument.
        CHAOSDKUnityPlugin.CHAOSDKPhotoUpload(game, new File(game.getFilesDir(), "none.png").getPath());
        waitFor("CallbackPhotoUploadFailed", "");
    }

    @Test
    public void queriesGiveFriendsStatusesAndDevice() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject friend = newMailUser("Hanako", "hanako@example.com", "pw2");
        JSONObject asker = newMailUser("Jiro", "jiro@example.com", "pw3");
        // The first user gets one accepted friend and one pending request from the third user, so
        // the counts below can tell the two apart.
        befriend(me, friend);
        call("POST", "friends/request", asker.getString("token"), "seq_id", me.getString("seq_id"));
        initializeAs(me.getString("token"));

        // The friend list holds only the accepted friend, keyed by that friend's seq_id as
        // user_id. The pending request shows up only in the request count.
        JSONObject friends = new JSONObject(CHAOSDKUnityPlugin.CHAOSDKFriendList(game));
        assertEquals(1, friends.getJSONArray("friends").length());
        assertEquals(Long.parseLong(friend.getString("seq_id")), friends.getJSONArray("friends").getJSONObject(0).getLong("user_id"));
        assertEquals("Hanako", friends.getJSONArray("friends").getJSONObject(0).getString("nickname"));
        assertEquals(1, CHAOSDKUnityPlugin.CHAOSDKCurrentFriendRequestCount(game));
        assertEquals("Online", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
        assertEquals("Login", CHAOSDKUnityPlugin.CHAOSDKCurrentLoginStatus(game));
        assertEquals(Build.MANUFACTURER, CHAOSDKUnityPlugin.CHAOSDKSendManufacturer(game));
        assertEquals(Build.MODEL, CHAOSDKUnityPlugin.CHAOSDKSendModel(game));
        // The device id the SDK sends is 40 characters long.
        assertEquals(40, CHAOSDKUnityPlugin.CHAOSDKSendUDID(game).length());
    }

    @Test
    public void facebookPageOpensInTheBrowser() {
        CHAOSDKUnityPlugin.CHAOSDKSetFacebookInformation(game, "app1", "dungeonsgolf", "Dungeons and Golf");
        CHAOSDKUnityPlugin.CHAOSDKOpenFacebookPage(game);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page id set above becomes the path of the mobile page URL, and filter=2 is added.
        assertEquals("https://m.facebook.com/dungeonsgolf?filter=2", browser.getDataString());
    }

    @Test
    public void logsAreSentAndAnErrorLogThatFailsTwiceIsStoredWithoutStoppingLaterLogs() throws Exception {
        JSONObject me = newGuest("Taro");
        initializeAs(me.getString("token"));
        // A text with no "|#" fields does not reach the server: only the well-formed log is
        // counted below. Fields are the log id, the text and a timestamp.
        CHAOSDKUnityPlugin.CHAOSDKSendTrackLogData(game, "not a log");
        CHAOSDKUnityPlugin.CHAOSDKSendTrackLogData(game, "T1|#stage clear|#2026-12-15 10:00:00");
        waitForRequest("POST /v1/log");
        assertEquals(1, server.logs.size());
        // The server sees the first field as log_id and the logged-in user's seq_id.
        assertEquals("T1", server.logs.get(0).get("log_id"));
        assertEquals(me.getString("seq_id"), server.logs.get(0).get("seq_id"));

        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        String error = "E1|#crash|#2026-12-15 10:01:00";
        // With the server unreachable, the test polls for up to 15 s until the error log appears
        // in the "LogData" array in SecureData.
        CHAOSDKUnityPlugin.CHAOSDKSendErrorLogData(game, error);
        long deadline = System.currentTimeMillis() + 15000;
        Set<String> stored = null;
        while ((stored == null || !stored.contains(error)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
            stored = SecureData._SecureDataGetArray("LogData");
        }
        assertTrue(stored.contains(error));
        System.setProperty("http.proxyPort", port);

        // Once the port is restored, later logs still reach the server. There are exactly three in
        // total, so the stored error is not sent again in this time.
        CHAOSDKUnityPlugin.CHAOSDKSendTrackLogData(game, "T2|#stage 2|#2026-12-15 10:02:00");
        CHAOSDKUnityPlugin.CHAOSDKSendErrorLogData(game, "E2|#crash|#2026-12-15 10:03:00");
        waitUntil(() -> server.logs.size() >= 3);
        assertEquals(3, server.logs.size());
        // The two sends may arrive in either order, so their ids are compared as a set.
        assertEquals(Set.of("T2", "E2"), Set.of(server.logs.get(1).get("log_id"), server.logs.get(2).get("log_id")));
    }

    @Test
    public void unauthorizedReplyLogsOut() throws Exception {
        // The stored token was not issued by the backend, so the upload's reply logs the user out.
        // The package's own path is used because it is a file that exists.
        CHAOKeychain.sharedKeychain().storeLoginToken("revoked-token");
        CHAOSDKUnityPlugin.CHAOSDKPhotoUpload(game, game.getPackageResourcePath());
        waitFor("CallbackUpdateLoginStatus", "0|");
        assertEquals(null, CHAOKeychain.sharedKeychain().loginToken());
        // The logout also shows a toast titled "Login required".
        assertEquals("Login required", LoginFormTest.latestToastTitle());
    }

    @Test
    public void purgeDropsOnlyThePlugin() throws Exception {
        initializeAs(newGuest("Taro").getString("token"));
        CHAOSDKUnityPlugin before = CHAOSDKUnityPlugin.sharedInstance(game);
        // Purging gives a new plug-in instance on the next sharedInstance call, while the SDK
        // session stays online.
        CHAOSDKUnityPlugin.CHAOSDKPurgePluginObject();
        assertFalse(before == CHAOSDKUnityPlugin.sharedInstance(game));
        assertEquals("Online", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
    }
}
