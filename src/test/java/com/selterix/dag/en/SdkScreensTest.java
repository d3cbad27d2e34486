package com.selterix.dag.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The SDK's screens, opened through the Unity plug-in and used as a person would, against the backend stand-in. */
public class SdkScreensTest extends SdkTestBase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, as the user reads them. */
    private static List<String> rows(ListView list) {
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
        for (int id : new int[]{R.id.btn_profile_popup1, R.id.btn_profile_popup2}) {
            Button button = (Button) popup.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && label.equals(button.getText().toString())) return button;
        }
        throw new AssertionError("No button " + label);
    }

    private static void confirm(String label) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = alert.getButton(which);
            if (button != null && label.equals(button.getText().toString())) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No dialog button " + label);
    }

    private JSONObject profile(JSONObject user) throws Exception {
        return call("GET", "profile", user.getString("token"));
    }

    private void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            idle();
            sleep();
        }
    }

    @Test
    public void profileEditingShowsTheUserAndSavesTheBioAndThePicture() throws Exception {
        final JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentMenuViewController(game);
        ActivityController<CHAOMenuProfileEditingTableViewActivity> controller = next(game, CHAOMenuProfileEditingTableViewActivity.class);
        CHAOMenuProfileEditingTableViewActivity screen = controller.get();
        assertEquals(screen.getString(R.string.regular_user), text(screen, R.id.tv_profile_big));
        assertEquals(me.getString("seq_id"), text(screen, R.id.textViewChaoID));

        ((EditText) screen.findViewById(R.id.et_profile_status)).setText("Golf every day");
        controller.pause().stop();
        waitFor("CallbackUpdateUserProfile", "");
        assertEquals("Golf every day", profile(me).getString("bio"));
        controller.start().resume();

        click(screen.findViewById(R.id.iv_profile_person));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        com.unity3d.player.UnityPlayer.sentMessages.clear();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", "cropped"));
        waitFor("CallbackUpdateUserProfile", "");
        assertTrue(server.requests.contains("POST /v1/profile/thumbnail/update"));
        assertEquals(new File(output.getPath()).length(),
                new java.net.URL(profile(me).getString("thumbnail_url")).openStream().readAllBytes().length);
    }

    @Test
    public void profileInputChangesNicknameAndPasswordAndIgnoresAnEmptyNickname() throws Exception {
        final JSONObject me = newMailUser("Taro", "taro@example.com", "pw1");
        initializeAs(me.getString("token"));
        CHAOSDKUnityPlugin.CHAOSDKPresentProfileUpdateViewController(game);
        CHAOMenuProfileEditingTableViewActivity editing = next(game, CHAOMenuProfileEditingTableViewActivity.class).get();
        ListView rows = (ListView) editing.findViewById(R.id.lv_profile);

        rows.performItemClick(null, 0, 0);
        CHAOMenuProfileInputViewActivity nickname = next(editing, CHAOMenuProfileInputViewActivity.class).get();
        ((EditText) nickname.findViewById(R.id.firstTextField)).setText("");
        click(nickname.findViewById(R.id.chao_profile_save));
        assertFalse(server.requests.contains("POST /v1/profile/update"));
        ((EditText) nickname.findViewById(R.id.firstTextField)).setText("Taro the Golfer");
        click(nickname.findViewById(R.id.chao_profile_save));
        waitFor("CallbackUpdateUserProfile", "");
        assertEquals("Taro the Golfer", profile(me).getString("nickname"));

        rows.performItemClick(null, 3, 3);
        CHAOMenuProfileInputViewActivity password = next(editing, CHAOMenuProfileInputViewActivity.class).get();
        ((EditText) password.findViewById(R.id.firstTextField)).setText("pw1");
        ((EditText) password.findViewById(R.id.secondTextField)).setText("longer-password");
        click(password.findViewById(R.id.chao_profile_save));
        waitForRequest("POST /v1/profile/password/update");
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
        waitUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        CHAOAuthorizeViewActivity verify = next(phone, CHAOAuthorizeViewActivity.class).get();
        ((EditText) verify.findViewById(R.id.firstTextField)).setText(server.issuedCode("81-9011112222"));
        click(verify.findViewById(R.id.chao_auth_send));
        waitUntil(() -> "81-9011112222".equals(profile(me).getString("tel")));
        waitUntil(verify::isFinishing);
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
}
