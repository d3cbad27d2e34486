/*
 * Opens the SDK's login and registration forms through the Unity plug-in and drives them by typing
 * into fields and clicking views, as a person would. Every form is started from a session that
 * initialized without a token. The captured launch intent is then built into a
 * CHAOLoginViewActivity. Clicks idle the main looper so handlers run before checks, and results
 * are read from the dismiss and initialize callbacks, alert dialogs, toasts and the keychain.
 */
package com.selterix.dag.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.syriren.galachaosdk.model.CHAOKeychain;
import net.syriren.galachaosdk.ui.CHAOLoginViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login and registration forms, opened through the Unity plug-in and used as a person would. */
public class LoginFormTest extends SdkTestBase {

    /**
     * Robolectric only records activities that are started, so the form is built from the captured
     * intent. Initialize must report 3 (no token) first, so each test starts logged out.
     */
    private CHAOLoginViewActivity open(boolean registration) {
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        waitFor("CallbackInitializeSDK", "3");
        if (registration) CHAOSDKUnityPlugin.CHAOSDKPresentRegistrationForm(game, 0);
        else CHAOSDKUnityPlugin.CHAOSDKPresentLoginForm(game, 0);
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(CHAOLoginViewActivity.class, started).setup().get();
    }

    private static void type(CHAOLoginViewActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs anything the click posted to the main looper, such as dialogs
     * and view switches.
     */
    private static void click(CHAOLoginViewActivity form, int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns "" when no toast has been shown or the toast has no title view, so callers can
     * compare with equals and never see null.
     */
    static String latestToastTitle() {
        TextView title = ShadowToast.getLatestToast() == null ? null
                : (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_title);
        return title == null ? "" : title.getText().toString();
    }

    @Test
    public void mailLoginChecksTheAddressThenLogsInAndComesOnline() throws Exception {
        newMailUser("Hanako", "hanako@example.com", "secret1");
        CHAOLoginViewActivity form = open(false);
        click(form, R.id.btn_select_login_style_form_view_mail);
        type(form, R.id.et_login_mail_form_view_mail, "hanako at example");
        type(form, R.id.et_login_mail_form_view_pw, "secret1");
        // The address has no @, so an alert with the address message is shown and no login request
        // is sent.
        click(form, R.id.btn_login_mail_form_view_login);
        assertEquals(form.getString(R.string.enter_the_correct_mail_address),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(server.requests.contains("POST /v1/login"));

        type(form, R.id.et_login_mail_form_view_mail, "hanako@example.com");
        click(form, R.id.btn_login_mail_form_view_login);
        // A good address logs in: the form closes with 1, initialize reports 1 and a token is
        // stored.
        waitFor("CallbackDismissLoginForm", "1");
        waitFor("CallbackInitializeSDK", "1");
        assertTrue(form.isFinishing());
        assertNotNull(CHAOKeychain.sharedKeychain().loginToken());
    }

    @Test
    public void wrongPasswordDismissesTheFormAndShowsTheServersError() throws Exception {
        newMailUser("Hanako", "hanako@example.com", "secret1");
        CHAOLoginViewActivity form = open(false);
        click(form, R.id.btn_select_login_style_form_view_mail);
        type(form, R.id.et_login_mail_form_view_mail, "hanako@example.com");
        type(form, R.id.et_login_mail_form_view_pw, "wrong");
        click(form, R.id.btn_login_mail_form_view_login);
        // A wrong password closes the form with 0, shows a "Login failed" toast and stores no
        // token.
        waitFor("CallbackDismissLoginForm", "0");
        assertEquals("Login failed", latestToastTitle());
        assertEquals(null, CHAOKeychain.sharedKeychain().loginToken());
    }

    @Test
    public void smsLoginWithTheIssuedNumber() {
        CHAOLoginViewActivity form = open(false);
        click(form, R.id.btn_select_login_style_form_view_sms);
        type(form, R.id.et_login_nation_form_view_tel, "81");
        type(form, R.id.et_login_tel_form_view_tel, "0901234");
        // Seven digits are rejected with the phone-number alert before any request.
        click(form, R.id.btn_login_tel_form_view_ok);
        assertEquals(form.getString(R.string.enter_the_correct_phone_number),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(form, R.id.et_login_tel_form_view_tel, "09012345678");
        click(form, R.id.btn_login_tel_form_view_ok);
        // A valid number brings up a confirm dialog, and pressing its positive button sends the
        // tel request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRequest("POST /v1/authorize/tel");
        // Waits until the view two levels above the code field is visible, which shows the code
        // entry screen is up.
        while (form.findViewById(R.id.et_authorize_form_view_receive).getRootView() == null
                || ((View) form.findViewById(R.id.et_authorize_form_view_receive).getParent().getParent()).getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // The issued code is looked up by country code, a dash, and the number without its leading
        // 0: "81" and "09012345678" give "81-9012345678".
        type(form, R.id.et_authorize_form_view_receive, server.issuedCode("81-9012345678"));
        click(form, R.id.btn_authorize_form_view_auth);
        waitFor("CallbackDismissLoginForm", "1");
        waitFor("CallbackInitializeSDK", "1");
    }

    @Test
    public void passwordRecoveryIsSentAndClosingCancels() {
        CHAOLoginViewActivity form = open(false);
        click(form, R.id.btn_select_login_style_form_view_mail);
        type(form, R.id.et_login_mail_form_view_mail, "hanako@example.com");
        // The help link carries the typed address into the recovery form.
        click(form, R.id.tv_login_mail_form_view_help);
        assertEquals("hanako@example.com",
                ((EditText) form.findViewById(R.id.et_password_recovery_form_view_mail)).getText().toString());
        click(form, R.id.btn_password_recovery_form_view_send);
        waitForRequest("POST /v1/password_recovery");
        // Polls for up to 10 s, idling the looper, until the sent-mail toast is shown.
        long deadline = System.currentTimeMillis() + 10000;
        while (!form.getString(R.string.sent_a_mail_please_check).equals(latestToastTitle()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(form.getString(R.string.sent_a_mail_please_check), latestToastTitle());

        // Closing the form without logging in ends with dismiss 0.
        click(form, R.id.iv_login_mail_form_view_close);
        waitFor("CallbackDismissLoginForm", "0");
    }

    @Test
    public void registrationMakesAGuestThatComesOnline() {
        CHAOLoginViewActivity form = open(true);
        // Registration only needs a nickname. It makes a guest, so the form closes with 1,
        // initialize reports 1 and the login status becomes Login.
        type(form, R.id.et_nickname_form_view_nickname, "Jiro");
        click(form, R.id.btn_nickname_form_view_login);
        waitFor("CallbackDismissLoginForm", "1");
        waitFor("CallbackInitializeSDK", "1");
        assertEquals("Login", CHAOSDKUnityPlugin.CHAOSDKCurrentLoginStatus(game));
    }
}
