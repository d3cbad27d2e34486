/*
 * Base class for Robolectric tests that drive the SDK through the Unity plug-in. Before each test
 * it starts a fresh BackendStandIn, whose start() points the JVM's HTTP proxy at itself, and only
 * then builds GameActivity, so every request from the SDK and from call() reaches that server.
 * After each test it tears the SDK down and stops the server. The wait helpers all work the same
 * way: idle the main looper so posted callbacks run, check a condition, pause 20 ms, and fail
 * after 15 seconds. call(), newGuest(), newMailUser() and befriend() create other users over the
 * server's HTTP API, and StreamReader holds such a user's event stream open on its own thread.
 */
package com.selterix.dag.en;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlelor.plugin.GameActivity;
import com.unity3d.player.UnityPlayer;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.model.CHAOKeychain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import backend.BackendStandIn;

/**
 * Starts the backend stand-in and the game's activity, as a game does before it calls the SDK,
 * and ends the SDK afterwards. Other users of a run are made through the stand-in's HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected BackendStandIn server;
    protected GameActivity game;

    @Before
    public void startGameAndServer() throws Exception {
        // The server starts before the activity is built because start() sets the proxy properties
        // that any HTTP request made during launch depends on.
        server = new BackendStandIn();
        server.start();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // sentMessages is read as a static list, so messages from earlier tests or from activity
        // setup would otherwise satisfy later waits.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void endSdk() {
        ChaoSDK.dismissCHAOChatInputViewAnimated(game, true);
        ChaoSDK.purgeAllCHAORelatedObjects(game, true, true);
        CHAOSDKUnityPlugin.releaseSharedInstance();
        // stop() ends every held stream poll with 503, which also ends any StreamReader still
        // running, and clears the proxy properties that the next test's start() sets again.
        server.stop();
    }

    /** Runs the main looper until Unity has received "CHAOSDK.method(parameter)". */
    protected void waitFor(String method, String parameter) {
        // For example, waitFor("CallbackInitializeSDK", "1") waits for the exact text
        // "CHAOSDK.CallbackInitializeSDK(1)", although the match itself is by prefix.
        waitFor("CHAOSDK." + method + "(" + parameter + ")");
    }

    protected void waitFor(String message) {
        waitForStart(message);
    }

    /** Runs the main looper until Unity has received a message that starts so; gives that message. */
    protected String waitForStart(String start) {
        // Fifteen-second deadline; each round idles the main looper first so that callbacks the
        // SDK posted there can deliver their messages.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                // The list is never cleared here, so a message received before this call also
                // matches, and a second wait for the same text returns at once.
                for (String message : UnityPlayer.sentMessages) if (message.startsWith(start)) return message;
            }
            sleep();
        }
        fail("Unity did not receive " + start + "; it received " + UnityPlayer.sentMessages);
        // fail() always throws, so this return is never reached.
        return null;
    }

    /** Runs the main looper until the stand-in has seen the request "METHOD path". */
    protected void waitForRequest(String request) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // handle() in BackendStandIn adds to requests while holding the server's monitor, so
            // locking the same object keeps the list steady during contains().
            synchronized (server) {
                // The request is recorded with its full path, for example "POST /v1/users/create".
                if (server.requests.contains(request)) return;
            }
            sleep();
        }
        fail("The server did not see " + request + "; it saw " + server.requests);
    }

    protected static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a token as a login would, then brings the SDK online through the Unity plug-in. */
    protected void initializeAs(String token) {
        // The token is put in the keychain before initialization so the SDK starts with it; the
        // wait then needs the callback with parameter 1 and fails otherwise.
        CHAOKeychain.sharedKeychain().storeLoginToken(token);
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        waitFor("CallbackInitializeSDK", "1");
    }

    /** A call to the stand-in's HTTP API as another client makes it; gives the JSON reply ({} for none). */
    protected static JSONObject call(String method, String path, String token, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // params alternate between names and values, so an odd count throws; ("nickname", "Taro
        // Y") becomes "nickname=Taro+Y".
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // GET sends the form as a query string and POST as the body; any other method sends it
        // nowhere.
        String query = method.equals("GET") && form.length() > 0 ? "?" + form : "";
        HttpURLConnection http = (HttpURLConnection) new URL("http://dev.en.api.sample.example/v1/" + path + query).openConnection();
        http.setRequestMethod(method);
        // A null token sends no login header, which the server answers with 401 on every route
        // that needs a login.
        if (token != null) http.setRequestProperty("X-CHAO-LoginToken", token);
        if (method.equals("POST")) {
            // No Content-Type is set, so HttpURLConnection sends its form-encoded default, and the
            // server parses such a body as parameters.
            http.setDoOutput(true);
            OutputStream out = http.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        // getInputStream() throws for status 400 and up, so error replies are read from the error
        // stream and returned as JSON instead.
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The error stream can be null when the reply has no body.
        if (in != null) {
            for (int b; (b = in.read()) >= 0; ) body.write(b);
        }
        String text = body.toString("UTF-8");
        // Empty bodies (such as 202 replies), plain text and JSON arrays all give an empty object.
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
    }

    /** A new guest of the stand-in: its reply holds "token" and "seq_id". */
    protected static JSONObject newGuest(String nickname) throws Exception {
        // A random uiid makes a new guest every time, since the server hands back an existing
        // guest when the uiid repeats.
        return call("POST", "users/create", null, "uiid", UUID.randomUUID().toString(), "nickname", nickname);
    }

    /** A new user with a registered mail address and password (privilege normal). */
    protected JSONObject newMailUser(String nickname, String mail, String password) throws Exception {
        JSONObject user = newGuest(nickname);
        String token = user.getString("token");
        // This needs the server instance to read the code it issued; after the code is entered the
        // server raises the guest to normal privilege.
        call("POST", "profile/mail/update", token, "mail", mail, "password", password);
        call("POST", "profile/mail/authorize/enter", token, "auth_number", server.issuedCode(mail));
        return user;
    }

    /** Holds another user's stream open, as that user's app does, and keeps the events it brings. */
    protected static class StreamReader extends Thread {
        private final String token;
        /**
         * A copy-on-write list, because this thread adds events while the test thread reads them
         * in chaos() or waitUntil().
         */
        public final java.util.List<JSONObject> events = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
        private volatile boolean running = true;

        public StreamReader(String token) {
            this.token = token;
            // A daemon thread, so one still held in a long poll cannot keep the JVM running.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            // Each round is one long poll that the server holds until events arrive or its hold
            // time passes; the reply is a JSON array, possibly empty.
            while (running) {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL("http://dev.en.stream1.sample.example/v1/stream").openConnection();
                    http.setRequestProperty("X-CHAO-LoginToken", token);
                    // Any status other than 200 (401 for an unknown token, 503 after dropStreams()
                    // or stop()) or any exception ends the thread for good.
                    if (http.getResponseCode() != 200) return;
                    org.json.JSONArray batch = new org.json.JSONArray(new String(http.getInputStream().readAllBytes(), "UTF-8"));
                    for (int i = 0; i < batch.length(); i++) events.add(batch.getJSONObject(i));
                } catch (Exception e) {
                    return;
                }
            }
        }

        public void end() {
            // Takes effect only after the poll in progress returns.
            running = false;
        }

        /** The text of each chao event so far, as "sender:text". */
        public java.util.List<String> chaos() throws Exception {
            java.util.List<String> texts = new java.util.ArrayList<String>();
            for (JSONObject event : events) {
                if (event.getString("type").equals("chao")) {
                    // For example, data {"seq_id":"1001","msg":"hi"} gives "1001:hi"; an event
                    // without "type" throws.
                    texts.add(event.getJSONObject("data").getString("seq_id") + ":" + event.getJSONObject("data").getString("msg"));
                }
            }
            return texts;
        }
    }

    protected void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        // The condition is checked before the first idle, so a condition that already holds
        // returns without running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    protected void befriend(JSONObject a, JSONObject b) throws Exception {
        // b asks and a accepts; call() ignores the reply status, so if either user is a guest the
        // server answers 403 and no friendship is made.
        call("POST", "friends/request", b.getString("token"), "seq_id", a.getString("seq_id"));
        call("POST", "friends/pending/answer", a.getString("token"), "seq_id", b.getString("seq_id"), "action", "accept");
    }

    /** Taps the button of the latest alert dialog that reads label (the code puts actions in either slot). */
    protected static void clickDialogButton(String label) {
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The button is looked up in the positive slot first, then the negative one.
        for (int which : new int[]{android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE}) {
            android.widget.Button button = alert.getButton(which);
            if (button != null && label.equals(button.getText().toString())) {
                button.performClick();
                // Idling lets the work the click posted to the main looper run before the caller
                // continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No dialog button " + label);
    }
}
