/*
 * Opens the SDK's Android screens and profile pop-ups through the plug-in entry points and uses
 * them under Robolectric as a person would. Results are checked on the backend through call(...)
 * and through the callbacks the SDK sends to the game. The helpers chain the steps: next() takes
 * the intent an activity just started and builds that activity; click() and idle() run the paused
 * main looper so posted UI work happens; rows() and tapRow() read and tap list rows through the
 * adapter; waitForDialogWith() polls for the pop-up showing a given text. Replies arrive
 * asynchronously, so checks go through waitUntil, waitFor and waitForRequest rather than asserting
 * straight after a click.
 */
package com.selterix.dag.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.ui.CHAOAuthorizeViewActivity;
import net.syriren.galachaosdk.ui.CHAOMenuBlockListActivity;
import net.syriren.galachaosdk.ui.CHAOMenuFriendAcceptListActivity;
import net.syriren.galachaosdk.ui.CHAOMenuFriendListActivity;
import net.syriren.galachaosdk.ui.CHAOMenuFriendSearchListActivity;
import net.syriren.galachaosdk.ui.CHAOMenuProfileEditingTableViewActivity;
import net.syriren.galachaosdk.ui.CHAOMenuProfileInputViewActivity;
import net.syriren.galachaosdk.ui.CHAOMenuSettingTableViewActivity;
import net.syriren.galachaosdk.ui.CHAOMenuTableViewActivity;
import net.syriren.galachaosdk.ui.list.Composer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The SDK's screens, opened through the Unity plug-in and used as a person would, against the backend stand-in. */
public class SdkScreensTest extends SdkTestBase {

    /**
     * Runs every task due now on the main looper; without it, the UI work posted by clicks and
     * replies never runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity that from started, asserts its class, and builds it with that same
     * intent so its extras arrive, taking it through create, start and resume. Each call consumes
     * the started intent; if nothing was started, started is null and the call throws.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    /**
     * Idles after the click so that handlers the click posted have run before the next check.
     */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** The toast shown first after {@code before} toasts: a progress HUD, even if its reply has come. */
    private static Toast toastShownAfter(int before) {
        // Indexes the application's shown-toast list by the count taken before the action, so
        // later toasts do not matter. For example, before = 2 returns the third toast ever shown,
        // and the call throws if the action showed none.
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(before);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, as the user reads them. */
    private static List<String> rows(ListView list) {
        // Each row is built fresh from the adapter with no recycled view, so rows off screen are
        // read too. A visible header is added in brackets before the row's visible body. For
        // example, an "Online" header over an empty-list text gives "[Online]" and then that text;
        // hidden headers and bodies are skipped.
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.header);
            if (header != null && header.getVisibility() == View.VISIBLE) texts.add("[" + header.getText() + "]");
            TextView body = (TextView) row.findViewById(R.id.bodyText);
            if (body != null && body.getVisibility() == View.VISIBLE) texts.add(body.getText().toString());
        }
        return texts;
    }

    private static void tapRow(ListView list, String nickname) {
        // Only Composer items that carry a user can match, so header and empty-text items are
        // skipped. The first nickname match gets an item click with a freshly built row view,
        // followed by an idle.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Composer && ((Composer) item).user != null && nickname.equals(((Composer) item).user.nickname)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(nickname + " is not in the list");
    }

    private Dialog waitForDialogWith(String text) {
        // Polls for up to 15 seconds of wall time, idling the main looper on each turn so that the
        // reply filling the pop-up gets posted. Only the latest dialog is looked at; it matches
        // when either its status text or its nickname text equals the wanted text exactly.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                TextView status = (TextView) dialog.findViewById(R.id.tv_profile_popup_status);
                TextView nickname = (TextView) dialog.findViewById(R.id.tv_profile_popup_nickname);
                if ((status != null && text.equals(status.getText().toString()))
                        || (nickname != null && text.equals(nickname.getText().toString()))) {
                    return dialog;
                }
            }
            sleep();
        }
        throw new AssertionError("No pop-up shows " + text);
    }

    private static Button button(Dialog popup, String label) {
        // The pop-up has two button slots whose labels depend on the relationship; this picks the
        // visible one with the wanted label.
        for (int id : new int[]{R.id.btn_profile_popup1, R.id.btn_profile_popup2}) {
            Button button = (Button) popup.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && label.equals(button.getText().toString())) return button;
        }
        throw new AssertionError("No button " + label);
    }

    private JSONObject profile(JSONObject user) throws Exception {
        // Reads the user's profile straight from the backend, bypassing the SDK, so a check sees
        // what was actually saved.
        return call("GET", "profile", user.getString("token"));
    }

    @Test
    public void profileEditingShowsTheUserAndSavesTheBioAndThePicture() throws Exception {
        final JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        // Starts with the opt-out on and an empty bio, so that both later changes show on the
        // backend.
        call("POST", "profile/update", me.getString("token"), "nickname", "Taro", "search_opt_out", "1", "bio", "");
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentMenuViewController(game);
        ActivityController<CHAOMenuProfileEditingTableViewActivity> controller = next(game, CHAOMenuProfileEditingTableViewActivity.class);
        CHAOMenuProfileEditingTableViewActivity screen = controller.get();
        assertEquals(screen.getString(R.string.regular_user), text(screen, R.id.tv_profile_big));
        assertEquals(me.getString("seq_id"), text(screen, R.id.textViewChaoID));

        ((EditText) screen.findViewById(R.id.et_profile_status)).setText("Golf every day");
        ListView rows = (ListView) screen.findViewById(R.id.lv_profile);
        // Lets the list lay out its rows so that getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        CheckBox optOut = null;
        // Every row has the check box, but it is visible in only one; the last visible one is
        // kept, and click() throws if none was found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View box = rows.getChildAt(i).findViewById(R.id.checkBoxSearch);
            if (box.getVisibility() == View.VISIBLE) optOut = (CheckBox) box;
        }
        click(optOut);
        rows.invalidateViews();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The test waits for the profile callback only after pausing and stopping the screen, so
        // the edits are expected to be sent when it leaves the foreground.
        controller.pause().stop();
        waitFor("CallbackUpdateUserProfile", "");
        assertEquals("Golf every day", profile(me).getString("bio"));
        assertEquals(0, profile(me).getInt("search_opt_out"));
        // Brings the screen back to resumed for the picture steps.
        controller.start().resume();

        click(screen.findViewById(R.id.iv_profile_person));
        // The first item of the picture dialog starts a gallery pick, which is answered with a
        // picked image URI; the screen then starts a crop that carries an output URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 128-by-128 JPEG is written where the crop would write, so the upload has a real file
        // whose size can be compared later.
        Bitmap picture = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Kept so it can be restored once the failed attempt is over; the retry then delivers the
        // same crop result a second time.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // the first upload cannot reach the server
        int toasts = ShadowToast.shownToastCount();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        // The progress HUD the first upload showed; its cancellation marks the end of the failed
        // attempt.
        Toast hud = toastShownAfter(toasts);
        waitUntil(() -> shadowOf(hud).isCancelled());
        System.setProperty("http.proxyPort", port);
        // Cleared so that the next wait cannot match an earlier profile callback.
        com.unity3d.player.UnityPlayer.sentMessages.clear();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor("CallbackUpdateUserProfile", "");
        assertTrue(server.requests.contains("POST /v1/profile/thumbnail/update"));
        // The file served at the new thumbnail URL has the same length as the uploaded file.
        assertEquals(new File(output.getPath()).length(),
                new java.net.URL(profile(me).getString("thumbnail_url")).openStream().readAllBytes().length);
        ImageView shown = (ImageView) screen.findViewById(R.id.iv_profile_person);
        // The image on the screen shows the new 128-pixel picture once it has loaded.
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 128);
    }

    @Test
    public void profileInputChangesNicknameAndPasswordAndIgnoresAnEmptyNickname() throws Exception {
        final JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentProfileUpdateViewController(game);
        CHAOMenuProfileEditingTableViewActivity editing = next(game, CHAOMenuProfileEditingTableViewActivity.class).get();
        ListView rows = (ListView) editing.findViewById(R.id.lv_profile);

        // In the profile list, row 0 opens the nickname input and row 3 the password input; rows 1
        // and 2 are used for phone and mail in the next test.
        rows.performItemClick(null, 0, 0);
        CHAOMenuProfileInputViewActivity nickname = next(editing, CHAOMenuProfileInputViewActivity.class).get();
        ((EditText) nickname.findViewById(R.id.firstTextField)).setText("");
        // An empty nickname is dropped before any update request is made.
        click(nickname.findViewById(R.id.chao_profile_save));
        assertFalse(server.requests.contains("POST /v1/profile/update"));
        ((EditText) nickname.findViewById(R.id.firstTextField)).setText("Taro the Golfer");
        click(nickname.findViewById(R.id.chao_profile_save));
        waitFor("CallbackUpdateUserProfile", "");
        assertEquals("Taro the Golfer", profile(me).getString("nickname"));

        rows.performItemClick(null, 3, 3);
        CHAOMenuProfileInputViewActivity password = next(editing, CHAOMenuProfileInputViewActivity.class).get();
        ((EditText) password.findViewById(R.id.firstTextField)).setText("wrong");
        ((EditText) password.findViewById(R.id.secondTextField)).setText("longer-password");
        // A wrong current password: the HUD closes when the refused reply arrives, and the input
        // screen stays open.
        int toasts = ShadowToast.shownToastCount();
        click(password.findViewById(R.id.chao_profile_save));
        Toast hud = toastShownAfter(toasts);
        waitForRequest("POST /v1/profile/password/update");
        waitUntil(() -> shadowOf(hud).isCancelled());
        assertFalse(password.isFinishing());
        ((EditText) password.findViewById(R.id.firstTextField)).setText("pw1");
        ((EditText) password.findViewById(R.id.secondTextField)).setText("longer-password");
        click(password.findViewById(R.id.chao_profile_save));
        waitForRequest("POST /v1/profile/password/update");
        // Polls a backend login with the new password until it yields a token, which proves the
        // change went through.
        waitUntil(() -> call("POST", "login", null, "mail", "taro@example.com", "password", "longer-password").has("token"));
    }

    @Test
    public void phoneAndMailAreVerifiedWithTheIssuedNumber() throws Exception {
        final JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentProfileUpdateViewController(game);
        CHAOMenuProfileEditingTableViewActivity editing = next(game, CHAOMenuProfileEditingTableViewActivity.class).get();
        ListView rows = (ListView) editing.findViewById(R.id.lv_profile);

        rows.performItemClick(null, 1, 1);
        CHAOMenuProfileInputViewActivity phone = next(editing, CHAOMenuProfileInputViewActivity.class).get();
        ((EditText) phone.findViewById(R.id.firstTextField_nation)).setText("81");
        ((EditText) phone.findViewById(R.id.firstTextField)).setText("09011112222");
        click(phone.findViewById(R.id.chao_profile_save));
        waitForRequest("POST /v1/profile/tel/update");
        // The verification screen starts only after the update reply arrives, hence the wait
        // before next().
        waitUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        CHAOAuthorizeViewActivity verify = next(phone, CHAOAuthorizeViewActivity.class).get();
        ((EditText) verify.findViewById(R.id.firstTextField)).setText(server.issuedCode("81-9011112222"));
        click(verify.findViewById(R.id.chao_auth_send));
        waitUntil(() -> "81-9011112222".equals(profile(me).getString("tel")));
        waitUntil(verify::isFinishing);
        // Verifying the phone raises the user's privilege to authorized.
        assertEquals("authorized", profile(me).getString("privilege"));

        rows.performItemClick(null, 2, 2);
        CHAOMenuProfileInputViewActivity mail = next(editing, CHAOMenuProfileInputViewActivity.class).get();
        ((EditText) mail.findViewById(R.id.firstTextField)).setText("taro@golf.example");
        ((EditText) mail.findViewById(R.id.secondTextField)).setText("pw1");
        click(mail.findViewById(R.id.chao_profile_save));
        waitUntil(() -> shadowOf(mail).peekNextStartedActivity() != null);
        CHAOAuthorizeViewActivity verifyMail = next(mail, CHAOAuthorizeViewActivity.class).get();
        ((EditText) verifyMail.findViewById(R.id.firstTextField)).setText(server.issuedCode("taro@golf.example"));
        click(verifyMail.findViewById(R.id.chao_auth_send));
        waitUntil(() -> "taro@golf.example".equals(profile(me).getString("mail")));
    }

    @Test
    public void menuShowsItsRowsAndGreysFriendRowsForGuests() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        befriend(me, newMailUser("Hanako", "hanako@example.com", "pw2"));
        JSONObject jiro = newMailUser("Jiro", "jiro@example.com", "pw3");
        call("POST", "friends/request", jiro.getString("token"), "seq_id", me.getString("seq_id"));
        initializeAs(me.getString("token"));
        // Held only so the wait below can compare list identity.
        Object loaded = ChaoSDK.sharedInstance(game).modelContext.pendingFriendRequests;
        ActivityController<CHAOMenuTableViewActivity> shown = Robolectric.buildActivity(CHAOMenuTableViewActivity.class).setup();
        CHAOMenuTableViewActivity menu = shown.get();
        // The menu reloads the requests as it resumes; the pop-up knows only the users of the latest list.
        waitUntil(() -> ChaoSDK.sharedInstance(menu).modelContext.pendingFriendRequests != loaded);
        ListView rows = (ListView) menu.findViewById(R.id.listView1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The first row's caption counts friends: one before the approval and two after it.
        assertEquals("1 users", ((TextView) rows.getChildAt(0).findViewById(R.id.list_complex_caption)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.chao_menu_table_view_tv).getVisibility());
        // Row 1 opens the friend request list; row 3 opens the settings.
        rows.performItemClick(null, 1, 0);
        ListView requests = (ListView) next(menu, CHAOMenuFriendAcceptListActivity.class).get().findViewById(R.id.lsComposer);
        tapRow(requests, "Jiro");
        click(button(waitForDialogWith("Jiro"), menu.getString(R.string.approve)));
        waitUntil(() -> ChaoSDK.sharedInstance(menu).modelContext.friendUsers.size() == 2);
        // Pausing and resuming makes the menu reload, so its caption picks up the new friend
        // count.
        shown.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("2 users", ((TextView) rows.getChildAt(0).findViewById(R.id.list_complex_caption)).getText().toString());
        rows.performItemClick(null, 3, 0);
        next(menu, CHAOMenuSettingTableViewActivity.class);
    }

    @Test
    public void approvingASessionMatesRequestKeepsThemOnceAsAFriend() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject jiro = newMailUser("Jiro", "jiro@example.com", "pw3");
        // The requester shares a session with me, so at login the SDK already holds them in
        // friendUsers, marked tentative. Approving must clear that mark without adding a second
        // entry.
        String room = call("POST", "session/create", me.getString("token"), "app_access_key", "key").getString("session_id");
        call("POST", "session/join", me.getString("token"), "session_id", room);
        call("POST", "session/join", jiro.getString("token"), "session_id", room);
        call("POST", "friends/request", jiro.getString("token"), "seq_id", me.getString("seq_id"));
        initializeAs(me.getString("token"));
        ArrayList<net.syriren.galachaosdk.model.CHAOUser> friends = ChaoSDK.sharedInstance(game).modelContext.friendUsers;
        assertTrue(friends.get(0).isTentative);
        CHAOSDKUnityPlugin.CHAOSDKPresentFriendRequestListViewController(game);
        CHAOMenuFriendAcceptListActivity screen = next(game, CHAOMenuFriendAcceptListActivity.class).get();
        tapRow((ListView) screen.findViewById(R.id.lsComposer), "Jiro");
        click(button(waitForDialogWith("Jiro"), screen.getString(R.string.approve)));
        waitUntil(() -> !friends.get(0).isTentative);
        assertEquals(1, friends.size());
    }

    @Test
    public void guestsGetNoFriendScreens() throws Exception {
        initializeAs(newGuest("Jiro").getString("token"));
        // For a guest, the menu shows its notice text and greys out the first row, and tapping
        // that row starts nothing.
        CHAOMenuTableViewActivity menu = Robolectric.buildActivity(CHAOMenuTableViewActivity.class).setup().get();
        ListView rows = (ListView) menu.findViewById(R.id.listView1);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.chao_menu_table_view_tv).getVisibility());
        assertEquals(android.graphics.Color.GRAY,
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_complex_title)).getCurrentTextColor());
        rows.performItemClick(null, 0, 0);
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Each friend screen entry point starts no activity for a guest.
        CHAOSDKUnityPlugin.CHAOSDKPresentFriendListViewController(game);
        CHAOSDKUnityPlugin.CHAOSDKPresentFriendRequestListViewController(game);
        CHAOSDKUnityPlugin.CHAOSDKPresentFriendSearchViewController(game);
        CHAOSDKUnityPlugin.CHAOSDKPresentBlockUserListViewController(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void settingsLogOutAfterConfirming() throws Exception {
        initializeAs(newMailUser("Taro", "taro@example.com", "pw1").getString("token"));
        CHAOMenuSettingTableViewActivity settings = Robolectric.buildActivity(CHAOMenuSettingTableViewActivity.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.listView1);
        // Settings row 0 opens profile editing, and row 2 asks for confirmation before logging
        // out.
        rows.performItemClick(null, 0, 0);
        next(settings, CHAOMenuProfileEditingTableViewActivity.class);
        rows.performItemClick(null, 2, 0);
        assertEquals(settings.getString(R.string.do_you_want_to_log_out),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialogButton(settings.getString(R.string.logout));
        // The test expects the login status callback with "0|" after confirming, and the settings
        // screen then finishes.
        waitFor("CallbackUpdateLoginStatus", "0|");
        assertTrue(settings.isFinishing());
    }

    @Test
    public void friendListShowsItsSectionsWithTheirEmptyTexts() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        befriend(me, newMailUser("Hanako", "hanako@example.com", "pw2"));
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentFriendListViewController(game);
        CHAOMenuFriendListActivity list = next(game, CHAOMenuFriendListActivity.class).get();
        // Four sections appear in a fixed order, each as a bracketed header. The login user is
        // listed under You, and each empty section shows its empty text instead of users.
        assertEquals(java.util.Arrays.asList("[You]", "Taro", "[Online]", list.getString(R.string.there_are_no_friends_online),
                "[Offline]", "Hanako", "[Played together recently]", list.getString(R.string.there_are_no_people_who_played_together_recently)),
                rows((ListView) list.findViewById(R.id.lsComposer)));
    }

    @Test
    public void requestsAreApprovedOrIgnoredAfterConfirming() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = newMailUser("Hanako", "hanako@example.com", "pw2");
        JSONObject jiro = newMailUser("Jiro", "jiro@example.com", "pw3");
        call("POST", "friends/request", hanako.getString("token"), "seq_id", me.getString("seq_id"));
        call("POST", "friends/request", jiro.getString("token"), "seq_id", me.getString("seq_id"));
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentFriendRequestListViewController(game);
        CHAOMenuFriendAcceptListActivity requests = next(game, CHAOMenuFriendAcceptListActivity.class).get();
        ListView list = (ListView) requests.findViewById(R.id.lsComposer);
        assertEquals(2, list.getAdapter().getCount());

        tapRow(list, "Hanako");
        // The first pop-up is found by its request status text, and the second one by the user's
        // nickname.
        Dialog popup = waitForDialogWith(requests.getString(R.string.friend_request_is_coming));
        click(button(popup, requests.getString(R.string.approve)));
        waitUntil(() -> call("GET", "friends", me.getString("token")).getJSONArray("friends").length() == 1);

        tapRow(list, "Jiro");
        popup = waitForDialogWith("Jiro");
        // Ignoring asks for confirmation first; confirming removes the request without adding a
        // friend.
        click(button(popup, requests.getString(R.string.ignore)));
        assertEquals(requests.getString(R.string.do_you_ignore_a_friend_request),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(requests.getString(R.string.ignore));
        waitUntil(() -> call("GET", "friends/pending", me.getString("token")).getJSONArray("requests").length() == 0);
        assertEquals(1, call("GET", "friends", me.getString("token")).getJSONArray("friends").length());
    }

    @Test
    public void searchFindsUsersByNameAndIdAndSendsAFriendRequest() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = newMailUser("Hanako", "hanako@example.com", "pw2");
        newMailUser("Hanae", "hanae@example.com", "pw3");
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentFriendSearchViewController(game);
        CHAOMenuFriendSearchListActivity search = next(game, CHAOMenuFriendSearchListActivity.class).get();
        ListView list = (ListView) search.findViewById(R.id.lsComposer);

        ((EditText) search.findViewById(R.id.editTextSearch)).setText("Nobody");
        // A search with no match ends with a single no-match row and its HUD cancelled.
        int toasts = ShadowToast.shownToastCount();
        click(search.findViewById(R.id.buttonSearch));
        Toast hud = toastShownAfter(toasts);
        waitUntil(() -> rows(list).contains(search.getString(R.string.there_are_no_users_was_matched)));
        assertTrue(shadowOf(hud).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        ((EditText) search.findViewById(R.id.editTextSearch)).setText("Han");
        ShadowChoreographer.setPaused(true); // no frame runs between the results and the drag
        click(search.findViewById(R.id.buttonSearch));
        // The results are in the adapter, but the paused frames have not laid them out yet.
        waitUntil(() -> rows(list).contains("Hanae"));
        // A drag before the frame that lays the two results out in place of the one "no match" row.
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 80, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 80, 0));
        ShadowChoreographer.setPaused(false);
        // Frames run again, and the list must still show the found users after the drag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(rows(list).contains("Hanako"));

        // Switches to search by id; a search by the friend's seq_id then drops the other name
        // match.
        click(search.findViewById(R.id.buttonID));
        ((EditText) search.findViewById(R.id.editTextSearch)).setText(hanako.getString("seq_id"));
        click(search.findViewById(R.id.buttonSearch));
        waitUntil(() -> !rows(list).contains("Hanae"));
        assertTrue(rows(list).contains("Hanako"));

        tapRow(list, "Hanako");
        Dialog popup = waitForDialogWith("Hanako");
        click(button(popup, search.getString(R.string.become_friends)));
        // The request lands in the found user's pending list.
        waitUntil(() -> call("GET", "friends/pending", hanako.getString("token")).getJSONArray("requests").length() == 1);
    }

    @Test
    public void blockListUnblocks() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = newMailUser("Hanako", "hanako@example.com", "pw2");
        befriend(me, hanako);
        // Blocked through the backend before login, so the block list holds the friend.
        call("POST", "friends/block", me.getString("token"), "seq_id", hanako.getString("seq_id"));
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentBlockUserListViewController(game);
        CHAOMenuBlockListActivity blocked = next(game, CHAOMenuBlockListActivity.class).get();
        ListView list = (ListView) blocked.findViewById(R.id.lsComposer);
        tapRow(list, "Hanako");
        Dialog popup = waitForDialogWith(blocked.getString(R.string.blocking));
        click(button(popup, blocked.getString(R.string.unblock)));
        // Unblocking clears the blocked flag of the only friend on the backend.
        waitUntil(() -> !call("GET", "friends", me.getString("token")).getJSONArray("friends").getJSONObject(0).getBoolean("blocked"));
    }

    @Test
    public void profilePopUpsForTheLoginUserAKnownUserAndAFetchedOne() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = newMailUser("Hanako", "hanako@example.com", "pw2");
        JSONObject jiro = newMailUser("Jiro", "jiro@example.com", "pw3");
        befriend(me, hanako);
        initializeAs(me.getString("token"));

        // The login user's pop-up shows the You status; closing it with the X sends the close
        // callback.
        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOProfileViewOfLoginUser(game);
        Dialog popup = waitForDialogWith(game.getString(R.string.you));
        click(popup.findViewById(R.id.iv_profile_popup_x));
        waitFor("CallbackCloseUserPopupViewController", "");

        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOProfileViewForUser(game, hanako.getString("seq_id"));
        popup = waitForDialogWith("Hanako");
        // Blocking asks for confirmation before anything is sent.
        click(button(popup, game.getString(R.string.block)));
        assertEquals(game.getString(R.string.do_you_want_to_block),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(game.getString(R.string.block));
        waitUntil(() -> call("GET", "friends", me.getString("token")).getJSONArray("friends").getJSONObject(0).getBoolean("blocked"));

        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOProfileViewForUser(game, jiro.getString("seq_id"));
        // A user the SDK has not loaded is fetched from the backend before the pop-up shows.
        waitForRequest("GET /v1/users/" + jiro.getString("seq_id"));
        popup = waitForDialogWith("Jiro");
        click(button(popup, game.getString(R.string.become_friends)));
        waitUntil(() -> call("GET", "friends/pending", jiro.getString("token")).getJSONArray("requests").length() == 1);
    }

    @Test
    public void refusedFriendRequestShowsTheServersErrorInsteadOfSent() throws Exception {
        JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        JSONObject hanako = newMailUser("Hanako", "hanako@example.com", "pw2");
        initializeAs(me.getString("token"));
        // Befriended on the backend after login, so the SDK still offers to become friends. The
        // server refuses the request, its error becomes the toast's title, and no request is left
        // pending.
        befriend(me, hanako);
        CHAOSDKUnityPlugin.CHAOSDKPresentCHAOProfileViewForUser(game, hanako.getString("seq_id"));
        Dialog popup = waitForDialogWith("Hanako");
        click(button(popup, game.getString(R.string.become_friends)));
        waitUntil(() -> "Already friends".equals(LoginFormTest.latestToastTitle()));
        assertEquals(0, call("GET", "friends/pending", hanako.getString("token")).getJSONArray("requests").length());
    }
}
