/*
 * Second step of changing a phone number or mail address. The chosen type decides the title, which
 * enter endpoint gets the number, and the success text. A 200 from that endpoint starts a profile
 * read. Its reply updates the login user and notifies the SDK delegate before the screen closes.
 * The two requests run one after the other through their listeners.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.network.CHAOAPIClient;
import net.syriren.galachaosdk.network.CHAOAPIResponse;

import java.util.Hashtable;

/**
 * Verifies a new phone number or mail address: the "authorizeType" extra picks which, and "value"
 * is the number or address as typed. The authorization number that the server sent is posted to
 * profile/tel/authorize/enter or profile/mail/authorize/enter; on 200 the profile is read again,
 * the change is reported and the screen closes.
 */
public class CHAOAuthorizeViewActivity extends Activity implements View.OnClickListener {
    public static final int CHAOSDKAuthorizeTypeTelephone = 0;
    public static final int CHAOSDKAuthorizeTypeMail = 1;

    private int authorizeType;
    private EditText authNumberField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(CHAOMenuProfileInputViewActivity.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.chao_authorize_view_activity);

        // A missing extra, or any value other than CHAOSDKAuthorizeTypeMail, is treated as a
        // telephone check.
        authorizeType = getIntent().getIntExtra("authorizeType", CHAOSDKAuthorizeTypeTelephone);
        ((TextView) findViewById(R.id.chao_menu_profile_input_view_title)).setText(
                authorizeType == CHAOSDKAuthorizeTypeMail ? R.string.update_mail_address : R.string.update_phone_number);
        ((TextView) findViewById(R.id.firstTextFieldDescriptionLabel)).setText(
                getString(R.string.sent_an_authorization_number_) + " " + getIntent().getStringExtra("value"));
        authNumberField = (EditText) findViewById(R.id.firstTextField);
        findViewById(R.id.chao_auth_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Hashtable<String, String> param = new Hashtable<String, String>();
        // The field text is sent as typed, even when it is empty.
        param.put("auth_number", authNumberField.getText().toString());
        CHAOAPIClient.CHAOAPIClientListener listener = new CHAOAPIClient.CHAOAPIClientListener() {
            @Override
            public void onComplete(CHAOAPIResponse response) {
                // Any other response code does nothing here, and the screen stays open.
                if (response.responseCode == 200) {
                    profileDidAuthorize();
                }
            }
        };
        CHAOAPIClient apiClient = ChaoSDK.sharedInstance(this).apiClient;
        if (authorizeType == CHAOSDKAuthorizeTypeMail) {
            apiClient.api_profile_mail_authorize_enter(param, listener);
        } else {
            apiClient.api_profile_tel_authorize_enter(param, listener);
        }
        CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
    }

    private void profileDidAuthorize() {
        final ChaoSDK sdk = ChaoSDK.sharedInstance(this);
        sdk.apiClient.api_profile(null, new CHAOAPIClient.CHAOAPIClientListener() {
            @Override
            public void onComplete(CHAOAPIResponse response) {
                // The login user is replaced and the delegate notified only when the profile read
                // succeeds. The success status and finish follow whatever it returns, because this
                // code runs only after the enter call returned 200.
                if (response.responseCode == 200) {
                    sdk.modelContext.updateLoginUserWithResponseObject(response.jsonObject);
                    sdk.delegateDidUpdateUserProfile();
                }
                CHAOProgressHUD.showSuccessWithStatus(CHAOAuthorizeViewActivity.this, getString(
                        authorizeType == CHAOSDKAuthorizeTypeMail ? R.string.updating_the_mail_address_has_been_completed
                                : R.string.updating_the_phone_number_has_benn_completed));
                finish();
            }
        });
    }
}
