/*
 * Drives the CHAO message features and game sessions through the CHAOSDKUnityPlugin entry points
 * against a test backend, with other users listening through StreamReader connections. Each test
 * creates users with the base class helpers, logs the SDK in with initializeAs, and then calls
 * plug-in methods on the game activity. It checks three kinds of result: the views added to the
 * activity's content frame, the messages another user's reader received, and the requests the
 * backend recorded. Bubbles are captured as they are added, so bubbles() must be called before any
 * message is expected. Sessions are created through the plug-in, and their id is parsed from the
 * callback text sent back to the game.
 */
package com.selterix.dag.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.ui.view.CHAOInputView;
import net.syriren.galachaosdk.ui.view.CHAOMessageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CHAO messages and game sessions, between the SDK and other users of the stand-in. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MessagesSessionsTest extends SdkTestBase {
    // Seventy characters long, so the SDK's 60-character cut drops the last ten, and the received
    // text can be matched against LONG_TEXT.substring(0, 60).
    private static final String LONG_TEXT = "0123456789012345678901234567890123456789012345678901234567890123456789";

    // Scans only the direct children of the activity's content frame, where the SDK adds its
    // panels and bubbles as overlays, so nested views of the type are not found. Returns an empty
    // list when nothing matches, which makes the tests' get(0) fail if the panel was never added.
    private <T extends View> List<T> inContent(Class<T> type) {
        List<T> found = new ArrayList<T>();
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) found.add(type.cast(content.getChildAt(i)));
        }
        return found;
    }

    // Copy-on-write, so a polling contains() that iterates the list is never broken by an add from
    // the hierarchy listener.
    private final List<String> shownBubbles = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** The text of each message bubble shown over the game so far (a bubble removes itself when it has flown). */
    private List<String> bubbles() {
        // Installs the listener on the first call only; later calls just return the captured list.
        // The watching flag stops a second call, made before any bubble has arrived, from
        // installing the listener again.
        if (shownBubbles.isEmpty() && !watching) {
            watching = true;
            ((ViewGroup) game.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof CHAOMessageView) {
                        // Reads the text at the moment the bubble is added; reading it later would
                        // miss bubbles that have already flown and removed themselves.
                        shownBubbles.add(((TextView) child.findViewById(R.id.chao_message_view_content)).getText().toString());
                    }
                }

                // Removals are ignored, so the list keeps every bubble shown since watching began.
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        return shownBubbles;
    }

    // Set once the content listener is installed and never reset; JUnit runs each test on a fresh
    // instance.
    private boolean watching;

    // Creates a mail user and makes them a friend of me; they only show as online once a
    // StreamReader is opened with their token, as the tests do next.
    private JSONObject onlineFriend(JSONObject me, String nickname, String mail) throws Exception {
        JSONObject friend = newMailUser(nickname, mail, "pw");
        befriend(me, friend);
        return friend;
    }

    @Test
    public void inputPanelSendsATemplateToOnlineFriendsAndKeepsItInHistory() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = onlineFriend(me, "Hanako", "hanako@example.com");
        StreamReader hanakoApp = new StreamReader(hanako.getString("token"));
        // Waits until the backend reports the friend online, so that the SDK loads them as an
        // online friend at login and the panel has a recipient.
        waitUntil(() -> call("GET", "friends", me.getString("token")).getJSONArray("friends").getJSONObject(0).getBoolean("online"));
        initializeAs(me.getString("token"));
        // Starts capturing bubbles before anything is sent, so the sender's own bubble is not
        // missed.
        bubbles();
        // Set before the panel opens, so the panel builds its custom tab from these texts; the
        // second template becomes the custom tab's second button.
        CHAOSDKUnityPlugin.CHAOSDKSetCustomCHAOTemplateMessages(game, new String[]{"Nice shot!", "Birdie!"}, 0);

        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOInputViewForFriends(game);
        assertTrue(CHAOSDKUnityPlugin.CHAOSDKIsCHAOInputViewBeingPresented(game));
        CHAOInputView panel = inContent(CHAOInputView.class).get(0);
        // Seven tabs can only be counted because @Config installs RealTabHost; under the default
        // shadow there is no tab widget to count.
        assertEquals(7, ((TabHost) panel.findViewById(R.id.tab_host)).getTabWidget().getChildCount());
        // The test expects one entry in the thumbnail space, with exactly one friend online.
        assertEquals(1, ((LinearLayout) panel.findViewById(R.id.ll_input_view_thumbnail_space)).getChildCount());
        LinearLayout custom = (LinearLayout) panel.findViewById(R.id.ll_input_view_custom1);
        assertEquals("Birdie!", ((Button) custom.getChildAt(1)).getText().toString());

        LinearLayout defaults = (LinearLayout) panel.findViewById(R.id.ll_input_view_default);
        // The first default template; its text is read from the button rather than written here,
        // so the checks follow whatever the SDK's defaults are.
        Button ciao = (Button) defaults.getChildAt(0);
        ciao.performClick();
        // The reader records each received message as sender seq_id, a colon, then the text, so
        // this matches a message from me carrying exactly the button's text.
        waitUntil(() -> hanakoApp.chaos().contains(me.getString("seq_id") + ":" + ciao.getText()));
        // One click sends the template, closes the panel, puts the text first in the history and
        // shows it as a local bubble.
        assertFalse(CHAOSDKUnityPlugin.CHAOSDKIsCHAOInputViewBeingPresented(game));
        assertEquals(ciao.getText().toString(), ChaoSDK.sharedInstance(game).modelContext.historyMessageTexts().get(0));
        assertTrue(bubbles().contains(ciao.getText().toString()));
        // Closes the friend's stream so its connection does not outlive the test.
        hanakoApp.end();
    }

    @Test
    public void inputPanelShowsItsNoticesAndCloses() throws Exception {
        // As a guest, the first tab shows the register notice and the third tab is disabled.
        initializeAs(newGuest("Jiro").getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOInputViewForFriends(game);
        CHAOInputView panel = inContent(CHAOInputView.class).get(0);
        assertEquals(game.getString(R.string.lets_register_to_send_a_message_to_friends),
                ((TextView) panel.findViewById(R.id.tv_tab1)).getText().toString());
        assertFalse(((TabHost) panel.findViewById(R.id.tab_host)).getTabWidget().getChildAt(2).isEnabled());
        CHAOSDKUnityPlugin.CHAOSDKDismissCHAOInputViewAnimated(game, true);
        assertFalse(CHAOSDKUnityPlugin.CHAOSDKIsCHAOInputViewBeingPresented(game));

        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOInputViewForUser(game, "999999");
        assertFalse(CHAOSDKUnityPlugin.CHAOSDKIsCHAOInputViewBeingPresented(game));

        // With no session joined, the panel still opens for the current session, titled for a
        // tweet; tapping its seventh tab closes it.
        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOInputViewForCurrentSession(game);
        panel = inContent(CHAOInputView.class).get(0);
        assertEquals(game.getString(R.string.tweet_colon), ((TextView) panel.findViewById(R.id.tv_input_view_title)).getText().toString());
        ((TabHost) panel.findViewById(R.id.tab_host)).getTabWidget().getChildAt(6).performClick();
        assertFalse(CHAOSDKUnityPlugin.CHAOSDKIsCHAOInputViewBeingPresented(game));
    }

    @Test
    public void messagesWithoutThePanelGoToOneUserOrStayLocalAndAreCutTo60() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = onlineFriend(me, "Hanako", "hanako@example.com");
        StreamReader hanakoApp = new StreamReader(hanako.getString("token"));
        initializeAs(me.getString("token"));
        bubbles();

        // Neither this message nor the next one posts anything: the exactly-one chao/post check
        // below counts only the message to the friend. The session message is still shown as a
        // local bubble.
        CHAOSDKUnityPlugin.CHAOSDKSendCHAOMessageForUser(game, "999999", "Hello?");
        CHAOSDKUnityPlugin.CHAOSDKSendCHAOMessageForCurrentSession(game, "Alone here");
        waitUntil(() -> bubbles().contains("Alone here"));
        CHAOSDKUnityPlugin.CHAOSDKSendCHAOMessageForUser(game, hanako.getString("seq_id"), LONG_TEXT);
        // Only the first 60 characters arrive, and the friend receives nothing else.
        waitUntil(() -> hanakoApp.chaos().contains(me.getString("seq_id") + ":" + LONG_TEXT.substring(0, 60)));
        assertEquals(1, hanakoApp.chaos().size());
        assertEquals(1, server.requests.stream().filter(r -> r.equals("POST /v1/chao/post")).count());
        hanakoApp.end();
    }

    @Test
    public void chatInputSendsTypedTextToTheSessionAndNothingWhenEmpty() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = newMailUser("Hanako", "hanako@example.com", "pw2");
        StreamReader hanakoApp = new StreamReader(hanako.getString("token"));
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKCreateSessionWithAccessKey(game, "app-key", 4);
        // The callback text has the form CHAOSDK.CallbackCreateSessionWithAccessKey(id); the
        // session id is everything between the first '(' and the last character. For example,
        // "X(abc)" gives "abc".
        String created = waitForStart("CHAOSDK.CallbackCreateSessionWithAccessKey(");
        String session = created.substring(created.indexOf('(') + 1, created.length() - 1);
        call("POST", "session/join", hanako.getString("token"), "session_id", session);
        CHAOSDKUnityPlugin.CHAOSDKJoinSessionWithID(game, session);
        waitFor("CallbackJoinSessionSucceeded", session);

        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOChatInputViewForCurrentSession(game);
        assertTrue(CHAOSDKUnityPlugin.CHAOSDKIsCHAOChatInputViewBeingPresented(game));
        // Sending with an empty field closes the chat input; the later size-of-one check proves
        // that nothing was posted.
        game.findViewById(R.id.btn_send_msg_send).performClick();
        assertFalse(CHAOSDKUnityPlugin.CHAOSDKIsCHAOChatInputViewBeingPresented(game));

        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOChatInputViewForCurrentSession(game);
        ((EditText) game.findViewById(R.id.et_send_msg)).setText("Good game, everyone");
        game.findViewById(R.id.btn_send_msg_send).performClick();
        // Advances the main looper by 600 ms so that delayed work after the send can run before
        // polling for receipt.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> hanakoApp.chaos().contains(me.getString("seq_id") + ":Good game, everyone"));
        assertEquals(1, hanakoApp.chaos().size());

        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOChatInputViewForCurrentSession(game);
        game.findViewById(R.id.btn_send_msg_hide).performClick();
        // Hide removes the chat input from the view tree, so its field is no longer found.
        assertNull(game.findViewById(R.id.et_send_msg));
        hanakoApp.end();
    }

    @Test
    public void receivedChaosShowOnlyFromKnownSendersAndPresenceAndMembersFollowTheStream() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = onlineFriend(me, "Hanako", "hanako@example.com");
        JSONObject stranger = newMailUser("Jiro", "jiro@example.com", "pw3");
        initializeAs(me.getString("token"));
        bubbles();
        // Waits for the SDK to open its own stream so that presence changes reach it; the friend
        // is still offline until their reader connects.
        waitForRequest("GET /v1/stream");
        CHAOUser friend = ChaoSDK.sharedInstance(game).modelContext.friendUsers.get(0);
        assertFalse(friend.isOnline);
        StreamReader hanakoApp = new StreamReader(hanako.getString("token"));
        waitUntil(() -> friend.isOnline);

        // The stranger posts directly to my id, followed by a comma, and the friend posts to all.
        // Only the friend's message may become a bubble.
        call("POST", "chao/post", stranger.getString("token"), "msg", "Who am I?", "to", me.getString("seq_id") + ",");
        call("POST", "chao/post", hanako.getString("token"), "msg", "Ciao Taro!", "to", "all");
        waitUntil(() -> bubbles().contains("Ciao Taro!"));
        // Checked after the friend's bubble appears; the stranger posted first, so a bubble for
        // that post would have been shown by now.
        assertFalse(bubbles().contains("Who am I?"));
        hanakoApp.end();

        CHAOSDKUnityPlugin.CHAOSDKCreateSessionWithAccessKey(game, "app-key", 4);
        String created = waitForStart("CHAOSDK.CallbackCreateSessionWithAccessKey(");
        String session = created.substring(created.indexOf('(') + 1, created.length() - 1);
        CHAOSDKUnityPlugin.CHAOSDKJoinSessionWithID(game, session);
        waitFor("CallbackJoinSessionSucceeded", session);
        // A member who joins after me is picked up from the stream. The list holds the others but
        // not me, so its size becomes one.
        call("POST", "session/join", stranger.getString("token"), "session_id", session);
        waitUntil(() -> ChaoSDK.sharedInstance(game).modelContext.usersInCurrentSession.size() == 1);
        assertEquals("Jiro", ChaoSDK.sharedInstance(game).modelContext.usersInCurrentSession.get(0).nickname);
    }

    @Test
    public void sessionsAreCreatedJoinedAndLeftOnlyWhileOnline() throws Exception {
        // Before any login, creating a session fails, and the failure callback carries an empty
        // argument.
        CHAOSDKUnityPlugin.CHAOSDKCreateSessionWithAccessKey(game, "app-key", 4);
        waitFor("CallbackCreateSessionWithAccessKeyFailed", "");

        initializeAs(newMailUser("Taro", "taro@example.com", "pw1").getString("token"));
        // Leaving while no session is joined still reports success.
        CHAOSDKUnityPlugin.CHAOSDKLeaveCurrentSession(game);
        waitFor("CallbackLeaveSessionSucceeded", "");
        CHAOSDKUnityPlugin.CHAOSDKJoinSessionWithID(game, "no-such-session");
        waitFor("CallbackJoinSessionFailed", "no-such-session");

        CHAOSDKUnityPlugin.CHAOSDKCreateSessionWithAccessKey(game, "app-key", 4);
        String created = waitForStart("CHAOSDK.CallbackCreateSessionWithAccessKey(");
        String session = created.substring(created.indexOf('(') + 1, created.length() - 1);
        CHAOSDKUnityPlugin.CHAOSDKJoinSessionWithID(game, session);
        waitFor("CallbackJoinSessionSucceeded", session);
        assertEquals(session, CHAOSDKUnityPlugin.CHAOSDKCurrentSessionID(game));
        // Cleared so that the next wait sees only this leave's callback, not the earlier success.
        com.unity3d.player.UnityPlayer.sentMessages.clear();
        CHAOSDKUnityPlugin.CHAOSDKLeaveCurrentSession(game);
        waitFor("CallbackLeaveSessionSucceeded", "");
        // This leave, made with a session joined, must reach the backend.
        assertTrue(server.requests.contains("POST /v1/session/leave"));
    }
}
