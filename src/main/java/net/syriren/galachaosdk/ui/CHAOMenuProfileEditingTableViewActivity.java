/*
 * Shows the login user's profile and lets that user edit it: a photo, a bio text field, a list of
 * nickname, phone, mail and password rows, and a search opt-out checkbox. On every resume,
 * updateOutlets reads the login user from the ChaoSDK model context, fills the views according to
 * the user's privilege, and rebuilds the list adapter. Tapping rows 0 to 3 opens
 * CHAOMenuProfileInputViewActivity with a type extra. The checkbox writes isSearchChecked through
 * mListener, and onStop sends the bio and that flag to the API only when one of them differs from
 * the cached user. For normal and authorized users, tapping the photo opens a gallery pick, then
 * the system crop activity, which writes a file under external storage; apiPhotoUpload then
 * uploads that file behind a progress HUD and refreshes the cached image.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.cache.ImageCacheListener;
import net.syriren.galachaosdk.cache.ImageInfo;
import net.syriren.galachaosdk.cache.RemoteImageCache;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.network.CHAOAPIClient;
import net.syriren.galachaosdk.network.CHAOAPIClientExecutionPool;
import net.syriren.galachaosdk.network.CHAOAPIResponse;
import net.syriren.galachaosdk.util.Util;

public class CHAOMenuProfileEditingTableViewActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	// 汎用	
	private EditListAdapter adapter;
	/**
	 * Rows built by updateOutlets; each map has the ITEM_TYPE, ITEM_TITLE and ITEM_CAPTION keys,
	 * and a row's index is the position that onItemClick switches on.
	 */
	public ArrayList<Map<String, String>> login;//main tableiView list
	/**
	 * Built in onCreate around the SDK's shared API client; apiPhotoUpload registers each upload's
	 * request identifier with it.
	 */
	private CHAOAPIClientExecutionPool executionPool;
	/**
	 * Set in onActivityResult just before apiPhotoUpload reads it.
	 */
	private File uploadFile;
	/**
	 * Taken from the model context on the first updateOutlets call and not replaced afterwards in
	 * this class; apiProfileUpdate compares edits against it.
	 */
	private CHAOUser user;

	//画面部品	
	private ImageView profileImage;
	private EditText statusEditText;	
	private TextView thumbnailImageButton;
	private TextView textViewStatus;
	private TextView textViewChaoID;
	private LinearLayout sequenceIDView;
	private TextView PromotionView;
	
	/**
	 * Current checkbox state: seeded from user.searchOptOut in updateOutlets, changed by
	 * mListener, and read by getView and apiProfileUpdate.
	 */
	private boolean isSearchChecked = false;
	
	/**
	 * Request codes that onActivityResult uses to tell apart the gallery, capture and crop
	 * results.
	 */
	private static final int REQ_CODE_PICK_PICTURE = 1; // image get
	private static final int REQ_CODE_IMAGE_CAPTURE = 2; // image get 
	private static final int REQ_CODE_IMAGE_CROP = 3; // image crop
	/**
	 * Set by goCameraActionCrop before the crop starts, and read back when the crop result
	 * arrives.
	 */
	private Uri cropFileUri; // image crop 후 Uri  
	/**
	 * Source image URI from the picker result, passed as the crop input.
	 */
	private Uri captureFileUri; // camera cup Uri
	/**
	 * Folder name appended to the external storage root to form the crop output directory.
	 */
	private String photo_path = "/chao_image"; // foloder
	
	/**
	 * Compared with Build.VERSION.SDK_INT in onCreate to decide whether the sensor-landscape
	 * orientation is requested.
	 */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	// SDKで使う定数
	public static final String ITEM_TYPE = "type";
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	public static final String ITEM_TYPE_BUTTON = "Button";
	public static final String ITEM_TYPE_SWITCH = "Switch";

	// リスト作成ヘルパーメソッド
	//メインリスト生成 definition
	public Map<String, String> createItem(String type, String title,String caption) {
		// A new map is made on each call, so rows never share state.
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TYPE, type);
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below, or they return null.
		setContentView(R.layout.chao_menu_profile_editing_table_view_activity);
		
		// On releases at or above ANDROID_BUILD_GINGERBREAD, this request is overwritten by the
		// one at the end of onCreate; below that, it is the one that stays.
		setRequestedOrientation(0x0);
		
		// layout party
		findViewById(R.id.btn_profile_close).setOnClickListener(this);
		profileImage = (ImageView) findViewById(R.id.iv_profile_person);
		statusEditText = (EditText) findViewById(R.id.et_profile_status);
		thumbnailImageButton = (TextView) findViewById(R.id.photoEdit) ;
		// Hidden until updateOutlets finds a normal or authorized user.
		thumbnailImageButton.setVisibility(View.GONE);
		
		// Pan mode moves the window so the focused bio field stays visible, instead of resizing
		// the layout.
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		//layout servey
		textViewStatus = (TextView)findViewById(R.id.tv_profile_big); 
		sequenceIDView = (LinearLayout)findViewById(R.id.sequenceIDView);
		textViewChaoID = (TextView)findViewById(R.id.textViewChaoID);
		PromotionView = (TextView)findViewById(R.id.PromotionView);
		
		// get client for api access 
		executionPool = new CHAOAPIClientExecutionPool().initWithAPIClient(ChaoSDK.sharedInstance(this).apiClient);
		
		if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}		
	}
	
	@Override
	protected void onDestroy(){ 
		super.onDestroy();
		// Closes the SDK's chat input view and input view, animated, when this screen is
		// destroyed.
		ChaoSDK.sharedInstance(this).dismissCHAOChatInputViewAnimated(this, true);
		ChaoSDK.sharedInstance(this).dismissCHAOInputViewAnimated(this, true);	
	}

	//グラフィックを更新します update UI
	public void updateOutlets() {
		// ログインユーザを取得 get login user
		if(user == null){
			// Loaded only once; later resumes reuse the same object.
			user = ChaoSDK.sharedInstance(this).modelContext.loginUser;
		}
		
		//チャオ検索の有効無効 valid chaosearch
		isSearchChecked = user.searchOptOut;
		
		//プロフィール画像の設定 Profileimageview
		if(user.thumbnailURL != null){
			
			// The bitmap that getImage returns is shown at once, and the listener sets the image
			// again when the cache reports success, so both an immediate and a later result reach
			// the view.
			ImageInfo imageInfo = new ImageInfo(user.sequenceID, user.thumbnailURL);
			imageInfo.listener = new ImageCacheListener(){
				@Override
				public void onSuccess(ImageInfo aInfo, Bitmap bitmap) {
					profileImage.setImageBitmap(bitmap);
				}
			};
			
			Bitmap bmpImage = RemoteImageCache.sharedInstance(getApplicationContext()).getImage(imageInfo);
			profileImage.setImageBitmap(bmpImage);
		}
		
		// プロフィール画像の下にあるテキストエディット area
		String strBio = user.bio;
		// Shown trimmed. apiProfileUpdate compares user.bio.trim() with the field text, so an
		// unedited field does not count as a change.
		statusEditText.setText(strBio.trim());
		
		//正規・認証ユーザのみ画像を変更できる photo edit for member / authorized
		if (user.userPrivilege == CHAOUser.CHAOUserPrivilegeAuthorized || user.userPrivilege == CHAOUser.CHAOUserPrivilegeNormal ) {
			// Only these two privileges get the photo click listener, so the photo branch of
			// onClick is never reached for guests.
			thumbnailImageButton.setVisibility(View.VISIBLE);
			profileImage.setOnClickListener(this);
		} 
		
		//権限に応じてプロフィール画像の背景色と名称を変化 privirge mode background
		switch (user.userPrivilege) {
		case CHAOUser.CHAOUserPrivilegeGuest:
			textViewStatus.setText( getApplicationContext().getResources().getString(R.string.guest_user));
			profileImage.setBackgroundColor(Color.rgb(255, 255, 255));
			PromotionView.setVisibility(View.VISIBLE);
			sequenceIDView.setVisibility(View.GONE);
			break;
		case CHAOUser.CHAOUserPrivilegeNormal:
			textViewStatus.setText( getApplicationContext().getResources().getString(R.string.regular_user));
			profileImage.setBackgroundColor(Color.rgb(204, 229, 149));
			PromotionView.setVisibility(View.GONE);
			sequenceIDView.setVisibility(View.VISIBLE);
			textViewChaoID.setText(user.sequenceID);
			break;
		case CHAOUser.CHAOUserPrivilegeAuthorized:
			textViewStatus.setText( getApplicationContext().getResources().getString(R.string.authorized_user));	
			profileImage.setBackgroundColor(Color.rgb(254, 221, 93));
			PromotionView.setVisibility(View.GONE);
			sequenceIDView.setVisibility(View.VISIBLE);
			textViewChaoID.setText(user.sequenceID);
			break;
		default:
			break;
		}
		
		// login メインリスト生成 creat mainlist
		String _phone_no = user.telephoneNumber;
		String _email = user.mailAddress;
		
		//電話番号とメールアドレスが未設定ならてきとう文言 phone noe &mail none setting
		if(_phone_no == null || user.telephoneNumber.equals("")){
			_phone_no = getApplicationContext().getResources().getString(R.string.none);;
		}
		if(_email == null || user.mailAddress.equals("")){
			_email = getApplicationContext().getResources().getString(R.string.none);;
		}
		
		// A fresh list and a fresh adapter are made on each call, so the rows reflect the user's
		// current values after every resume.
		login = new ArrayList<Map<String, String>>();
		// Rows 0 to 2 are always nickname, phone and mail. With a mail address set, password is
		// row 3 and the switch is row 4. Without one, a guest gets no switch and other users
		// get the switch as row 3.
		if (user.mailAddress != null && user.mailAddress.length()>0) {
			login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.nickname), user.nickname));
			login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.phone_number), _phone_no));
			login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.mail_address), _email));
			login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.change_password), ""));
			login.add(createItem(ITEM_TYPE_SWITCH, getApplicationContext().getResources().getString(R.string.not_allowed_to_search), ""));

		} else {
			//メールアドレス未設定の場合、ゲストはスイッチなし no mail address: guest has no switch
			if(user.userPrivilege == CHAOUser.CHAOUserPrivilegeGuest ){
				login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.nickname), user.nickname));
				login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.phone_number), _phone_no));
				login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.mail_address), _email));
				
			}else{
				login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.nickname), user.nickname));
				login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.phone_number), _phone_no));
				login.add(createItem(ITEM_TYPE_BUTTON, getApplicationContext().getResources().getString(R.string.mail_address), _email));
				login.add(createItem(ITEM_TYPE_SWITCH, getApplicationContext().getResources().getString(R.string.not_allowed_to_search), ""));
			}	
		}

		// The adapter holds the same list object as login.
		adapter = new EditListAdapter(this, R.layout.list_complex_2, login);
		ListView list = (ListView) findViewById(R.id.lv_profile);
		list.setAdapter(adapter);
		
		// add event listener
		list.setOnItemClickListener(this);
				
	}

	@Override
	protected void onResume() {
		super.onResume();
		//UIを設定し直し
		updateOutlets();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//hide the keyboard
		hideTheKeyboard(this,statusEditText);
	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Sends any pending bio or search change whenever the activity stops, which includes the
		// moment the gallery picker covers it.
		apiProfileUpdate();
	}

	//閉じるボタンとプロフィール画像のクリック処理 close button / profile image
	public void onClick(View v) {
		//閉じるボタンの場合はその旨delegateする delegaate to close
		if (v.getId() == R.id.btn_profile_close) {		
			// The SDK delegate is told before onBackPressed closes the screen.
			ChaoSDK.sharedInstance(this).delegateDidCloseUserPopup();
			onBackPressed();
		} 
		//ImageViewをクリックするとアクションが表示される(ただしここはgallery参照のみ実装) show image tapaction
		else if (v.getId() == R.id.iv_profile_person) {			
			// Index 0 starts the gallery pick and index 1 is cancel; -1 makes the single-choice
			// list start with nothing selected.
			final String[] actionList = { getApplicationContext().getResources().getString(R.string.choose_from_library),getApplicationContext().getResources().getString(R.string.cancel)};
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setTitle(getApplicationContext().getResources().getString(R.string.profile_picture_settings));
			alt_bld.setSingleChoiceItems(actionList, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
										
					//ギャラリー from galery 
					if(item == 0){
						Intent intent = new Intent();						
						// ACTION_PICK on the external images content URI returns the chosen
						// image's URI under REQ_CODE_PICK_PICTURE.
						intent.setAction(Intent.ACTION_PICK);
						
						intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
						intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);		
						startActivityForResult(intent, REQ_CODE_PICK_PICTURE);						
					} 
					//キャンセル
					dialog.cancel();					
				}
			});
			AlertDialog alert = alt_bld.create();
			alert.show();
		}		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		// 画像選択後 ok image update
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE_IMAGE_CAPTURE) {
				if (data != null) {
					//カメラで撮影した画像は crop image
					captureFileUri = data.getData();
					// goCameraActionCrop reads the captureFileUri that was just set.
					goCameraActionCrop();
				}								
			} else if (requestCode == REQ_CODE_PICK_PICTURE) {				
				captureFileUri = data.getData();
				if (captureFileUri != null) {
					//ギャラリーから選択した画像はcrop image
					goCameraActionCrop();
				}
			} else if (requestCode == REQ_CODE_IMAGE_CROP) {
				// The cropped image is read from cropFileUri, which goCameraActionCrop set before
				// starting the crop. It is uploaded when the crop returned extras or wrote the file;
				// the crop may return no intent at all.
				final Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null || new File(cropFileUri.getPath()).exists()) {					
					//cropImageData  update mediastore
					MediaScannerConnection.scanFile(this,
							new String[] { cropFileUri.getPath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
								}
							});
					//uplord image
					uploadFile = new File(cropFileUri.getPath());
					apiPhotoUpload();
				}				
			}
		}
	}

	//キャプチャーした画像をクロップ start crop camera
	private void goCameraActionCrop() {
		// Asks the crop activity for a square result: a 1:1 aspect ratio, 128 by 128 output with
		// scaling, written to the file given as EXTRA_OUTPUT.
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(captureFileUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);

		//cropfilepath
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + photo_path + "/";
		// The folder has to exist before the crop activity writes into it.
		checkFolder(root);
		String filePath = root + System.currentTimeMillis() + ".jpg";
		System.out.println("--filePath:" + filePath);
		cropFileUri = Uri.fromFile(new File(filePath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropFileUri);
		startActivityForResult(intent, REQ_CODE_IMAGE_CROP);
	}
	
	//フォルダ check 
	public static void checkFolder(String dirPath) {
		File path = new File(dirPath);
		// mkdirs also creates missing parents; its result is not checked, and an existing
		// directory is left as it is.
		if (!path.isDirectory()) {
			path.mkdirs();
		} 
	}
	
	
	// ListView Item 選択時に入力画面を開く open input screen at selectlist ex)nickname,phone mail passw
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemId returns 0 for every row, so id is always 0 here and only position is used.
		Util.logD("js", "position : " + position + " id : " + id);
		
		// Each handled position opens the same input activity, and the updateProfileType extra
		// tells it which field to edit.
		if (position ==0) { //ニックネーム nickname
			Intent intent = new Intent(this, CHAOMenuProfileInputViewActivity.class);
			intent.putExtra("updateProfileType",CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeNickname);
            this.startActivity(intent);
		} else if(position == 1){ //電話番号 phone number
			Intent intent = new Intent(this, CHAOMenuProfileInputViewActivity.class);
			intent.putExtra("updateProfileType",CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeTelephone);
            this.startActivity(intent);
		} else if(position == 2){ //メールアドレス mail address
			Intent intent = new Intent(this, CHAOMenuProfileInputViewActivity.class);
			intent.putExtra("updateProfileType",CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypeMail);
            this.startActivity(intent);
		} else if(position == 3){ //パスワード
			Intent intent = new Intent(this, CHAOMenuProfileInputViewActivity.class);
			intent.putExtra("updateProfileType",CHAOMenuProfileInputViewActivity.CHAOSDKUpdateProfileTypePassword);
            this.startActivity(intent);
		}
	}	
	
	//プロフィールの変更を反映させます apply profile changes
	public void apiProfileUpdate() {		
		// The raw field text, not trimmed, is what gets compared and sent.
		String bio = statusEditText.getText().toString();;
		
		//フラグが変化している場合のみ proper search and bio check
		if (user.searchOptOut != isSearchChecked || !user.bio.trim().equals(bio)) {
			
			// A copy of the login user carrying the edits; it is applied to the model only after a
			// 200 response.
			final CHAOUser updatedUser = new CHAOUser();
			updatedUser.setValuesWithUser(ChaoSDK.sharedInstance(this).modelContext.loginUser);
			updatedUser.searchOptOut = isSearchChecked;
		    updatedUser.bio = bio;
			
			// The nickname is sent unchanged from the login user, the flag is sent as "1" or "0",
			// and the bio is sent as typed.
			String nickname = ChaoSDK.sharedInstance(this).modelContext.loginUser.nickname;
			String s = updatedUser.searchOptOut ? "1" : "0";
			
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("nickname", nickname);
			param.put("search_opt_out", s);
			param.put("bio", bio);
			ChaoSDK.sharedInstance(this).apiClient.api_profile_update(param,
					new CHAOAPIClient.CHAOAPIClientListener() {
						@Override
						public void onComplete(CHAOAPIResponse response) {
							// updated
							 if (response.responseCode == 200) {
							
								 ChaoSDK.sharedInstance(CHAOMenuProfileEditingTableViewActivity.this).modelContext.updateLoginUserWithUser(updatedUser);
								 ChaoSDK.sharedInstance(CHAOMenuProfileEditingTableViewActivity.this).delegateDidUpdateUserProfile();
							 }													
						}
					});

		}
	}	
		
	public void apiPhotoUpload() {		
		System.out.println("[apiPhotoUpload]--uploadFile:" + uploadFile);
		
		// The call returns a request identifier, which is registered with the pool below.
		String requestIdentifier = ChaoSDK.sharedInstance(this).apiClient.api_profile_thumbnail_update(uploadFile, new CHAOAPIClient.CHAOAPIClientListener() {
			@Override
			public void onComplete(CHAOAPIResponse response) {
				// A null response is treated like a failure: the HUD closes, with no delegate call.
				if(response != null && response.responseCode == 200){
					//キャッシュ削除して更新 delete cachefile
					if(user.thumbnailURL != null){
						// Uses the same ImageInfo as updateOutlets but with updated set, and
						// applies the result the same two ways: from the immediate return and from
						// the listener.
						ImageInfo imageInfo = new ImageInfo(user.sequenceID, user.thumbnailURL);
						imageInfo.updated = true;
						imageInfo.listener = new ImageCacheListener(){

							@Override
							public void onSuccess(
									ImageInfo aInfo, Bitmap bitmap) {
								profileImage.setImageBitmap(bitmap);
								
							}};
							
							Bitmap bmpImage = RemoteImageCache.sharedInstance(getApplicationContext()).getImage(imageInfo);
							profileImage.setImageBitmap(bmpImage);
							
					}	
					
					// The success HUD takes the place of the progress HUD, and the delegate is
					// notified after it.
					CHAOProgressHUD.showSuccessWithStatus(CHAOMenuProfileEditingTableViewActivity.this, getResources().getString(R.string.updated_the_thumbnail_image));
					//delegateを呼び出すnotification
					ChaoSDK.sharedInstance(CHAOMenuProfileEditingTableViewActivity.this).delegateDidUpdateUserProfile();
				} else {
					CHAOProgressHUD.dismiss(CHAOMenuProfileEditingTableViewActivity.this);
				}
			}			
		});
		
		// Registers the request with the pool, then shows the progress HUD. The callback replaces
		// it with the success HUD or closes it.
		executionPool.addRequestIdentifier(requestIdentifier);		
		CHAOProgressHUD.showWithMaskType(CHAOMenuProfileEditingTableViewActivity.this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);			
	}	

	//...keyboard controll open
	public void showTheKeyboard(Context context, EditText et) { 
		// Asks the input method manager to show the keyboard for et, with flags of 0.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et,0); 
	} 

	//...keyboard controll close
	public void hideTheKeyboard(Context context, EditText et){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
		// Hiding needs the window token of the view that holds focus; flags of 0 apply no extra
		// conditions.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	
	// ListView の項目のためのクラス element of listview
	class EditListAdapter extends BaseAdapter {
		private int layoutId;
		/**
		 * The same list object as the activity's login field, so rows are read straight from it.
		 */
		private ArrayList<Map<String, String>> items;
		private LayoutInflater inflater;
		private Context context;

		public EditListAdapter(Context context, int layoutId,
				ArrayList<Map<String, String>> list) {
			this.context = context;
			this.layoutId = layoutId;
			this.items = list;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; a new one is inflated only when none is given, and
			// passing the parent with attach set to false lets its layout params apply.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
			}

			// タイトルをセット
			TextView textTitle = (TextView) convertView
					.findViewById(R.id.list_complex_title);
			textTitle.setText(items.get(position).get(ITEM_TITLE));

			// キャプションをセット
			TextView textDesc = (TextView) convertView
					.findViewById(R.id.list_complex_caption);
			textDesc.setText(items.get(position).get(ITEM_CAPTION));

			// タイプに応じて表示を切り替え
			ImageView imageArrow = (ImageView) convertView
					.findViewById(R.id.imageViewArrow);
			CheckBox checkSearch = (CheckBox) convertView
					.findViewById(R.id.checkBoxSearch);

			// Only an exact "Button" type shows the arrow; every other type is drawn as the
			// checkbox row.
			if (items.get(position).get(ITEM_TYPE).equals(ITEM_TYPE_BUTTON)) {
				imageArrow.setVisibility(View.VISIBLE);
				checkSearch.setVisibility(View.GONE);
				
			} else {
				imageArrow.setVisibility(View.GONE);
				checkSearch.setVisibility(View.VISIBLE);
				// The listener is attached before setChecked, so setting the check from
				// isSearchChecked keeps the user's latest choice on every rebind.
				checkSearch.setOnCheckedChangeListener(mListener);
				checkSearch.setChecked(isSearchChecked); //チェックOn
			}
			return convertView;
		}
	}
	
	// チャオ検索の設定変更を全体に反映させるリスナー
	CompoundButton.OnCheckedChangeListener mListener =
			new CompoundButton.OnCheckedChangeListener() {

		// Only records the new state; nothing is sent until onStop calls apiProfileUpdate.
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			System.out.println(isChecked);			
			isSearchChecked = isChecked;
		}
	};		
}
