/*
 * Edits one field of the logged-in user's profile (nickname, telephone number, mail address or
 * password) on a shared form, chosen by the int extra "updateProfileType". onCreate first hides
 * the optional widgets, then shows, labels and limits the fields for that one type, and wires
 * length counters through TextWatchers. Save runs saveProfileButtonDidPushed, which closes the
 * screen when the value is unchanged and otherwise calls the matching update method. Each update
 * method builds a Hashtable of form parameters, hands it to the SDK's API client with a listener,
 * and shows a modal progress HUD; the listener then acts on the response code.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Hashtable;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.network.CHAOAPIClient;
import net.syriren.galachaosdk.network.CHAOAPIClientExecutionPool;
import net.syriren.galachaosdk.network.CHAOAPIResponse;
import net.syriren.galachaosdk.util.CHAOUserInfo;

public class CHAOMenuProfileInputViewActivity extends Activity implements
		View.OnClickListener {

	/**
	 * API level 9 (Gingerbread) is the first with sensor-driven landscape, so onCreate compares
	 * the running SDK_INT against it before requesting that orientation.
	 */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Same value as ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE: landscape either way round,
	 * following the sensor.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	/**
	 * Codes matched against the "updateProfileType" extra in onCreate and
	 * saveProfileButtonDidPushed; any other value leaves the title and fields as the layout
	 * defines them, with the optional widgets hidden, and Save does nothing.
	 */
	public static int CHAOSDKUpdateProfileTypeNickname = 0;
	public static int CHAOSDKUpdateProfileTypeTelephone = 1;
	public static int CHAOSDKUpdateProfileTypeMail = 2;
	public static int CHAOSDKUpdateProfileTypePassword = 3;

	private TextView title, firstTextFieldCounterLabel,
			firstTextFieldDescriptionLabel, firstTextFieldPlusLabel;
	private Button saveButton;
	private EditText firstTextField, secondTextField, firstTextNationField;
	/**
	 * Set once in onCreate from the extra and read by saveProfileButtonDidPushed to route Save.
	 */
	private int updateProfileType;
	/**
	 * The SDK's login user as read in onCreate; supplies the initial values and the stored values
	 * that Save compares against.
	 */
	private CHAOUser updateUser;
	private CHAOAPIClientExecutionPool executionPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chao_menu_profile_input_view_activity);

		this.executionPool = new CHAOAPIClientExecutionPool();
		// The extra is fetched as an Integer and unboxed, so the launching Intent must carry
		// "updateProfileType"; without extras or without that key onCreate throws a
		// NullPointerException.
		Intent intent = getIntent();

		// アップデートタイプをフィールドへ
		this.updateProfileType = ((Integer) (intent.getExtras()
				.get("updateProfileType"))).intValue();

		// loginUserをフィールドへ
		this.updateUser = ChaoSDK.sharedInstance(this).modelContext.loginUser;

		View backButton = findViewById(R.id.chao_menu_profile_input_view_left_bar_btn_item);
		backButton.setOnClickListener(this);

		this.title = (TextView) findViewById(R.id.chao_menu_profile_input_view_title);
		// The plus label and the country-code field are only for the telephone form; both start
		// hidden and the telephone branch shows them again.
		this.firstTextFieldPlusLabel = (TextView) findViewById(R.id.firstTextFieldPlusLabel);

		this.saveButton = (Button) findViewById(R.id.chao_profile_save);
		saveButton.setOnClickListener(this);

		// キーボード表示時はレイアウトをリサイズせずにパンする
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// firstTextFieldPlusLabelを消しておく
		firstTextFieldPlusLabel.setVisibility(View.GONE);

		// inputViewをセットアップ
		this.firstTextField = (EditText) findViewById(R.id.firstTextField);
		this.firstTextFieldCounterLabel = (TextView) findViewById(R.id.firstTextFieldCounterLabel);
		this.firstTextFieldDescriptionLabel = (TextView) findViewById(R.id.firstTextFieldDescriptionLabel);

		this.firstTextNationField = (EditText) findViewById(R.id.firstTextField_nation);
		this.firstTextNationField.setVisibility(View.GONE);

		this.secondTextField = (EditText) findViewById(R.id.secondTextField);
		// Only the mail and password forms use the second field, so it starts hidden.
		this.secondTextField.setVisibility(View.GONE);

		// Read here for the telephone branch, which pre-fills the country-code field from it.
		CHAOUserInfo cui = CHAOUserInfo
				.sharedUserInfo(CHAOMenuProfileInputViewActivity.this);
		// init view
		if (this.updateProfileType == CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeMail) {
			this.title.setText(this.getResources().getString(
					R.string.update_mail_address));
			this.firstTextFieldDescriptionLabel
					.setText(this.getResources().getString(
							R.string.enter_a_mail_address));
			// matchLayout rewrites the existing params to full width and wrap-content height;
			// passing them back through setLayoutParams makes the change take effect.
			this.firstTextField
					.setLayoutParams(this
							.matchLayout(this.firstTextField.getLayoutParams()));
			// Pre-filled with the stored address, so Save can detect an unchanged value and just
			// close.
			this.firstTextField.setText(this.updateUser.mailAddress);
			this.firstTextField.setHint(this.getResources().getString(
					R.string.mail_address));
			// カウンタラベルは使わないので空にする
			this.firstTextFieldCounterLabel.setText("");
			// 2番目のテキスト
			this.secondTextField.setVisibility(View.VISIBLE);
			// メールアドレスの登録有無でパスワード欄のヒントが異なる
			if (this.updateUser.mailAddress != null
					&& this.updateUser.mailAddress.length() > 0) {
				// 登録済み: 現在のパスワード
				this.secondTextField.setHint(this.getResources().getString(
						R.string.current_password));
			} else {
				// 未登録: 新しいパスワード
				this.secondTextField.setHint(this.getResources().getString(
						R.string.new_password));
			}
			// Masks the password typed alongside the mail address.
			this.secondTextField
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		} else if (this.updateProfileType == CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeNickname) {
			this.title.setText(this.getResources().getString(
					R.string.update_nickname));
			this.firstTextFieldDescriptionLabel
					.setText(this.getResources().getString(
							R.string.enter_a_nickname));
			this.firstTextField
					.setLayoutParams(this
							.matchLayout(this.firstTextField.getLayoutParams()));
			// Pre-filled nickname; the LengthFilter caps typing at 20 characters, matching the
			// counter's "/20".
			this.firstTextField.setText(this.updateUser.nickname);
			this.firstTextField
					.setFilters(new InputFilter[] { new LengthFilter(20) });
			// Redraws the counter on each edit: white for 1 to 20 characters and red otherwise, so
			// clearing the field shows "0/20" in red.
			this.firstTextField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					firstTextFieldCounterLabel.setText(Integer.toString(s.length()) + "/20");
					if (s.length() <= 20 && s.length() >= 1) {
						firstTextFieldCounterLabel.setTextColor(Color.WHITE);
					} else {
						firstTextFieldCounterLabel.setTextColor(Color.RED);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
			// 最初は必ず表示されるので,その時点のユーザー名でlabelを更新
			int nickLength = 0;
			if (this.updateUser.nickname != null) {
				nickLength = this.updateUser.nickname.length();
			}
			// The watcher was added after setText, so it never saw the initial text and the
			// counter is computed here from the stored nickname; e.g. "Taro" gives "4/20" in
			// white, and a null nickname gives "0/20" in red.
			this.firstTextFieldCounterLabel.setText(Integer.toString(nickLength) + "/20");
			this.firstTextFieldCounterLabel.setTextColor(Color.RED);
			if (nickLength <= 20 && nickLength >= 1) {
				this.firstTextFieldCounterLabel.setTextColor(Color.WHITE);
			} else {
				this.firstTextFieldCounterLabel.setTextColor(Color.RED);
			}
		} else if (this.updateProfileType == CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypePassword) {
			this.title.setText(this.getResources().getString(
					R.string.update_password));
			this.firstTextFieldDescriptionLabel
					.setText(this.getResources().getString(
							R.string.enter_the_password));
			this.firstTextField
					.setLayoutParams(this
							.matchLayout(this.firstTextField.getLayoutParams()));
			// The first field takes the current password and the second the new one, matching the
			// "old_password" and "new_password" keys updatePassword sends.
			this.firstTextField.setHint(this.getResources().getString(
					R.string.current_password));
			this.firstTextField
					.setFilters(new InputFilter[] { new LengthFilter(32) });
			// The counter tracks only the first field: white from 8 to 32 characters, red outside;
			// e.g. 7 characters shows "7/32" in red.
			this.firstTextField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					firstTextFieldCounterLabel.setText(Integer.toString(s.length()) + "/32");
					if (s.length() <= 32 && s.length() >= 8) {
						firstTextFieldCounterLabel.setTextColor(Color.WHITE);
					} else {
						firstTextFieldCounterLabel.setTextColor(Color.RED);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
			// The field starts empty, so the counter starts at zero.
			this.firstTextFieldCounterLabel.setText("0/32");
			// set second field
			this.secondTextField.setVisibility(View.VISIBLE);
			this.secondTextField.setHint(this.getResources().getString(
					R.string.new_password));
			// パスワードを隠す
			this.firstTextField
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.secondTextField
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (this.updateProfileType == CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeTelephone) {
			this.title.setText(this.getResources().getString(
					R.string.update_phone_number));
			this.firstTextFieldDescriptionLabel
					.setText(this.getResources().getString(
							R.string.enter_a_phone_number));
			this.firstTextNationField.setVisibility(View.VISIBLE);
			this.firstTextFieldPlusLabel.setVisibility(View.VISIBLE);
			this.firstTextNationField.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The country calling code from the shared user info fills the separate country-code
			// field; updateTelephone joins it to the number with "-".
			this.firstTextNationField.setText(cui.UserCountryTelNumber());

			// 初期からlabelの更新しておく
			int telephoneLength = (this.updateUser.telephoneNumber == null ? 0
					: this.updateUser.telephoneNumber.length());
			// The counter starts from the length of the stored telephone number, or 0 when none is
			// stored.
			this.firstTextFieldCounterLabel.setText(Integer.toString(telephoneLength)
							+ "/15");
			this.firstTextField.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Number-only keyboard, capped at 15 digits to match the "/15" counter.
			this.firstTextField
					.setFilters(new InputFilter[] { new LengthFilter(15) });
			this.firstTextField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// While typing, the counter turns white only for 10 to 15 digits; e.g. 9
					// digits shows "9/15" in red.
					firstTextFieldCounterLabel.setText(Integer.toString(s.length()) + "/15");
					if (s.length() <= 15 && s.length() >= 10) {
						firstTextFieldCounterLabel.setTextColor(Color.WHITE);
					} else {
						firstTextFieldCounterLabel.setTextColor(Color.RED);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) { }
			});
			// At start only a stored length of 10 or 11 keeps the layout's color; any other
			// length, including 0, turns the counter red.
			if (telephoneLength >= 10
					&& telephoneLength <= 11) {

			} else {
				this.firstTextFieldCounterLabel.setTextColor(Color.RED);
			}
		}

		// 横向き(センサー)に固定
        if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
            // Sensor landscape is requested only where the device reports API 9 or later; older
            // devices keep their default orientation.
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On destroy, asks the SDK to dismiss both its chat input view and its input view,
		// animated.
		ChaoSDK.sharedInstance(this).dismissCHAOChatInputViewAnimated(this, true);
		ChaoSDK.sharedInstance(this).dismissCHAOInputViewAnimated(this, true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i("DAG", "onBackPressed");
		// The back button and both 200 success paths come through here, so the keyboard is hidden
		// for both fields before the screen finishes.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				this.firstTextField.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(
				this.secondTextField.getWindowToken(), 0);

		this.finish();
	}

	@Override
	public void onClick(View v) {
		// The back button reuses onBackPressed; the save button starts the save flow.
		if (v.getId() == R.id.chao_menu_profile_input_view_left_bar_btn_item) {
			// back処理
			this.onBackPressed();
		} else if (v.getId() == R.id.chao_profile_save) {
			this.saveProfileButtonDidPushed();
		}
	}

	public void saveProfileButtonDidPushed() {
		// Nickname, telephone and mail compare the typed text with the stored value and close
		// without a request when equal; password always sends. An empty field never equals a null
		// stored value, so it falls through to the update method, whose own empty check then sends
		// nothing.
		if (this.updateProfileType == CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeNickname) {
			if (this.firstTextField.getText().toString()
					.equals(this.updateUser.nickname)) {

				this.onBackPressed();
			} else {
				this.updateNickname();
			}
		} else if (this.updateProfileType == CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeTelephone) {
			if (this.firstTextField.getText().toString()
					.equals(this.updateUser.telephoneNumber)) {

				this.onBackPressed();
			} else {
				this.updateTelephone();
			}
		} else if (this.updateProfileType == CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeMail) {
			if (this.firstTextField.getText().toString()
					.equals(this.updateUser.mailAddress)) {

				this.onBackPressed();
			} else {
				// メールアドレス
				this.updateMailAddress();
			}
		} else if (this.updateProfileType == CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypePassword) {
			this.updatePassword();
		}
	}

	public void updateNickname() {
		// An empty nickname sends nothing and the screen stays open with no message.
		String nickname = this.firstTextField.getText().toString();
		if (nickname.length() != 0) {
			// A user object is filled from the login user via setValuesWithUser and given the new
			// nickname; the local model is updated from it only after a 200 response.
			final CHAOUser updatedUser = new CHAOUser();
			updatedUser.setValuesWithUser(ChaoSDK.sharedInstance(this).modelContext.loginUser);
			updatedUser.nickname = nickname;
			// search_opt_out is sent as "1" when the user opted out of search and "0" otherwise,
			// so the request repeats the current value alongside the bio.
			String search_opt_out_key = "0";

			if (updatedUser.searchOptOut == true) {
				search_opt_out_key = "1";
			}

			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("nickname", nickname);
			param.put("search_opt_out", search_opt_out_key);
			// Hashtable rejects null values, so a user with no bio sends an empty one.
			param.put("bio", updatedUser.bio == null ? "" : updatedUser.bio);

			ChaoSDK.sharedInstance(this).apiClient.api_profile_update(param,
					new CHAOAPIClient.CHAOAPIClientListener() {
						@Override
						public void onComplete(CHAOAPIResponse response) {
							// Only a 200 response updates the local user, notifies the delegate
							// and closes the screen. Other codes close the HUD and leave the screen
							// open.
							if (response.responseCode == 200) {
								CHAOProgressHUD.showSuccessWithStatus(
										CHAOMenuProfileInputViewActivity.this,
										CHAOMenuProfileInputViewActivity.this
												.getResources().getString(
														R.string.update_nickname));
								// sdk内部のユーザー情報の更新
								// apiResponseのユーザーデータとは別に, ここで更新
								ChaoSDK.sharedInstance(CHAOMenuProfileInputViewActivity.this).modelContext
										.updateLoginUserWithUser(updatedUser);

								// 外部への受け渡し
								ChaoSDK.sharedInstance(CHAOMenuProfileInputViewActivity.this)
										.delegateDidUpdateUserProfile();

								CHAOMenuProfileInputViewActivity.this
										.onBackPressed();
							} else {
								CHAOProgressHUD.dismiss(CHAOMenuProfileInputViewActivity.this);
							}
						}
					});
			// The HUD is shown right after the request is handed to the client; the listener
			// replaces it with a success status or dismisses it.
			CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
		}
	}

	public void updateTelephone() {
		String phonenum = this.firstTextField.getText().toString();
		String nationnum = this.firstTextNationField.getText().toString();

		// An empty number sends nothing.
		if (phonenum.length() != 0) {
			Hashtable<String, String> param = new Hashtable<String, String>();
			// Only one leading zero is dropped before the country code is joined: country "44" and
			// number "07123456789" send tel "44-7123456789".
			if (phonenum.startsWith("0")) {
				phonenum = phonenum.substring(1);
			}
			param.put("tel", nationnum + "-" + phonenum);

			ChaoSDK.sharedInstance(this).apiClient.api_profile_tel_update(
					param, new CHAOAPIClient.CHAOAPIClientListener() {
						@Override
						public void onComplete(CHAOAPIResponse response) {
							// 202 opens the telephone authorization screen with the number as
							// typed, leading zero kept; 403 shows a try-later error; other codes
							// do nothing in this listener.
							if (response.responseCode == 202) {
								Intent intent = new Intent(CHAOMenuProfileInputViewActivity.this, CHAOAuthorizeViewActivity.class);
								intent.putExtra(
										"authorizeType",
										CHAOAuthorizeViewActivity.CHAOSDKAuthorizeTypeTelephone);
								intent.putExtra("value",
										CHAOMenuProfileInputViewActivity.this.firstTextField
												.getText().toString());
								CHAOMenuProfileInputViewActivity.this
										.startActivity(intent);
							} else if (response.responseCode == 403) {
								CHAOProgressHUD
										.showErrorWithStatus(
												CHAOMenuProfileInputViewActivity.this,
												CHAOMenuProfileInputViewActivity.this
														.getResources()
														.getString(
																R.string.please_try_again_at_a_later_time));
							}
						}
					});
			CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
		}
	}

	public void updateMailAddress() {
		String email = this.firstTextField.getText().toString();
		String password = this.secondTextField.getText().toString();

		// Both the address and the password must be non-empty, or nothing is sent.
		if (email.length() != 0 && password.length() != 0) {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("mail", email);
			param.put("password", password);

			ChaoSDK.sharedInstance(this).apiClient.api_profile_mail_update(
					param, new CHAOAPIClient.CHAOAPIClientListener() {
						@Override
						public void onComplete(CHAOAPIResponse response) {
							// 202 hands the typed address to the mail authorization screen; 403
							// shows a try-later error.
							if (response.responseCode == 202) {
								Intent intent = new Intent(
										CHAOMenuProfileInputViewActivity.this,
										CHAOAuthorizeViewActivity.class);
								intent.putExtra(
										"authorizeType",
										CHAOAuthorizeViewActivity.CHAOSDKAuthorizeTypeMail);
								intent.putExtra("value",
										CHAOMenuProfileInputViewActivity.this.firstTextField
												.getText().toString());
								CHAOMenuProfileInputViewActivity.this.startActivity(intent);
							} else if (response.responseCode == 403) {
								CHAOProgressHUD
										.showErrorWithStatus(
												CHAOMenuProfileInputViewActivity.this,
												CHAOMenuProfileInputViewActivity.this
														.getResources()
														.getString(
																R.string.please_try_again_at_a_later_time));
							}
						}
					});
			CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
		}
	}

	public void updatePassword() {
		// No empty or length check here: both fields go to the server as typed, even when empty.
		String old_pass = this.firstTextField.getText().toString();
		String new_pass = this.secondTextField.getText().toString();

		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("old_password", old_pass);
		param.put("new_password", new_pass);

		ChaoSDK.sharedInstance(this).apiClient.api_profile_password_update(
				param, new CHAOAPIClient.CHAOAPIClientListener() {
					@Override
					public void onComplete(CHAOAPIResponse response) {
						// On success the HUD shows the title string, then the screen closes. Other
						// codes close the HUD and leave it open.
						if (response.responseCode == 200) {
							CHAOProgressHUD.showSuccessWithStatus(
									CHAOMenuProfileInputViewActivity.this,
									CHAOMenuProfileInputViewActivity.this
											.getResources().getString(
													R.string.update_password));
							CHAOMenuProfileInputViewActivity.this
									.onBackPressed();
						} else {
							CHAOProgressHUD.dismiss(CHAOMenuProfileInputViewActivity.this);
						}
					}
				});
		CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
	}

	/**
	 * Mutates and returns the same params object rather than a new one; width fills the parent and
	 * height wraps the content.
	 */
	public ViewGroup.LayoutParams matchLayout(ViewGroup.LayoutParams params) {
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		return params;
	}
}
