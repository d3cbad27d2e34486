/*
 * Shows a chat message's text and a preview image, and lets the user post that message to Twitter,
 * to their own Facebook feed, or to a Facebook page. onCreate reads the parcelled message from the
 * intent into a static field and fills the editable text box and host label. It also decides
 * whether the image is a local file to upload (uploadImage) or a remote sender thumbnail for
 * display only. onClick checks the stored tokens: without one it offers a login dialog, and with
 * one it builds the post text and runs an AsyncTask. That task does the network call in the
 * background and reports the outcome through CHAOProgressHUD.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.cache.ImageCacheListener;
import net.syriren.galachaosdk.cache.ImageInfo;
import net.syriren.galachaosdk.cache.RemoteImageCache;
import net.syriren.galachaosdk.constant.Constant;
import net.syriren.galachaosdk.model.CHAOMessage;
import net.syriren.galachaosdk.model.CHAOUserDefaults;
import net.syriren.galachaosdk.network.CHAOAPIClient;
import net.syriren.galachaosdk.network.CHAOAPIClientExecutionPool;
import net.syriren.galachaosdk.network.CHAOAPIResponse;
import net.syriren.galachaosdk.sns.FaceBookInstance;
import net.syriren.galachaosdk.sns.TwitterInstance;
import net.syriren.galachaosdk.sns.WebViewActivity;
import net.syriren.galachaosdk.util.JSONParser;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class CHAOShareActivity extends Activity implements View.OnClickListener{
	
	// ----------------------------------------------------
	// Attributes
	// ----------------------------------------------------
	
	public static final int 	ANDROID_BUILD_GINGERBREAD						= 9;
	/**
	 * This value and the one above equal the platform's Gingerbread API level and sensor-landscape
	 * orientation constant; onCreate uses them together to lock orientation.
	 */
	public static final int     SCREEN_ORIENTATION_SENSOR_LANDSCAPE             = 6;
	
	/**
	 * Request code passed when ProcessTwitterTask opens WebViewActivity for Twitter authorization.
	 */
	private static final int REQ_CODE_TWITTER 		= 1001;
	
	private FaceBookInstance facebook;
	private TwitterInstance twitter;
	
	private ImageView ivShare;
	private EditText textShare;
	
	private TextView textSns;
	/**
	 * Static, so the message from the most recent onCreate is shared by every instance. onClick
	 * and composeFacebookPage dereference it without a null check, so it must be set before a
	 * share button is tapped with a valid token.
	 */
	public static CHAOMessage message;
	private CHAOAPIClientExecutionPool executionPool;
	
	public static int options;
	public Hashtable<String, ? > usedServiceTypeInfo;    
	/**
	 * Non-null only when message.imageURL does not parse as a URL and is taken as a local path.
	 * Its presence switches both Twitter and Facebook posting from link-style posts to file
	 * uploads.
	 */
	private File uploadImage;
	
	// =================================================
	// Override
	// =================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	
		setContentView(R.layout.chao_share_activity);    	
		
		findViewById(R.id.btn_share_close).setOnClickListener(this);
		
		facebook = new FaceBookInstance(this);
        twitter = new TwitterInstance(this);
        
        ivShare = (ImageView)this.findViewById(R.id.iv_share_img);
        textShare = (EditText)this.findViewById(R.id.et_share_text);
        
        textSns = (TextView)this.findViewById(R.id.SNSTextView);
        
        findViewById(R.id.ib_tw).setOnClickListener(this);     
        findViewById(R.id.ib_fb).setOnClickListener(this);
        findViewById(R.id.ib_fbs).setOnClickListener(this);
        
        // getExtras() must be non-null here; the "message" extra may be absent, which the null
        // check below handles, and a missing "options" extra reads as 0.
        message = (CHAOMessage) getIntent().getExtras().getParcelable("message");
        options	= getIntent().getExtras().getInt("options");
        
        // The pool wraps the SDK's shared API client; composeFacebookPage registers its upload
        // request with it.
        executionPool = (new CHAOAPIClientExecutionPool()).initWithAPIClient(ChaoSDK.sharedInstance(CHAOShareActivity.this).apiClient);
        
        uploadImage = null;
        
        if(message != null){
	        // Prefills the post body; the user can edit it, and onClick reads the edited text back
	        // rather than the message fields.
	        textShare.setText(message.text + "\n" + message.SNSText);
	        // The host label prefers message.URL and falls back to imageURL. A local path such as
	        // "/data/pic.png" has no protocol, so new URL throws, the empty catch swallows it, and
	        // the label keeps its layout text.
	        try{
	        	URL url = null;
	        	if(message.URL != null){
	        		url = new URL(message.URL);
	        		textSns.setText(url.getHost());
	        	}else if(message.imageURL != null){
	        		url = new URL(message.imageURL);
	        		if(url.getFile() != null){
	        			textSns.setText(url.getHost());
	        		}
	        	}	        	
	        }catch(Exception e){
	        	
	        }
	        
	        // Parsing decides the image's role: a string with a protocol parses, so url is
	        // non-null and nothing is uploaded. A bare path throws, leaves url null, and becomes
	        // uploadImage.
	        if(message.imageURL != null && message.imageURL.length() > 0){
	        	URL url = null;
	        	try{	        	
	        		url = new URL(message.imageURL);	        	
	        	}catch (Exception e) {
				}
	        	
	        	// not a URL: treat imageURL as a local file path
	        	if(url == null){
	        		uploadImage = new File(message.imageURL);
		    		Uri mPhotoUri = Uri.parse(uploadImage.getPath());
		    		ivShare.setImageURI(mPhotoUri);      	
	        	}
	        	System.out.println("---uploadImage:"+uploadImage);
	    	} else if(message.URL == null &&  message.imageURL == null && message.sender.thumbnailURL != null){
	    		ImageInfo imageInfo = new ImageInfo(message.sender.sequenceID, message.sender.thumbnailURL);
                // The listener sets the bitmap when the cache finishes a later load, while the
                // value getImage returns immediately is shown at once below.
                imageInfo.listener = new ImageCacheListener(){

					@Override
					public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
						ivShare.setImageBitmap(bitmap);
					}	                	
	            };
	            Bitmap bmpImage = RemoteImageCache.sharedInstance(getApplicationContext()).getImage(imageInfo);	            
	            ivShare.setImageBitmap(bmpImage);
	    	}
        }
        
        
    	//set screen orientation
        if (Build.VERSION.SDK_INT>=ANDROID_BUILD_GINGERBREAD)
        	this.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hiding uses textShare's window token, so the keyboard closes whenever the activity
		// leaves the foreground.
		hideTheKeyboard(getApplicationContext(), textShare);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Leaving this screen also dismisses the SDK's chat input view and input view, animated.
		ChaoSDK.sharedInstance(this).dismissCHAOChatInputViewAnimated(this, true);
        ChaoSDK.sharedInstance(this).dismissCHAOInputViewAnimated(this, true);
	}

	@Override
	public void onClick(View v) {		
		// Both tokens are read on every click, even for the close button, so a login finished in
		// another screen takes effect on the next tap.
		boolean isTwToken = twitter.getToken();
    	String fbToken = facebook.getAccessToken();
    	
    	if(v.getId() == R.id.btn_share_close){
    		finish();
    	}else if(v.getId() == R.id.ib_tw){
    		// Twitter    		 		
    		if(isTwToken == false){
    			String message = getApplicationContext().getResources().getString(R.string.please_check_the_twitter_account_of_android_is_set);    			
    			
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(message);			
				dialog.setPositiveButton(R.string.cancel, null);			
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//twitter login
						Log.d("GALA_TAG", "twit button ok");
						// Login runs in an AsyncTask because fetching the request token is a
						// network call.
						new ProcessTwitterTask().execute(null, null, null);		
					}
				});
				dialog.create().show();
    		}else{
    			// Tweet text is the edited body plus suffix, URL and, when no file is attached,
    			// the remote image URL. For example, "Hi", suffix "#tag", a URL and a remote image
    			// give "Hi #tag", then the URL, then the image URL, joined by single spaces.
    			String msg = textShare.getText().toString();
    			if(message.SNSSuffixText != null )
        			msg += " " + message.SNSSuffixText;
    			    			
    			if(message.URL != null )
        			msg += " " + message.URL;
    			
    			if(uploadImage == null && message.imageURL != null )
        			msg += " " + message.imageURL;
    			
    			// Executes with null params, which doInBackground ignores; inputs come through the
    			// constructor.
    			new ProcessTwitterTaskupload(msg, uploadImage).execute(null, null, null);
    		}
    	}else if(v.getId() == R.id.ib_fb){
    		// Facebook
    		if(fbToken == null || fbToken.length() == 0){    			
    		    String message = getApplicationContext().getResources().getString(R.string.please_check_the_facebook_account_of_android_is_set);
    		    
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(message);			
				dialog.setPositiveButton(R.string.cancel, null);			
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//facebook login
						facebook.login(CHAOShareActivity.this, new FacebookAuthorizeListener());
					}
				});
				dialog.create().show();
    		}else{
    			String msg = textShare.getText().toString();
    			if(message.SNSSuffixText != null )
        			msg += " " + message.SNSSuffixText;
    			    			
    			// The URL goes into the text only when a file is attached; otherwise URL and
    			// imageURL are passed separately so the task can make a link post.
    			if(message.URL != null && uploadImage != null )
        			msg += " " + message.URL;
    			
    			// "meFeed" targets the user's own feed, so the target id argument is empty.
    			new ProcessFaceBookTaskupload("meFeed", "", msg, message.URL, message.imageURL, uploadImage).execute(null, null, null);
    		}
    	}else if(v.getId() == R.id.ib_fbs){
    		if(fbToken == null || fbToken.length() == 0){    			
    		    String message = getApplicationContext().getResources().getString(R.string.please_check_the_facebook_account_of_android_is_set);
    		    
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(message);			
				dialog.setPositiveButton(R.string.cancel, null);			
				dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//facebook login
						facebook.login(CHAOShareActivity.this, new FacebookAuthorizeListener());
					}
				});
				dialog.create().show();
    		}else{
    			// When this stored flag is true the page post goes straight out. Otherwise the
    			// dialog below asks first and records the flag through storeFacebookFirstLogin
    			// before posting.
    			if(CHAOUserDefaults.facebookFirstLogin(getApplicationContext())){    				    			
    				String fbPageID = ChaoSDK.sharedInstance(CHAOShareActivity.this).modelContext.facebookPageID;
        			
        			String msg = textShare.getText().toString();
        			if(message.SNSSuffixText != null )
            			msg += " " + message.SNSSuffixText;
        			if(message.URL != null && uploadImage != null)
            			msg += " " + message.URL;
        			new ProcessFaceBookTaskupload("pageFeed", fbPageID, msg, message.URL, message.imageURL, uploadImage).execute(null, null, null);
    			}else{    				
    				// first post to the page: ask for confirmation
    				String facebookPageName = ChaoSDK.sharedInstance(CHAOShareActivity.this).modelContext.facebookPageName;
    				String dTitle = facebookPageName;
    				String dMessage = getApplicationContext().getResources().getString(R.string.post_to_);
    				// The page name fills both format slots of the post_to_ string.
    				dMessage = String.format(dMessage, facebookPageName, facebookPageName);
    				
	    			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    			dialog.setTitle(dTitle);
	    			dialog.setMessage(dMessage);			
	    			dialog.setPositiveButton(R.string.cancel, null);			
	    			dialog.setNegativeButton(R.string.post, new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					
	    					// The flag is stored before the upload starts, so the confirmation is
	    					// not shown again even if this post fails.
	    					CHAOUserDefaults.storeFacebookFirstLogin(getApplicationContext());
	    					
	    					String fbPageID = ChaoSDK.sharedInstance(CHAOShareActivity.this).modelContext.facebookPageID;
	            			
	            			String msg = textShare.getText().toString();
	            			if(message.SNSSuffixText != null )
	                			msg += " " + message.SNSSuffixText;
	            			if(message.URL != null && uploadImage != null)
	                			msg += " " + message.URL;
	            			new ProcessFaceBookTaskupload("pageFeed", fbPageID, msg, message.URL, message.imageURL, uploadImage).execute(null, null, null);
	    				}
	    			});
	    			dialog.create().show();
    			}
    		}
    	}
    }
	
	
	/**
	 * The WebViewActivity result for REQ_CODE_TWITTER arrives here and is not acted on; onClick
	 * reads Twitter token state fresh on the next tap.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
	
	
	// ----------------------------------------------------
	// compose
	// ----------------------------------------------------
	
	private void composeFacebookPage(){		
		
		// Uploads the local file to the SDK server first, then posts the server's returned "url"
		// to the page through friendUpload. A null response or any code other than 200 shows the
		// failed-to-post HUD instead.
		String requestIdentifier = ChaoSDK.sharedInstance(this).apiClient.api_photo_upload(uploadImage, new CHAOAPIClient.CHAOAPIClientListener(){
			@Override
			public void onComplete(CHAOAPIResponse response) {
				if(response == null || response.responseCode != 200){
					CHAOProgressHUD.showErrorWithStatus(CHAOShareActivity.this, getApplicationContext().getResources().getString(R.string.failed_to_post));					
				} else {					
					String postImage = JSONParser.getJSONString(response.jsonObject, "url");
					String postMessage = textShare.getText().toString();
					if(message.SNSSuffixText != null )						
						postMessage += " " + message.SNSSuffixText;
					
					String fbPageID = ChaoSDK.sharedInstance(CHAOShareActivity.this).modelContext.facebookPageID;
					String fbMessage = getApplicationContext().getResources().getString(R.string.screen_shot);
					facebook.friendUpload(fbPageID, postMessage, fbMessage, postImage, postMessage, postImage);
				}
			}
		} );
		// The request identifier returned by api_photo_upload is registered with the pool.
		executionPool.addRequestIdentifier(requestIdentifier);
		
		// The gradient-masked HUD is shown after the request is queued.
		CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);
	}
	
	
	// ---------------------------------------------------
	// Facebook AuthorizeListener
    // ---------------------------------------------------
	
    public class FacebookAuthorizeListener implements Facebook.DialogListener{        
    	
        @Override
        public void onCancel() {}
        
        @Override
        public void onComplete(Bundle values) {            
            // Only a successful dialog persists the token; cancel and errors do nothing, so the
            // user stays logged out and can tap again.
            facebook.saveTokeninfo();
            
        }
        
        @Override        
        public void onError(DialogError e) {}
        
        @Override
        public void onFacebookError(FacebookError e) {}
    }
    
    
    // ======================================================
	// AsyncTask Nextstep upload
	// ======================================================
	
	private class ProcessFaceBookTaskupload extends AsyncTask<Void, Void, Void> {		
		/**
		 * Result starts empty, and onPostExecute treats empty as failure, so any path that never
		 * assigns it reports an error.
		 */
		private String board_detail = "";
		private String url = "";
		private String image_url = "";
		private String result = "";
		private String feed = "";
		private String to = "";
		private File uploadFile;
		
		public ProcessFaceBookTaskupload(String feed, String to, String board_detail, String url, String image_url, File uploadFile) {
			this.board_detail = board_detail;
			this.url = url;
			this.image_url = image_url;
			this.uploadFile = uploadFile;
			this.feed = feed;
			this.to = to;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no file, the host comes from image_url when present, else url. If both are
			// null, _url stays null, getHost throws, and the catch leaves host as "".
			if(uploadFile == null){
				String host = "";
				URL _url = null;
				try{			
					if(url != null)
						_url = new URL(url);
					
					if(image_url != null)
						_url = new URL(image_url);
					
					host = _url.getHost();
				}catch(Exception e){
					
				}
				// Only "meFeed" is handled for link posts; a "pageFeed" task without a file makes
				// no call, so result stays "" and failure is shown.
				if(feed.compareTo("meFeed") == 0){
					result = facebook.Upload(board_detail, image_url, host, "", image_url);
				}
			}
			else{
				// With a file, the target id is "" for the user's feed and the page ID for
				// "pageFeed".
				if(feed.compareTo("meFeed") == 0)
				result = facebook.multipleUpload("", board_detail, uploadFile);
	            else if(feed.compareTo("pageFeed") == 0)
				result = facebook.multipleUpload(to, board_detail, uploadFile);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Any non-empty string returned by the facebook wrapper counts as success.
			if(this.result != null && this.result.equals("") == false)
				CHAOProgressHUD.showSuccessWithStatus(CHAOShareActivity.this, getApplicationContext().getResources().getString(R.string.ok));
			else
				CHAOProgressHUD.showErrorWithStatus(CHAOShareActivity.this, getApplicationContext().getResources().getString(R.string.failed_to_post));
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Gets an OAuth request token for Constant.CALLBACK_URL, stores it on the TwitterInstance,
	 * then opens WebViewActivity for authorization.
	 */
	private class ProcessTwitterTask extends AsyncTask<Void, Void, Void> {        
        @Override
        protected Void doInBackground(Void... params) {                      
        	try{
        		RequestToken rqToken = twitter.getInstance().getOAuthRequestToken( Constant.CALLBACK_URL);
                twitter.setRqToken(rqToken);              
                Intent intent = new Intent(CHAOShareActivity.this, WebViewActivity.class);
                startActivityForResult(intent, REQ_CODE_TWITTER);
            }
            catch(TwitterException e) {
            	// When the request fails and no token is stored, twLogout is called; errors from
            	// that call are only printed.
            	try{
            		if(twitter.getToken() == false)
            			twitter.twLogout();            	
            	}
            	catch(Exception ee){
            		ee.printStackTrace();
            	}
            }
        	catch (Exception e) {
				e.printStackTrace();
			}
        	
            return null;
        }
    }
	
	// ======================================================
	// AsyncTask twitter Nextstep upload
	// ======================================================
	
	private class ProcessTwitterTaskupload extends AsyncTask<Void, Void, Void> {		
		/**
		 * Result defaults to false, so any exception thrown during the post leads to the failure
		 * HUD.
		 */
		private String board_detail = "";
		private boolean result = false;
		private File uploadFile;
		
		public ProcessTwitterTaskupload(String board_detail, File uploadFile) {
			this.board_detail = board_detail;
			this.uploadFile = uploadFile;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// An attached local file makes a picture tweet; otherwise a text-only tweet is
				// sent.
				if(uploadFile != null)
					result = twitter.writePicTwitter(board_detail, uploadFile);
				else
					result = twitter.writeTwitter(board_detail);
			}catch(TwitterException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		 // The outcome is read from the field set in doInBackground, not from the Void parameter.
		 if(this.result)
		  CHAOProgressHUD.showSuccessWithStatus(CHAOShareActivity.this, getApplicationContext().getResources().getString(R.string.ok));
		 else
		  CHAOProgressHUD.showErrorWithStatus(CHAOShareActivity.this, getApplicationContext().getResources().getString(R.string.failed_to_post));
		 super.onPostExecute(result);
		}
	}
	
	/** Show the Keyboard. */
    public void showTheKeyboard(Context context, EditText v) {
        // Flag 0 requests the soft keyboard for the given EditText with no extra options.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /** Hide the Keyboard. */
    public void hideTheKeyboard(Context context, EditText v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
