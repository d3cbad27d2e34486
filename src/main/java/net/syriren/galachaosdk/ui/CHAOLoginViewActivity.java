/*
 * Runs a full-screen sign-in activity that stacks seven form layouts (phone login, mail login,
 * authorization code, profile creation, nickname, password recovery and login-style choice) and
 * shows one at a time by hiding the others and bringing the chosen one to front. The caller must
 * set the static style, options and listener first, through initLoginViewWithOptions or
 * initRegistrationViewWithOptions, because onCreate and the load methods read them to pick the
 * first form, the button labels and whether close buttons work. Button handlers build Hashtable
 * parameters, send them through the shared ChaoSDK API client and record most returned request
 * identifiers in executionPool. Response callbacks store any returned token in CHAOKeychain, tell
 * the SDK the login status changed, and report finish or cancel to the static listener.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.model.CHAOKeychain;
import net.syriren.galachaosdk.network.CHAOAPIClient.CHAOAPIClientListener;
import net.syriren.galachaosdk.network.CHAOAPIClientExecutionPool;
import net.syriren.galachaosdk.network.CHAOAPIResponse;
import net.syriren.galachaosdk.util.CHAOUserInfo;
import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONException;

public class CHAOLoginViewActivity extends Activity {
	/**
	 * Compared with Build.VERSION.SDK_INT in onCreate, so the landscape lock is requested only on
	 * API level 9 and above.
	 */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Passed to setRequestedOrientation as a plain int, in place of the platform constant of the
	 * same name.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	
	/**
	 * Created in onCreate after all forms are loaded and bound to the shared SDK API client; each
	 * request started here except password recovery adds its identifier to it.
	 */
	private CHAOAPIClientExecutionPool executionPool;
	
	//form views
	FrameLayout loginTelFormView;
	FrameLayout loginMailFormView;
	FrameLayout authorizeFormView;
	FrameLayout createUserFormView;
	FrameLayout nicknameFormView;
    FrameLayout passwordRecoveryFormView;
    FrameLayout selectLoginStyleFormView;
    
    //LoginTelForm Components
    EditText nationTextField;
    EditText telTextField;
    TextView nationPlusLabel;
    TextView helpButton;
    Button telFormBackButton;
    Button telLoginButton;
    ImageView loginTelFormCancelButton;
    
    //LoginMailForm Components
    EditText mailTextField;
    EditText passwordTextField;
    TextView passwordRecoveryButton;
    Button mailFormBackButton;
    Button loginWithMailButton;
    ImageView loginMailFormCancelButton;

    
    //Authorize Form Components
    TextView authKeyDescriptionLabel;
    EditText authorizedKeyTextField;
    Button backToLoginFormButton;
    Button authorizeButton;
    
    //CreateUser Form Components
    private EditText createUserNicknameTextField;
    private ImageView thumbnailUpdateButton;
    CheckBox searchOptOutSwitch;
    Button createUserButton;
    
    //Nickname Form Components
    TextView nicknameDescriptionLabel;
    EditText nicknameTextField;
    TextView nicknameLengthLabel;
    Button loadLoginFormButton;
    
    //Password Recovery Form Components
    TextView passwordRecoveryDescriptionLabel;
    EditText passwordRecoveryMailTextField;
    Button submitPasswordRecoveryButton;
    Button loadMailFormViewButton;
    
    //Select Login Style Components
    Button mailLoginStyleButton;
    Button smsLoginStyleButton;
    Button guestLoginStyleButton;
    ImageView selectLoginStyleFormCancelButton;
    TextView loginStyleHelpButton;
    
    //フォーム形式
    public static final int CHAOLoginFormStyleLogin = 0;
    public static final int CHAOLoginFormStyleRegistration = 1;
    //フォーム形式とオプション
	public static int loginFormStyle;
	public static int loginFormOptions;
	
	//Presentation Listener
	public static CHAOPresentRegisterationFormListener listener;
    
    /**
     * Set in onCreate before any load method runs, because each of them inflates its layout
     * through it.
     */
    LayoutInflater inf;
    
    /**
     * Stores the options and selects login style; must be called before the activity is started so
     * onCreate sees the values.
     */
    public static void initLoginViewWithOptions(int options){
    	loginFormOptions = options;
    	loginFormStyle = CHAOLoginFormStyleLogin;
    }
    
    /**
     * Ends with registration style, overwriting the login value assigned on the line before; the
     * options are stored as given.
     */
    public static void initRegistrationViewWithOptions(int options){
    	loginFormOptions = options;
    	loginFormStyle = CHAOLoginFormStyleLogin;
    	loginFormStyle = CHAOLoginFormStyleRegistration;
    }
    
    /**
     * Sets every form GONE; every form switch calls this first, then makes one form VISIBLE and
     * calls bringToFront so it draws above the other full-size layers. The null checks let it run
     * even before a form has been loaded.
     */
    private void hideAllView(){
    	if(loginTelFormView != null)
    		loginTelFormView.setVisibility(View.GONE);
    	if(loginMailFormView != null)
    		loginMailFormView.setVisibility(View.GONE);
    	if(authorizeFormView != null)
    		authorizeFormView.setVisibility(View.GONE);
    	if(createUserFormView != null)
    		createUserFormView.setVisibility(View.GONE);	
    	if(nicknameFormView != null)
    		nicknameFormView.setVisibility(View.GONE);
    	if(passwordRecoveryFormView != null)
    		passwordRecoveryFormView.setVisibility(View.GONE);	
    	if(selectLoginStyleFormView != null)
    		selectLoginStyleFormView.setVisibility(View.GONE);	
    	
    }
	/**
	 * Builds all seven forms, each added with addContentView as a full-size layer over the
	 * previous one, so the last loaded (the style chooser) starts on top until bringToFront
	 * changes the order. Then it hides them all, picks the first visible form, styles the layers
	 * and locks landscape.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		
 		// Must come before the first addContentView inside the load methods, because Android
 		// throws when a window feature is requested after content has been added.
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ADJUST_PAN pans the window so the focused field stays above the soft keyboard instead of
		// the layout being resized.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		
		inf = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		loadLoginTelFormView();
		loadAuthorizeFormView();
		loadCreateUserFormView();
		loadLoginMailFormView();
 		loadNicknameFormView();
 		loadPasswordRecoveryFormView();
 		loadSelectLoginStyleFormView();
		
 		// Built after the forms but before any click or response handler can fire, since those
 		// handlers add request identifiers to it.
 		executionPool = new CHAOAPIClientExecutionPool();
 		executionPool.initWithAPIClient(ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient);
 		
 		//initialize screens
        loginTelFormView.setVisibility(View.GONE);
        loginMailFormView.setVisibility(View.GONE);
        authorizeFormView.setVisibility(View.GONE);
        createUserFormView.setVisibility(View.GONE);
        nicknameFormView.setVisibility(View.GONE);
        passwordRecoveryFormView.setVisibility(View.GONE);
        selectLoginStyleFormView.setVisibility(View.GONE);
 		
		// The prefer-mail option in login style skips the style chooser and opens the mail form directly.
		// Registration style always starts on the nickname form.
		if (loginFormOptions == ChaoSDK.CHAOSDKLoginFormOptionPreferMail &&
		    loginFormStyle == CHAOLoginFormStyleLogin) {
	        loginMailFormView.setVisibility(View.VISIBLE);
		} else if(loginFormStyle == CHAOLoginFormStyleLogin){
	        selectLoginStyleFormView.setVisibility(View.VISIBLE);
		}else{
			nicknameFormView.setVisibility(View.VISIBLE);
			
		}
        // Each layer gets a black background at 0.9 alpha, so the visible form almost fully covers
        // whatever lies beneath it.
        loginTelFormView.setBackgroundColor(Color.BLACK);
        loginMailFormView.setBackgroundColor(Color.BLACK);
        authorizeFormView.setBackgroundColor(Color.BLACK);
        createUserFormView.setBackgroundColor(Color.BLACK);
        nicknameFormView.setBackgroundColor(Color.BLACK);
        passwordRecoveryFormView.setBackgroundColor(Color.BLACK);
        selectLoginStyleFormView.setBackgroundColor(Color.BLACK);
        
        loginTelFormView.setAlpha(0.9f);
        loginMailFormView.setAlpha(0.9f);
        authorizeFormView.setAlpha(0.9f);
        createUserFormView.setAlpha(0.9f);
        nicknameFormView.setAlpha(0.9f);
        passwordRecoveryFormView.setAlpha(0.9f);
        selectLoginStyleFormView.setAlpha(0.9f);
		

		Log.d("GALA_TAG", "START!");
		
		// On an API level below 9 the call is skipped and the orientation stays unchanged.
		if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	
	/**
	 * Does not call super, so the back key neither closes the activity nor moves between forms;
	 * the user leaves through a close button or through the finish() calls that follow requests.
	 */
	@Override
	public void onBackPressed(){
		//login画面ではbackキーを無効にする
		return;
	}
	
	/**
	 * After the default teardown, asks the shared ChaoSDK to dismiss its chat input view and its
	 * input view for this activity, both animated.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        ChaoSDK.sharedInstance(this).dismissCHAOChatInputViewAnimated(this, true);
        ChaoSDK.sharedInstance(this).dismissCHAOInputViewAnimated(this, true);
	}

	 /**
	  * Inflates the mail form, adds it as a full-size layer and wires the recovery link, the back
	  * button (to the chooser), the login button and the close image; the close handling reads
	  * loginFormOptions, so options must be set before onCreate.
	  */
	 private void loadLoginMailFormView() {
		loginMailFormView = (FrameLayout) inf.inflate(R.layout.login_mail_form, null);
		this.addContentView(loginMailFormView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		mailTextField = (EditText) loginMailFormView.findViewById(R.id.et_login_mail_form_view_mail);
		passwordTextField = (EditText) loginMailFormView.findViewById(R.id.et_login_mail_form_view_pw);
		// Combines the text class with the password variation so the typed characters are masked.
		passwordTextField.setInputType(android.text.InputType.TYPE_CLASS_TEXT|android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordRecoveryButton = (TextView) loginMailFormView.findViewById(R.id.tv_login_mail_form_view_help);

		passwordRecoveryButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				passwordRecoveryButtonDidPushed();
			}
		});

		mailFormBackButton = (Button) loginMailFormView.findViewById(R.id.btn_login_mail_form_view_back);
		mailFormBackButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mailFormBackButtonDidPushed();
			}
		});

		loginWithMailButton = (Button) loginMailFormView.findViewById(R.id.btn_login_mail_form_view_login);
		loginWithMailButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				loginWithMailButtonDidPushed();
			}
		});
		//スタートモードの場合はクローズボタンを隠す
		loginMailFormCancelButton = (ImageView) loginMailFormView.findViewById(R.id.iv_login_mail_form_view_close);
		// The cancel-disabled option hides the close button. It is made INVISIBLE rather than GONE, so the
		// layout keeps its place.
		if(loginFormOptions != ChaoSDK.CHAOSDKLoginFormOptionCancelDisabled){
			// Close reports cancel to the listener and finishes the activity.
			loginMailFormCancelButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					formCancelButtonDidPushed();
				}
			});		
		}else{
			loginMailFormCancelButton.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * Validates the address with the pattern below, then sends mail, password and device fields to
	 * api_login. finish() is called right after the request is dispatched, not from the response
	 * callback.
	 */
	protected void loginWithMailButtonDidPushed() {
		String email = mailTextField.getText().toString();
		Pattern p = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher m = p.matcher(email);
		boolean matchFound = m.matches();
		// On a mismatch only an alert is shown and nothing is sent.
		if(!matchFound){
			new AlertDialog.Builder(this)
			.setMessage(R.string.enter_the_correct_mail_address)
		    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
		            return;
		        }
		    })
		    .show();
			return;
		}

		//clientInfo check
		CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(this);
		// Country, language, OS version and UDID come from the shared CHAOUserInfo and are sent
		// together with Build.MANUFACTURER and Build.MODEL.
		String countryCode = UserInfo.UserCountryCode();
		String languageCode = UserInfo.UserLanguageCode();
		int osDetail= UserInfo.UserDeviceVersion();
		String UDID = UserInfo.UserUDID();
		
		Hashtable <String, String> loginParam = new Hashtable<String, String>();
		loginParam.put("mail",mailTextField.getText().toString());
		loginParam.put("password",passwordTextField.getText().toString());
		loginParam.put("countrycode",countryCode);
		loginParam.put("languagecode",languageCode);
		loginParam.put("osname","1");
		loginParam.put("osdetail", String.valueOf(osDetail));
		loginParam.put("manufacturer", Build.MANUFACTURER);
		loginParam.put("model", Build.MODEL);
		loginParam.put("udid", UDID);
		
		// Only 200 and 400 are handled here: 200 reads "token" and 400 reports cancel to the
		// listener; any other code is ignored by this callback.
		String executingAPIIdentifier = ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.api_login(loginParam, new CHAOAPIClientListener(){
			public void onComplete(CHAOAPIResponse response) {
				// requestがコンプリートした時
				switch (response.responseCode) {
				case 200:
					String token = null;
					try {
						// get throws JSONException when the key is absent; the exception is only
						// printed and token stays null, which leads to the 500 branch below.
						token = (String)response.jsonObject.get("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The token is stored before delegateDidUpdateLoginStatus and the listener
					// run, so it is already in the keychain when they are notified.
					if(token != null){
						CHAOKeychain.sharedKeychain().storeLoginToken(token);
						ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).delegateDidUpdateLoginStatus();
						if(listener != null){
							listener.loginViewControllerDidFinishLogin();
						}
					}else{
						// With no token, the shared default response handler is invoked as if the
						// server had returned status 500, with null for its other arguments.
						ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.defaultAPIResponseHandler.handleDefaultAPIResponseWithStatusCode(500, null, null);
					}
					break;
				case 400:
					if(listener != null){
						listener.loginViewControllerDidCancel();
					}
					break;
				}
			}
		});
		
		// The identifier returned by api_login is recorded before the progress HUD appears.
		executionPool.addRequestIdentifier(executingAPIIdentifier);
		
		CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
		
		// Finishes immediately after dispatch rather than waiting for onComplete.
		finish();

	}

	/**
	 * Returns from the mail form to the style chooser.
	 */
	protected void mailFormBackButtonDidPushed() {
		// 一旦Hide
		this.hideAllView();
		this.selectLoginStyleFormView.setVisibility(View.VISIBLE);
		this.selectLoginStyleFormView.bringToFront();
		return;
	}
	
	
	/**
	 * Copies the typed address into the recovery form; the send button is enabled only when that
	 * copy is non-empty, and this method never disables it.
	 */
	protected void passwordRecoveryButtonDidPushed() {
		//パスワード再設定フォームを表示、Mailを引き渡す
		passwordRecoveryMailTextField.setText(mailTextField.getText().toString());
		if(passwordRecoveryMailTextField.getText().length()>0){
			submitPasswordRecoveryButton.setEnabled(true);
		}
		this.hideAllView();
		passwordRecoveryFormView.setVisibility(View.VISIBLE);
		passwordRecoveryFormView.bringToFront();		
		return;
	}
	
	
	/**
	 * The mail and SMS button labels are chosen by loginFormStyle, so the style must be set before
	 * onCreate; a value other than 0 or 1 leaves the labels from the layout.
	 */
	private void loadSelectLoginStyleFormView() {
		selectLoginStyleFormView = (FrameLayout) inf.inflate(R.layout.select_login_style_form_view, null);
		this.addContentView(selectLoginStyleFormView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		mailLoginStyleButton = (Button) selectLoginStyleFormView.findViewById(R.id.btn_select_login_style_form_view_mail);
		switch (loginFormStyle) {
			case CHAOLoginFormStyleLogin: //Login画面
				mailLoginStyleButton.setText(R.string.login_with_mail);
				break;
			case CHAOLoginFormStyleRegistration: //認証画面
				mailLoginStyleButton.setText(R.string.authentication_with_mail);
				break;
		}
		mailLoginStyleButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mailLoginStyleButtonDidPushed();
			}
		});

		smsLoginStyleButton = (Button) selectLoginStyleFormView.findViewById(R.id.btn_select_login_style_form_view_sms);
		switch (loginFormStyle) {
			case CHAOLoginFormStyleLogin: //Login画面
				smsLoginStyleButton.setText(R.string.login_with_sms);
				break;
			case CHAOLoginFormStyleRegistration: //認証画面
				smsLoginStyleButton.setText(R.string.authentication_with_sms);
				break;
		}
		smsLoginStyleButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				smsLoginStyleButtonDidPushed();
			}
		});

		guestLoginStyleButton = (Button) selectLoginStyleFormView.findViewById(R.id.btn_select_login_style_form_view_trial);
		
		selectLoginStyleFormCancelButton = (ImageView) selectLoginStyleFormView.findViewById(R.id.iv_select_login_style_form_view_close);
		// Registration style hides the close image and lets the guest button start guest creation
		// with whatever the nickname field holds; login style hides the guest button and lets the
		// close image cancel.
		if(loginFormStyle != CHAOLoginFormStyleLogin){
			//登録時はゲストボタンを表示
			selectLoginStyleFormCancelButton.setVisibility(View.GONE);
			guestLoginStyleButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.d("GALA_TAG","CLICKED!");
					guestLoginButtonDidPushed();
				}
			});
		}else{
			//ログイン時はクローズボタンを表示
			guestLoginStyleButton.setVisibility(View.GONE);
			selectLoginStyleFormCancelButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					formCancelButtonDidPushed();
				}
			});
		}
		// This link and the one on the phone form open the same FAQ dialog.
		loginStyleHelpButton = (TextView) selectLoginStyleFormView.findViewById(R.id.tv_select_login_style_form_view_help);
		loginStyleHelpButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				helpButtonDidPushed();
			}
		});
	}
	/**
	 * Switches to the phone form; the mail variant below works the same way.
	 */
	protected void smsLoginStyleButtonDidPushed() {
		this.hideAllView();
		loginTelFormView.setVisibility(View.VISIBLE);
		loginTelFormView.bringToFront();		
	}
	protected void mailLoginStyleButtonDidPushed() {
		this.hideAllView();
		loginMailFormView.setVisibility(View.VISIBLE);
		loginMailFormView.bringToFront();
	}


	/**
	 * Inflates the recovery form; its back button returns to the mail form and its send button
	 * submits the entered address.
	 */
	private void loadPasswordRecoveryFormView() {
		passwordRecoveryFormView = (FrameLayout) inf.inflate(R.layout.password_recovery_form_view, null);
		this.addContentView(passwordRecoveryFormView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		passwordRecoveryDescriptionLabel = (TextView) passwordRecoveryFormView.findViewById(R.id.tv_password_recovery_form_view_caption);
		passwordRecoveryMailTextField = (EditText) passwordRecoveryFormView.findViewById(R.id.et_password_recovery_form_view_mail);
		loadMailFormViewButton = (Button) passwordRecoveryFormView.findViewById(R.id.btn_password_recovery_form_view_back);
		loadMailFormViewButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				loadMailFormViewButtonDidPushed();
			}
		});

		submitPasswordRecoveryButton = (Button) passwordRecoveryFormView.findViewById(R.id.btn_password_recovery_form_view_send);
		submitPasswordRecoveryButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				submitPasswordRecoveryButtonDidPushed();
			}
		});

	}


	/**
	 * Sends only the "mail" field to api_password_recovery; unlike the other requests, its
	 * identifier is not added to executionPool.
	 */
	protected void submitPasswordRecoveryButtonDidPushed() {
		Hashtable <String, String> passwordRecoveryParam = new Hashtable<String, String>();
		passwordRecoveryParam.put("mail", passwordRecoveryMailTextField.getText().toString());
		ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.api_password_recovery(passwordRecoveryParam, new CHAOAPIClientListener(){
			public void onComplete(CHAOAPIResponse response) {
				// requestがコンプリートした時
				switch (response.responseCode) {
				// On 202 a success HUD is shown and the mail form is brought forward without
				// calling hideAllView, so the recovery layer stays VISIBLE beneath it; other codes
				// change nothing here.
				case 202:
					CHAOProgressHUD.showSuccessWithStatus(CHAOLoginViewActivity.this, getResources().getString(R.string.sent_a_mail_please_check));
					loginMailFormView.bringToFront();
					loginMailFormView.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);

	}


	protected void loadMailFormViewButtonDidPushed() {
		//mailFormをまた表示する
		this.hideAllView();
		loginMailFormView.setVisibility(View.VISIBLE);
		loginMailFormView.bringToFront();
		
	}

	 /**
	  * Inflates the nickname form; its button goes straight to guest account creation.
	  */
	 private void loadNicknameFormView() {
		nicknameFormView = (FrameLayout) inf.inflate(R.layout.nickname_form_view, null);
		this.addContentView(nicknameFormView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		nicknameDescriptionLabel = (TextView) nicknameFormView.findViewById(R.id.tv_nickname_form_view_help);
		nicknameTextField = (EditText) nicknameFormView.findViewById(R.id.et_nickname_form_view_nickname);
		nicknameLengthLabel = (TextView) nicknameFormView.findViewById(R.id.tv_nickname_form_view_count);
		loadLoginFormButton = (Button) nicknameFormView.findViewById(R.id.btn_nickname_form_view_login);

		loadLoginFormButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				guestLoginButtonDidPushed();
			}
		});
	}

	/**
	 * Creates a guest user with api_users_create; called from the nickname form and from the
	 * registration-style guest button.
	 */
	protected void guestLoginButtonDidPushed() {

		// InputManagerを隠す
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard attached to the nickname field's window before the request
		// starts.
		imm.hideSoftInputFromWindow(nicknameTextField.getWindowToken(), 0);

		//端末固有の情報(Countrycodeなど)
		CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(this);
		String countryCode = UserInfo.UserCountryCode();
		String languageCode = UserInfo.UserLanguageCode();
		int osDetail= UserInfo.UserDeviceVersion();
		String UDID = UserInfo.UserUDID(); 

		Hashtable <String, String> guestCreateParam = new Hashtable<String, String>();
		// With a nickname the request carries nine keys (uiid, nickname and seven device fields);
		// with an empty field it carries only uiid. For example "" sends {uiid}, while "abc" sends
		// all nine.
		if(nicknameTextField.getText().length() > 0){
			// The text is sent as typed; no trimming or other normalization is applied.
			String normalizedNickname = nicknameTextField.getText().toString();
			
	        guestCreateParam.put("uiid",CHAOKeychain.sharedKeychain().UIID());
	        guestCreateParam.put("nickname",normalizedNickname);
	        guestCreateParam.put("countrycode",countryCode);
	        guestCreateParam.put("languagecode",languageCode);
	        guestCreateParam.put("osname","1");
	        guestCreateParam.put("osdetail",String.valueOf(osDetail));
	        guestCreateParam.put("manufacturer",Build.MANUFACTURER);
	        guestCreateParam.put("model",Build.MODEL);
	        guestCreateParam.put("udid",UDID);
			
			Log.d("GALA_TAG","uiid:"+CHAOKeychain.sharedKeychain().UIID() + " nickname:"+normalizedNickname);

		}else{
	        guestCreateParam.put("uiid",CHAOKeychain.sharedKeychain().UIID());
	        Log.d("GALA_TAG","else uiid:"+CHAOKeychain.sharedKeychain().UIID());
		}
		// Only a 200 response is acted on: the token is read with JSONParser.getJSONString,
		// stored, the delegate and listener are told, then the activity finishes; any other code
		// leaves the activity open.
		String executingAPIIdentifier = ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.api_users_create(guestCreateParam, new CHAOAPIClientListener(){
			public void onComplete(CHAOAPIResponse response) {
				Log.d("GALA_TAG","response code:" + String.valueOf(response.responseCode));
				if(response.responseCode == 200){
					String token = JSONParser.getJSONString(response.jsonObject, "token");
					if(token != null){
						CHAOKeychain.sharedKeychain().storeLoginToken(token);
						ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).delegateDidUpdateLoginStatus();
						
						// 登録画面が呼ばれたデリゲートに登録終了を知らせる
						if(listener != null){
							listener.loginViewControllerDidFinishLogin();
						}
					}else{
						ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.defaultAPIResponseHandler.handleDefaultAPIResponseWithStatusCode(500, null, null);
					}
					//終了
					finish();
				}
			}
		});
		
		executionPool.addRequestIdentifier(executingAPIIdentifier);
		
		CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
	}
	
	/**
	 * Inflates the profile-creation form, which is shown after an authorization returns 201; its
	 * create button starts the thumbnail and profile uploads.
	 */
	private void loadCreateUserFormView() {
		createUserFormView = (FrameLayout) inf.inflate(R.layout.create_user_form_view, null);
		this.addContentView(createUserFormView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		
		createUserNicknameTextField = (EditText) createUserFormView.findViewById(R.id.et_create_user_form_view_nickname);
		thumbnailUpdateButton = (ImageView) createUserFormView.findViewById(R.id.iv_create_user_form_view_user);
		searchOptOutSwitch = (CheckBox) createUserFormView.findViewById(R.id.cb_create_user_form_view_option);

		createUserButton = (Button) createUserFormView.findViewById(R.id.btn_create_user_form_view_create);
		createUserButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				createUserButtonDidPushed();
			}
		});
	}

	/**
	 * Chains two requests: the thumbnail upload runs first and, only on a 200, its callback sends
	 * api_profile_update; a 200 from that reports finish to the listener. Without a bitmap on the
	 * thumbnail view nothing is sent.
	 */
	protected void createUserButtonDidPushed() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(createUserNicknameTextField.getWindowToken(), 0);
		
		String normalizedNickname = createUserNicknameTextField.getText().toString();
		// Declared final so the nested callbacks can read it; "search_opt_out" is "1" when the box
		// is checked and "0" otherwise, and "bio" is always empty.
		final Hashtable <String, String> profileUpdateParam = new Hashtable<String, String>();
		profileUpdateParam.put("nickname", normalizedNickname);
		profileUpdateParam.put("search_opt_out", searchOptOutSwitch.isChecked() ? "1":"0");
		profileUpdateParam.put("bio", "");
		
		// Last step of the chain: a 200 only reports finish to the listener; no token is stored
		// here.
		final CHAOAPIClientListener profileUpdateCallback = new CHAOAPIClientListener(){
			public void onComplete(CHAOAPIResponse response) {
				switch (response.responseCode) {
					case 200:
						if(listener != null){
							listener.loginViewControllerDidFinishLogin();
						}
					
					break;
			}
			}
		
		};

		// Declared after profileUpdateCallback because it refers to it; the second request's
		// identifier is added to executionPool from inside this callback.
		final CHAOAPIClientListener profileThumbnailUpdateCallback = new CHAOAPIClientListener(){
			public void onComplete(CHAOAPIResponse response) {
				switch (response.responseCode) {
					case 200:
						String executingAPIIdentifier = ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.api_profile_update(profileUpdateParam, profileUpdateCallback);
						executionPool.addRequestIdentifier(executingAPIIdentifier); 
					break;
			}
			}
		
		};

		// Requires the thumbnail view to hold a BitmapDrawable; the bitmap is taken from it
		// directly.
		BitmapDrawable draw = (BitmapDrawable) thumbnailUpdateButton.getDrawable();
		Bitmap thumbnailImage = draw.getBitmap();

		if (thumbnailImage != null) {
			// Writes a JPEG at quality 100 to save.jpg at the external storage root, replacing any
			// earlier contents, and that file is then uploaded.
			File fileCacheItem = new File(Environment.getExternalStorageDirectory() + "/save.jpg");
			OutputStream out = null;
			try {
				//とりあえずsd直下に保存してからアップロード
				fileCacheItem.createNewFile();    
				out = new FileOutputStream(fileCacheItem);
				thumbnailImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (Exception e) {
				// A write failure is only printed; the upload below still runs with whatever the
				// file holds.
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						// Closing happens in finally, so the stream is released even when compress
						// throws.
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The HUD is shown only when a thumbnail upload starts.
			CHAOProgressHUD.showWithMaskType(CHAOLoginViewActivity.this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
			
			String executingAPIIdentifier = ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.api_profile_thumbnail_update(fileCacheItem, profileThumbnailUpdateCallback);
			executionPool.addRequestIdentifier(executingAPIIdentifier); 
		}
		// Runs whether or not a thumbnail was sent, right after dispatch.
		finish();
	}
	
	/**
	 * Inflates the authorization-code form; back returns to the phone form and authorize submits
	 * the code.
	 */
	private void loadAuthorizeFormView() {
		authorizeFormView = (FrameLayout) inf.inflate(R.layout.authorize_form_view, null);
		this.addContentView(authorizeFormView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		
		authKeyDescriptionLabel = (TextView) authorizeFormView.findViewById(R.id.tv_authorize_form_view_help);
		authorizedKeyTextField = (EditText) authorizeFormView.findViewById(R.id.et_authorize_form_view_receive);
		backToLoginFormButton = (Button) authorizeFormView.findViewById(R.id.btn_authorize_form_view_back);
		backToLoginFormButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				backToLoginButtonDidPushed();
			}
		});

		authorizeButton = (Button) authorizeFormView.findViewById(R.id.btn_authorize_form_view_auth);
		authorizeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				authorizedButtonDidPushed();
			}
		});
		
	}
	
	/**
	 * Sends uiid and the typed auth_number to api_authorize_enter, adding preferred_nickname when
	 * the nickname form holds text. A 200 logs in as mail login does, a 201 stores the token and
	 * brings up the profile-creation form, and a 400 reports cancel. finish() follows the
	 * dispatch.
	 */
	protected void authorizedButtonDidPushed() {
		Hashtable <String, String> param = new Hashtable<String, String>();
		String executingAPIIdentifier = null;
		if(nicknameTextField.getText().length() > 0){
			String normalizedNickname = nicknameTextField.getText().toString();
			param.put("uiid", CHAOKeychain.sharedKeychain().UIID());
			param.put("auth_number", authorizedKeyTextField.getText().toString());

			param.put("preferred_nickname", normalizedNickname);
		}else{
		    
			param.put("uiid", CHAOKeychain.sharedKeychain().UIID());
			param.put("auth_number", authorizedKeyTextField.getText().toString());
		}
		 executingAPIIdentifier = ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.api_authorize_enter(param, new CHAOAPIClientListener(){
			public void onComplete(CHAOAPIResponse response) {
				// requestがコンプリートした時
				switch (response.responseCode) {
				case 200:
					updateAuthorizeLabel();
					String token = null;
					try {
						token = (String)response.jsonObject.get("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(token != null){
						CHAOKeychain.sharedKeychain().storeLoginToken(token);
						ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).delegateDidUpdateLoginStatus();
						if(listener != null){
							listener.loginViewControllerDidFinishLogin();
						}
					}else{
						ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.defaultAPIResponseHandler.handleDefaultAPIResponseWithStatusCode(500, null, null);
					}
					break;
				// Reuses the token variable declared in the 200 case, since all cases of a switch
				// share one scope; unlike 200, this case does not notify the listener and shows
				// createUserFormView without hiding the other forms.
				case 201:
					token = null;
					try {
						token = (String)response.jsonObject.get("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(token != null){
						CHAOKeychain.sharedKeychain().storeLoginToken(token);
						ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).delegateDidUpdateLoginStatus();
						createUserFormView.bringToFront();
						createUserFormView.setVisibility(View.VISIBLE);
					}else{
						ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.defaultAPIResponseHandler.handleDefaultAPIResponseWithStatusCode(500, null, null);
					}
					break;
				case 400:
					if(listener != null){
						listener.loginViewControllerDidCancel();
					}
					break;
				}
			}
		});
		
		// The identifier is recorded, then the activity finishes without waiting for the response.
		executionPool.addRequestIdentifier(executingAPIIdentifier); 
		finish();
	}


	/**
	 * Sets the description label to the not-received message in red (217, 63, 64); the 202 path of
	 * the phone request calls this and then overrides both the text and the color.
	 */
	private void updateAuthorizeLabel() {
		authKeyDescriptionLabel.setTextColor(Color.rgb(217, 63, 64));
		authKeyDescriptionLabel.setText(R.string.authentication_number_do_not_reach_);
		return;
	}


	/**
	 * Leaves the label in its red not-received state before returning to the phone form.
	 */
	protected void backToLoginButtonDidPushed() {
		updateAuthorizeLabel();

		this.hideAllView();
		loginTelFormView.setVisibility(View.VISIBLE);
		loginTelFormView.bringToFront();		
	}


	 /**
	  * TEL LOGIN
	  */
	 private void loadLoginTelFormView() {
		 // Inflates the phone form: the country code field is prefilled from CHAOUserInfo, the
		 // login button starts disabled, and two identical watchers enable it only while both the
		 // country code and the number fields are non-empty.
		 loginTelFormView = (FrameLayout) inf.inflate(R.layout.login_tel_form_view, null);
		 this.addContentView(loginTelFormView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
		 FrameLayout.LayoutParams.FILL_PARENT));

		 //国別電話番号(+)
		 nationPlusLabel = (TextView) loginTelFormView.findViewById(R.id.plus_view);
		 //国別電話番号コード
		 nationTextField = (EditText) loginTelFormView.findViewById(R.id.et_login_nation_form_view_tel);
		 //電話番号
		 telTextField = (EditText) loginTelFormView.findViewById(R.id.et_login_tel_form_view_tel);

		 CHAOUserInfo cui = CHAOUserInfo.sharedUserInfo(this);
		 
		 //国番号を設定
		 nationTextField.setText(cui.UserCountryTelNumber());
		 
		 //認証ボタン
		 telLoginButton = (Button) loginTelFormView.findViewById(R.id.btn_login_tel_form_view_ok);
		 //初期はdisableにしておく
		 telLoginButton.setEnabled(false);
		 
		 // For example, clearing the country code disables the button even with a number typed;
		 // invalidate() requests a redraw of the button.
		 nationTextField.addTextChangedListener(new TextWatcher(){
			 @Override
			 public void afterTextChanged(Editable s) {
				if((telTextField.getText().toString().length() > 0) && 
					(nationTextField.getText().toString().length() > 0)){
					telLoginButton.setEnabled(true);
				}else{
					telLoginButton.setEnabled(false);
				 }
				 telLoginButton.invalidate();
			 }
			 
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count,
					 int after) {
				 
			 }
			 
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before,
					 int count) {
				 
			 }
		 });

		 // Same rule as the country-code watcher, so editing either field re-evaluates the button.
		 telTextField.addTextChangedListener(new TextWatcher(){
			 @Override
			 public void afterTextChanged(Editable s) {
				if((telTextField.getText().toString().length() > 0) && 
					(nationTextField.getText().toString().length() > 0)){
					telLoginButton.setEnabled(true);
				}else{
					telLoginButton.setEnabled(false);
				 }
				 telLoginButton.invalidate();
			 }
			 
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count,
					 int after) {
				 
			 }
			 
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before,
					 int count) {
				 
			 }
		 });
		 
		 telLoginButton.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 telLoginButtonDidPushed();
			 }
		 });

		 telFormBackButton = (Button) loginTelFormView.findViewById(R.id.btn_login_tel_form_view_back);
		 telFormBackButton.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 telFormBackButtonDidPushed();
			 }
		 });

		 helpButton = (TextView) loginTelFormView.findViewById(R.id.tv_login_tel_form_view_help);
		 helpButton.setTextColor(Color.rgb(66, 57, 255));
		 helpButton.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 helpButtonDidPushed();
			 }
		 });
		 
		 // Both branches look up the same close image; with the cancel-disabled option it is made
		 // INVISIBLE and gets no click handler, otherwise it cancels.
		 if(loginFormOptions != ChaoSDK.CHAOSDKLoginFormOptionCancelDisabled){
			 loginTelFormCancelButton = (ImageView) loginTelFormView.findViewById(R.id.iv_login_tel_form_view_close);
			 loginTelFormCancelButton.setOnClickListener(new OnClickListener(){
				 public void onClick(View v) {
					 formCancelButtonDidPushed();
				 }
			 });
		 }else{
			 loginTelFormCancelButton = (ImageView) loginTelFormView.findViewById(R.id.iv_login_tel_form_view_close);
			 loginTelFormCancelButton.setVisibility(View.INVISIBLE);	
		 }
	 }

	 /**
	  * Calls the listener without a null check, so the listener must be set whenever a close
	  * button is active; then the activity finishes.
	  */
	 protected void formCancelButtonDidPushed() {
		 listener.loginViewControllerDidCancel();
		 finish();
	 }

	 /**
	  * Two-button dialog: Yes opens the faqurl string resource with ACTION_VIEW, Cancel only
	  * dismisses.
	  */
	 protected void helpButtonDidPushed() {
		
			new AlertDialog.Builder(this)
			.setTitle(R.string.do_you_open_the_qna)
			 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
			            return;
			        }
			    })
			 	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri.parse(getResources().getString(R.string.faqurl));  
				        Intent it = new Intent(Intent.ACTION_VIEW, uri);
				        startActivity(it);						
			            return;
			        }
			    }).show();
		 }
	 
	 /**
	  * Returns from the phone form to the style chooser.
	  */
	 protected void telFormBackButtonDidPushed() {
		 this.hideAllView();
		 selectLoginStyleFormView.setVisibility(View.VISIBLE);
		 selectLoginStyleFormView.bringToFront();
	 }

	 /**
	  * Checks only the length of the number field, then a confirmation dialog shows the number
	  * and, on OK, sends it with the country code.
	  */
	 protected void telLoginButtonDidPushed() {
		 String email = telTextField.getText().toString();
		 // Accepts 9 to 14 characters: "12345678" (8) is rejected, "123456789" (9) is accepted,
		 // and a 15-character entry is rejected; the characters themselves are not checked here.
		 boolean matchFound = (8 < email.length()) && (email.length() < 15) ? true:false;
		 if(!matchFound){
			 new AlertDialog.Builder(this)
			 .setMessage(R.string.enter_the_correct_phone_number)
			 .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
				 	 dialog.dismiss();
					 return;
				 }
			 })
			 .show();
		 }else{
		    
			 new AlertDialog.Builder(this)
			    .setMessage(String.format(this.getResources().getString(R.string.send_the_authorization_number), telTextField.getText().toString()))
			    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {

			        dialog.dismiss();
			            return;
			        }
			    }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			    		Hashtable <String, String> loginParam = new Hashtable<String, String>();
			    		String telnum = telTextField.getText().toString();
			    		// 先頭の0は取り除く
			    		if(telTextField.getText().toString().startsWith("0")){
			    			telnum = telTextField.getText().toString().substring(1);
			    		}
			    		// "tel" is the country code, a hyphen and the number without one leading
			    		// zero: "1" and "0123456789" give "1-123456789", while "00123" keeps one
			    		// zero as "0123".
			    		loginParam.put("tel",nationTextField.getText().toString()+"-"+telnum);
			    		loginParam.put("uiid", CHAOKeychain.sharedKeychain().UIID());
			    		
			    		String executingAPIIdentifier = ChaoSDK.sharedInstance(CHAOLoginViewActivity.this).apiClient.api_authorize_tel(loginParam, new CHAOAPIClientListener(){
			    			public void onComplete(CHAOAPIResponse response) {
			    				// requestがコンプリートした時
			    				switch (response.responseCode) {
			    				// On 202 the authorization form is brought forward without hiding
			    				// the phone form, then the label is replaced by the sent message
			    				// in black.
			    				case 202:
									authorizeFormView.bringToFront();
									authorizeFormView.setVisibility(View.VISIBLE);
									updateAuthorizeLabel();
									authKeyDescriptionLabel.setText(R.string.sent_an_authorization_number_);
									authKeyDescriptionLabel.setTextColor(Color.BLACK);
			    					break;
			    				// On 403 an error HUD is shown and the phone form stays in place;
			    				// other codes change nothing here.
			    				case 403:
			    					CHAOProgressHUD.showErrorWithStatus(CHAOLoginViewActivity.this, getResources().getString(R.string.please_try_again_at_a_later_time));
			    					break;
			    				}
			    			}
			    		});
			    		
			    		// The identifier is recorded and the HUD shown inside the OK handler, so
			    		// cancelling the dialog sends nothing.
			    		executionPool.addRequestIdentifier(executingAPIIdentifier); 
				 
			 			CHAOProgressHUD.showWithMaskType(CHAOLoginViewActivity.this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);

			            return;
			        }
			    }).show();
		 }
	 }

		/**
		 * Implemented by the caller and held in the static listener; DidFinishLogin follows a
		 * stored token or a successful profile update, and DidCancel follows a close button or a
		 * 400 response.
		 */
		public interface CHAOPresentRegisterationFormListener {
	    	void loginViewControllerDidCancel();    	
	    	void loginViewControllerDidFinishLogin();    	

	    }	 
	
}
