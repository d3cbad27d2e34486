/*
 * Wraps a chat and social backend behind static entry points for a host Activity. Each static
 * method calls sharedInstance, which builds the one ChaoSDK or rebinds the static Activity, and
 * then forwards to an instance method. Startup chains API calls through callback fields:
 * initialize, then profile, then friends, then pending requests, then a stream connection; each
 * step's callback starts the next, and any failing step sets networkStatus and reports to the host
 * handler. networkStatus gates sending, sessions and input views, and a stream disconnect sets
 * Offline and schedules a reconnect chain every 20 seconds. Outgoing and incoming messages pass
 * through CHAOMessageQueue, whose handler shows an animated view and posts outgoing text to the
 * API, while separate methods send track and error logs and store the ones that keep failing.
 */
package net.syriren.galachaosdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.syriren.galachaosdk.cache.ImageCacheListener;
import net.syriren.galachaosdk.cache.ImageInfo;
import net.syriren.galachaosdk.cache.RemoteImageCache;
import net.syriren.galachaosdk.model.CHAOKeychain;
import net.syriren.galachaosdk.model.CHAOMessage;
import net.syriren.galachaosdk.model.CHAOMessageQueue;
import net.syriren.galachaosdk.model.CHAOMessageQueueHandler;
import net.syriren.galachaosdk.model.CHAOMessageTemplate;
import net.syriren.galachaosdk.model.CHAOModelContext;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.model.CHAOUserDefaults;
import net.syriren.galachaosdk.network.CHAOAPIClient;
import net.syriren.galachaosdk.network.CHAOAPIResponse;
import net.syriren.galachaosdk.network.CHAOAPIResponseHandler;
import net.syriren.galachaosdk.network.CHAOSDKHandler;
import net.syriren.galachaosdk.network.CHAOStreamClient;
import net.syriren.galachaosdk.network.CHAOStreamClientHandler;
import net.syriren.galachaosdk.network.CHAOStreamEvent;
import net.syriren.galachaosdk.network.CHAOStreamEventCHAO;
import net.syriren.galachaosdk.network.CHAOStreamEventFriendOnline;
import net.syriren.galachaosdk.network.CHAOStreamEventSessionUpdate;
import net.syriren.galachaosdk.network.CHAOURLRepository;
import net.syriren.galachaosdk.ui.CHAOLoginViewActivity;
import net.syriren.galachaosdk.ui.CHAOMenuBlockListActivity;
import net.syriren.galachaosdk.ui.CHAOMenuFriendAcceptListActivity;
import net.syriren.galachaosdk.ui.CHAOMenuFriendListActivity;
import net.syriren.galachaosdk.ui.CHAOMenuFriendSearchListActivity;
import net.syriren.galachaosdk.ui.CHAOMenuProfileEditingTableViewActivity;
import net.syriren.galachaosdk.ui.CHAOProfilePopupDialog;
import net.syriren.galachaosdk.ui.CHAOShareActivity;
import net.syriren.galachaosdk.ui.view.CHAOInputView;
import net.syriren.galachaosdk.ui.view.CHAOMessageView;
import net.syriren.galachaosdk.util.CHAOUserInfo;
import net.syriren.galachaosdk.util.JSONParser;
import net.syriren.galachaosdk.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps some state in static fields (act, chatInputView, soundPool, sound, isScheduled, tot) that
 * outlive releaseSharedInstance, and the rest in instance fields owned by the singleton.
 */
public class ChaoSDK {
	// NSStringFromCHAOSDKEnvironment
    public static final int CHAOSDKEnvironmentDevelopment = 0;
    public static final int CHAOSDKEnvironmentProduction = 1;
    public static final int CHAOSDKEnvironmentStaging = 2;

    /**
     * Maps an environment code to its name; any value other than 0, 1 or 2 gives "Unknown", so 5
     * maps to "Unknown".
     */
    public static String NSStringFromCHAOSDKEnvironment(int environment) {
        String environmentString;
        if (environment == ChaoSDK.CHAOSDKEnvironmentDevelopment) {
            environmentString = "Development";
        } else if (environment == ChaoSDK.CHAOSDKEnvironmentProduction) {
            environmentString = "Production";
        } else if (environment == ChaoSDK.CHAOSDKEnvironmentStaging) {
            environmentString = "Staging";
        } else {
            environmentString = "Unknown";
        }
        return environmentString;
    }

    // NSStringFromCHAOSDKNetworkStatus
    public static final int CHAOSDKNetworkStatusNotInitialized  = 0;
    public static final int CHAOSDKNetworkStatusOnline          = 1;
    public static final int CHAOSDKNetworkStatusOffline         = 2;
    public static final int CHAOSDKNetworkStatusNotLoggedIn     = 3;
    public static final int CHAOSDKNetworkStatusMaintenance     = 4;

    /**
     * The checks run in a different order from the constant values, but each of 0 to 4 maps to
     * exactly one name; for example 4 gives "Maintenance" and -1 gives "Unknown".
     */
    public static String NSStringFromCHAOSDKNetworkStatus(int networkStatus) {
        String networkStatusString;
        if (networkStatus == ChaoSDK.CHAOSDKNetworkStatusOnline) {
            networkStatusString = "Online";
        }  else if (networkStatus == ChaoSDK.CHAOSDKNetworkStatusOffline) {
            networkStatusString = "Offline";
        } else if (networkStatus == ChaoSDK.CHAOSDKNetworkStatusNotLoggedIn) {
            networkStatusString = "NotLoggedIn";
        } else if (networkStatus == ChaoSDK.CHAOSDKNetworkStatusNotInitialized) {
            networkStatusString = "NotInitialized";
        } else if (networkStatus == ChaoSDK.CHAOSDKNetworkStatusMaintenance) {
            networkStatusString = "Maintenance";
        } else {
            networkStatusString = "Unknown";
        }
        return networkStatusString;
    }

    // NSStringFromCHAOSDKLoginStatus
    public static final int CHAOSDKUserLoginStatusLogout      = 0;
    public static final int CHAOSDKUserLoginStatusNotLoggedIn = 1;
    public static final int CHAOSDKUserLoginStatusLogin       = 2;

    /**
     * Names the values that currentLoginStatus returns: 0 Logout, 1 NotLoggedIn, 2 Login, and
     * anything else "Unknown".
     */
    public static String NSStringFromCHAOSDKLoginStatus(int loginStatus) {
        String loginStatusString;
        if (loginStatus == ChaoSDK.CHAOSDKUserLoginStatusLogout) {
            loginStatusString = "Logout";
        } else if (loginStatus == ChaoSDK.CHAOSDKUserLoginStatusNotLoggedIn) {
            loginStatusString = "NotLoggedIn";
        } else if (loginStatus == ChaoSDK.CHAOSDKUserLoginStatusLogin) {
            loginStatusString = "Login";
        } else {
            loginStatusString = "Unknown";
        }
        return loginStatusString;
    }

    /**
     * CHAOSDKMessageTypeCount (3) is the bound checked by setCustomCHAOTemplateMessages, and it
     * matches the three empty custom lists that the constructor creates.
     */
    public static final int CHAOSDKMessageTypeLocal1     = 0;
    public static final int CHAOSDKMessageTypeLocal2     = 1;
    public static final int CHAOSDKMessageTypeSocial     = 2;
    public static final int CHAOSDKMessageTypeCount      = 3;
    
    /**
     * Tab ids for templateMessageTextsForTab start at 1, so 0 or any value above 4 falls to its
     * default branch, which returns null.
     */
    public static final int CHAOInputViewTabHistory = 1;
    public static final int CHAOInputViewTabSystemDefault = 2;
    public static final int CHAOInputViewTabCustom1 = 3;
    public static final int CHAOInputViewTabCustom2 = 4;
    
    /**
     * Share options are bit flags combined with OR; EditingDisabled|MailDisabled gives 3, which
     * reaches the share activity unchanged as the "options" extra.
     */
    public static final int CHAOSDKShareViewControllerOptionNone = 0;
    public static final int CHAOSDKShareViewControllerOptionEditingDisabled = (1 << 0);
    public static final int CHAOSDKShareViewControllerOptionMailDisabled = (1 << 1);
    
    /**
     * Login form options are bit flags passed to CHAOLoginViewActivity;
     * CancelDisabled|GuestDisabled, for example, gives 1|4 = 5.
     */
    public static final int CHAOSDKLoginFormOptionNone = 0;
    public static final int CHAOSDKLoginFormOptionCancelDisabled = (1 << 0);
    public static final int CHAOSDKLoginFormOptionPreferMail = (1 << 1);
    public static final int CHAOSDKLoginFormOptionGuestDisabled = (1 << 2);
    
    /**
     * Result codes handed to CHAOSDKDidDismissLoginFormWithResult by RegisterationFormListener.
     */
    public static final int CHAOSDKLoginFormResultCancelled = 0;
    public static final int CHAOSDKLoginFormResultLoggedIn = 1;
    
    /**
     * Indexes into the sound array that the constructor fills; playSound accepts only 0 or 1,
     * because the array has two slots.
     */
    public static final int CHAOSDKSoundShutter = 0;
    public static final int CHAOSDKSoundShout = 1;
    
    /**
     * Static retry flag read and set by onlinzeLoop when it posts a delayed reconnect.
     */
    static boolean isScheduled;
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// INITIALIZE
    //////////////////////////////////////////////////////////////////////////////////////////////

    private static ChaoSDK __sharedInstance = null;

    /**
     * Activity used for every view, intent, resource and toast; sharedInstance replaces it
     * whenever it is given a non-null Activity, so it follows the most recent caller.
     */
    static private Activity act;
    /**
     * Non-null exactly while the chat input layout is attached; the hide button, the send button
     * and dismissCHAOChatInputViewAnimated each remove the view and reset this to null.
     */
    static View chatInputView = null;
    
    /**
     * Shared model state (login user, friends, pending requests, session users, message texts)
     * that the initialize and reconnect callbacks fill in and the send and present methods read.
     */
    public CHAOModelContext modelContext;
    public CHAOMessageQueue messageQueue;
    public CHAOAPIClient apiClient;
    
    /**
     * Created lazily by startConnectingToStreamWithCallback and set back to null by
     * disconnectFromStream, so each reconnect after a disconnect builds a fresh client.
     */
    private CHAOStreamClient streamClient;

    /**
     * Host callback target; every call through it is null-checked, and purgeAllCHAORelatedObjects
     * clears it.
     */
    private CHAOSDKHandler chaoSDKHandler;

    /**
     * True from the moment startInitializeSDK sends the initialize request until a terminal branch
     * of the chain clears it; while true, another startInitializeSDK returns false without acting.
     */
    private boolean isInitializing;
    /**
     * Guards the reconnect chain in startOnlinizeSDKWithCallback in the same way; each branch of
     * that chain clears it before reporting a status.
     */
    private boolean isOnlinizing;
    /**
     * Stops the welcome toast from showing twice; it is set in __streamCallback and cleared by
     * background, terminate and forceLogout.
     */
    private boolean hasPresentedWelcomeView;
    /**
     * One of the CHAOSDKNetworkStatus values; it starts as NotInitialized and is changed either
     * directly by the init callbacks or through setNetworkStatus.
     */
    private int networkStatus;

    /**
     * sharedInstance calls this when no instance exists; it sets status NotInitialized, builds the
     * model, fills the default template texts by locale, adds three empty custom lists, wires the
     * queue and API handlers and loads two sounds.
     */
    public ChaoSDK(Activity context) {
        act = context;
        networkStatus = CHAOSDKNetworkStatusNotInitialized;
        isInitializing = false;
        isOnlinizing = false;
        hasPresentedWelcomeView = false;
        modelContext = new CHAOModelContext(context);
        
        // The locale string is compared exactly with "ja_JP", so a device reporting plain "ja" or
        // "ja_JP" with a variant gets the English list.
        Locale lc = Locale.getDefault();
        ArrayList<String> str_default = new ArrayList<String> ();
        if( lc.toString().equals("ja_JP") )
        {
        	String[] str = {
                    "チャオー！", "おはよう！", "こんにちは！", "こんばんは！", "はじめまして！",
                    "よろしく！", "おつかれ〜", "よろー", "うぉー", "キター！", "おめ！", "あり！",
                    "いいね！", "またねー", "おかえり", "ただいま！", "よろしくです", "これで抜けます", "お先に失礼",
                    "さよならー", "楽しかった！", "久しぶり！", "マジで！？", "了解！", "( ´ ▽ ` )ノ", "ლ( ◕(工)◕)ლ", "m(_ _)m",
                    "o(^▽^)o", "(>_<)", "ヽ(°▽、°)ノ"};
        	str_default = new ArrayList<String>(Arrays.asList(str));
        }
        else
        {
        	String[] str = {
                    "Ciao!", "Good morning!", "Hello!", "Good evening!", "Nice to meet you!",
                    "Regards!", "Cheers", "Woo", "Grats!",
                    "Thanks!", "Good!", "Bye!", "Welocome", "I'm Back!", "I leave with this", "Rude ahead", "Good bye", "It was fun!",
                    "Long time no see!", "Seriously!?", "roger", "( ´ ▽ ` )ノ", "ლ( ◕(工)◕)ლ", "m(_ _)m",
                    "o(^▽^)o", "(>_<)", "ヽ(°▽、°)ノ"};
        	str_default = new ArrayList<String>(Arrays.asList(str));
        }
        this.modelContext.defaultMessageTexts = str_default;
        // Three empty lists are added so that setCustomCHAOTemplateMessages can replace index 0, 1
        // or 2 with set; set on a shorter list would throw IndexOutOfBoundsException.
        this.modelContext.customMessageTextLists = new ArrayList<ArrayList<String>>();
        this.modelContext.customMessageTextLists.add(new ArrayList<String>(0));
        this.modelContext.customMessageTextLists.add(new ArrayList<String>(0));
        this.modelContext.customMessageTextLists.add(new ArrayList<String>(0));
        
        messageQueue = new CHAOMessageQueue();
        // The queue handler is set before any message can be queued, because
        // messageReadyForSending and messageReadyForReceiving are how queued messages reach the
        // screen and the API.
        messageQueue.setHandler(new MyChaoMessageQueueHandler());
        
        apiClient = new CHAOAPIClient(context);
        // MyChaoResponseHandler receives the responses that the client routes to default handling
        // and always delegates the resulting network status change.
        apiClient.setHandler(new MyChaoResponseHandler());

        // A pool limited to one simultaneous stream, so the shutter and shout sounds cannot
        // overlap.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sound = new int[2]; 
        // SoundPool.load is asynchronous and returns a sample id at once; the ids are stored at
        // the indexes named by CHAOSDKSoundShutter and CHAOSDKSoundShout.
        sound[CHAOSDKSoundShutter] = soundPool.load(act, R.raw.shutter, 1);
        sound[CHAOSDKSoundShout] = soundPool.load(act, R.raw.shout, 1); 
    }
    private static SoundPool soundPool ;
    static private int[] sound;
    
    /**
     * Does nothing once purgeAllCHAORelatedObjects has released and nulled the pool; i must be 0
     * or 1 or the array lookup throws.
     */
    public static void playSound( int i ) {
    	if (soundPool != null) {
    	// Pauses active streams first, then plays the chosen sample at full left and right volume,
    	// priority 0, no loop, normal rate.
    	soundPool.autoPause();
        soundPool.play(sound[i], 1, 1, 0, 0, 1.0f);
    	}
    }
    
    /**
     * Creates the singleton if needed, so setting the handler before initializeSDK lets the
     * handler receive the first status report.
     */
    public static void setHandler(Activity context, CHAOSDKHandler handler) {
        sharedInstance(context).chaoSDKHandler = handler;
    }

    /**
     * Works on the URL repository singleton only and does not create the SDK instance.
     */
    public static void setEnvironment(int environment) {
        CHAOURLRepository.sharedRepository().setEnvironment(environment);
    }

    /*
     * Logs the current user out and removes the stored login token.
     */ 
    public static void forceLogout(Activity context) {
        sharedInstance(context).forceLogout();
    }    
    
    /*
     * SDK call setting of the Facebook needs.
     */ 
    public static void setFacebook(Activity context, String appID, String pageID, String pageName) {
        // Each line goes through sharedInstance, so the first one may construct the SDK; the page
        // ID stored here is what openFacebookPage reads.
        sharedInstance(context).modelContext.facebookAppID = appID;
        sharedInstance(context).modelContext.facebookPageID = pageID;
        sharedInstance(context).modelContext.facebookPageName = pageName;
    }

    public static void setPresentingRect(float x, float y, float width, float height) {
    }
    
    /**
     * Reruns startInitializeSDK; if the status is still Online it only reports, otherwise it
     * starts the full chain again.
     */
    public void applicationWillEnterForeground() {
        this.startInitializeSDK();
    }
    
    /**
     * Cancels pending requests, drops the stream and reports Offline, then clears the three flags
     * so the next foreground runs the whole chain and shows the welcome toast again.
     */
    public void applicationDidEnterBackground() {
        apiClient.cancelAllRequest();
        this.disconnectFromStream();
        // setNetworkStatus refuses a move from NotLoggedIn to Offline, so a user who is not logged
        // in stays NotLoggedIn across background.
        this.setNetworkStatus(CHAOSDKNetworkStatusOffline, true);
        isInitializing = false;
        isOnlinizing = false;
        hasPresentedWelcomeView = false;
    }

    /**
     * Same teardown as entering background: requests cancelled, stream dropped, Offline reported,
     * flags cleared.
     */
    public void applicationWillTerminate() {
        apiClient.cancelAllRequest();
        this.disconnectFromStream();
        this.setNetworkStatus(CHAOSDKNetworkStatusOffline, true);
        isInitializing = false;
        isOnlinizing = false;
        hasPresentedWelcomeView = false;
    }
    
    
    /**
     * Host entry point for the initialize chain; later steps continue in initCallBack,
     * profileCallBack, friendsCallback, friendsPendingCallback and __streamCallback.
     */
    public static void initializeSDK(Activity context) {
        sharedInstance(context).startInitializeSDK();
    }

    /**
     * Returns false only when a chain is already running; true does not mean success, because the
     * outcome arrives later through CHAOSDKDidFinishInitializeWithNetworkStatus.
     */
    private boolean startInitializeSDK() {
    	boolean result = true;
        Util.logD("startInitializeSDK");
        if (isInitializing) {
            result = false;
        } else if (networkStatus == CHAOSDKNetworkStatusOnline) {
            // Already Online: the current status is reported without a network request and
            // isInitializing is left unchanged.
            this.delegateDidFinishInitializeWithNetworkStatus();
        } else {
            isInitializing = true;
            Hashtable<String, String> initParam = new Hashtable<String, String>();
            // The initialize request carries only smsflag "no"; its callback decides between the
            // logged-in and not-logged-in paths.
            initParam.put("smsflag", "no");
            apiClient.api_initialize(initParam, initCallBack );
        }
        return result;
    }
    
    /**
     * Last toast shown by presentLoginToast or presentPopNotification; each call replaces it with
     * a new toast.
     */
    static Toast tot;

    /**
     * Shows a top-of-screen toast with the user's thumbnail, nickname plus a localized greeting,
     * and up to four friend slots; user and friends must be non-null, since both are dereferenced.
     */
    public static void presentLoginToast(final CHAOUser user, ArrayList<CHAOUser> friends) {
    	
    	LayoutInflater inf = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rootView = inf.inflate(R.layout.login_toast_view,null);
	     ImageView iv1 = (ImageView)rootView.findViewById(R.id.iv_toast_login);
	         	     
	     // The thumbnail is set only from the cache listener's onSuccess; the immediate return of
	     // getImage is not used for this view.
	     if (user.thumbnailURL != null) {
	         ImageInfo imageInfo = new ImageInfo(user.sequenceID, user.thumbnailURL);
	         imageInfo.listener = new ImageCacheListener() {
	             @Override
	             public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
	                 iv1.setImageBitmap(bitmap);
	             }
	         };
	         
	         RemoteImageCache.sharedInstance(act).getImage(imageInfo);
	     }
    	

        //Control setting of the first line.   	    
	    TextView tv1 = (TextView)rootView.findViewById(R.id.tv_toast_login1);
	     
	    String str1 = user.nickname + " " +act.getResources().getString(R.string.ciao);
	    tv1.setText(str1);	    
	 
	     TextView noonline = (TextView)rootView.findViewById(R.id.tv_toast_login2);
	     LinearLayout friendLayout = (LinearLayout)rootView.findViewById(R.id.onlineFriendLayout);
	     
	     /* Display number of logged friends */
         int capacity = 4;
         // Worked slot counts, starting from capacity 4: 3 friends show 3 thumbnails and an empty
         // extra label; 4 friends give capacity 4-2 = 2 thumbnails and the label "+2"; 10 friends
         // show 2 thumbnails and "+8".
         Util.logD("friends.size():" + friends.size());
         if (friends.size() >= 1) {
        	 
        	 noonline.setVisibility(View.GONE);
        	 friendLayout.setVisibility(View.VISIBLE);
             TextView moreUser = new TextView(act);
             moreUser.setTextColor(Color.WHITE);
             moreUser.setGravity(Gravity.CENTER);
             moreUser.setTextSize(15);
        	 
             if (friends.size() < capacity) {
                 capacity = friends.size();
             } else {
                 capacity -= 2;
                 moreUser.setText("+" + (friends.size() - capacity));
             }

             for (int i = 0; i < capacity; i++) {
                 final CHAOUser onlineFriend = friends.get(i);
                 final ImageView friendImage = new ImageView(act);
                 friendImage.setBackgroundResource(R.drawable.thumbnaildefault);
                 // 40 by 40 here are raw pixels, not density-independent units.
                 FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(40, 40, Gravity.CENTER);
                 friendImage.setLayoutParams(layoutParams);
                 friendLayout.addView(friendImage);

                 if (onlineFriend.thumbnailURL != null) {
                     ImageInfo imageInfo = new ImageInfo(onlineFriend.sequenceID, onlineFriend.thumbnailURL);
 					 imageInfo.listener = new ImageCacheListener() {
						@Override
						public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
                             friendImage.setImageBitmap(bitmap);
						}
 					};
 					 // getImage may return a cached bitmap at once, which is shown right away; the
 					 // listener sets the image again if it loads later, and the default thumbnail
 					 // background stays behind the image.
 					 Bitmap bmpImage = RemoteImageCache.sharedInstance(act).getImage(imageInfo);
                    friendImage.setImageBitmap(bmpImage);
                 }
             }
             friendLayout.addView(moreUser);
         } else {
        	 noonline.setVisibility(View.VISIBLE);
        	 friendLayout.setVisibility(View.GONE);
         }
    	
    	// The empty-text toast is only a carrier: setView swaps in the inflated layout, placed at
    	// the top centre 20 pixels down.
    	tot = Toast.makeText(act, "", Toast.LENGTH_SHORT);
    	tot.setGravity(Gravity.TOP|Gravity.CENTER, 0, 20);
    	tot.setView(rootView);
    	tot.show();
    }
    
    /**
     * First step of initialization. On 200 it updates the URL repository and reads "login": if
     * true it sends a device check (result only logged) and requests the profile, with
     * isInitializing still true; if false it reports NotLoggedIn and ends the chain.
     */
    CHAOAPIClient.CHAOAPIClientListener initCallBack = new CHAOAPIClient.CHAOAPIClientListener() {
		@Override
		public void onComplete(CHAOAPIResponse response) {
			Log.d("GALA_TAG", "initCallback");

	                if (response != null && response.responseCode == 200) {
	                    JSONObject json = response.jsonObject;
	    
	                    CHAOURLRepository.sharedRepository().updateRepositoryWithInitializeResponseObject(json);
	    
	                    // A missing "login" key is handled by JSONParser.getJSONBoolean, and its
	                    // result alone picks between continuing with the profile and stopping at
	                    // NotLoggedIn.
	                    boolean login = JSONParser.getJSONBoolean(json, "login");
	                    Log.d("GALA_TAG", String.valueOf(login) );
	                    JSONObject hosts = JSONParser.getJSONObject(json, "hosts");
	                    JSONParser.getJSONString(hosts, "/initialize");
	                    JSONParser.getJSONString(hosts, "/stream");
	                    JSONParser.getJSONString(hosts, "default");

	                    if (login) {
	        				Hashtable<String, String> deviceparam = new Hashtable<String,String>();
	        				CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(act);
	        				int osDetail = UserInfo.UserDeviceVersion();
	        				String UDID = UserInfo.UserUDID();
	        				
	        				deviceparam.put("osname", "1");
	        				deviceparam.put("osdetail", String.valueOf(osDetail));
	        				deviceparam.put("manufacturer", Build.MANUFACTURER );
	        				deviceparam.put("model", Build.MODEL);
	        				deviceparam.put("udid", UDID);
	        				
	        				Log.d("GALA_TAG", "responseCode == 200");
	        				// The device check runs alongside the profile request; nothing waits
	        				// for it and its response is only logged.
	        				apiClient.api_check_device(deviceparam, new CHAOAPIClient.CHAOAPIClientListener() {
	        	        		@Override
	        	        		public void onComplete(CHAOAPIResponse response) {
	        	        			Log.d("GALA_TAG", "On Complete");
	        	        		}
	        	        	});
	        				// Continues with profileCallBack; a null parameter table asks for the
	        				// login user's own profile.
	        				apiClient.api_profile(null, profileCallBack);
	                    } else {
	                        // Assigned directly rather than through setNetworkStatus, so no stream
	                        // disconnect, no logout cleanup and no CHAOSDKDidUpdateNetworkStatus
	                        // happen here.
	                        networkStatus = CHAOSDKNetworkStatusNotLoggedIn;
	                        delegateDidFinishInitializeWithNetworkStatus();
	                        delegateDidUpdateLoginStatus();
	                        isInitializing = false;
	                    }
	                } else {
	                    // Shows an error popup without delegating a status change; for 401, 409 or
	                    // 410 this also runs forceLogout, which removes the stored token.
	                    __handleAPIResponse(response, false);
	                    // Recomputed after the handler runs: after a 401 the token is gone, so the
	                    // result is NotLoggedIn; after a 503 the Maintenance status set by the
	                    // handler is replaced by Offline or NotLoggedIn, depending on whether a
	                    // token is still stored.
	                    networkStatus = CHAOKeychain.sharedKeychain().hasLoginToken() ? CHAOSDKNetworkStatusOffline : CHAOSDKNetworkStatusNotLoggedIn;
	                    delegateDidFinishInitializeWithNetworkStatus();
	                    isInitializing = false;
	                }
			}
    };
    	
    /**
     * Second step: stores the login user from the response and asks for friends, whether online or
     * not and whether tentative or not, continuing in friendsCallback.
     */
    CHAOAPIClient.CHAOAPIClientListener profileCallBack = new CHAOAPIClient.CHAOAPIClientListener() {
		@Override
		public void onComplete(CHAOAPIResponse response) {
    		Log.d("GALA_TAG", "profileCallBack");
	                if (response != null && response.responseCode == 200) {
	                    modelContext.updateLoginUserWithResponseObject(response.jsonObject);
	
	        			Hashtable<String, String> friendParam = new Hashtable<String, String>();
	        			friendParam.put("q_online", "any");
	        			friendParam.put("q_tentative", "any");
	        			apiClient.api_friends(friendParam, friendsCallback);
	                } else {
	                    __handleAPIResponse(response, false);
	                    // On failure the status becomes Offline even if __handleAPIResponse just
	                    // set NotLoggedIn, because this direct assignment runs afterwards.
	                    networkStatus = CHAOSDKNetworkStatusOffline;
	                    delegateDidFinishInitializeWithNetworkStatus();
	                    delegateDidUpdateLoginStatus();
	                    isInitializing = false;
	                }
	            }
    	};
    	
    /**
     * Third step: stores the friend list and asks for pending friend requests, continuing in
     * friendsPendingCallback; failure ends the chain as Offline.
     */
    CHAOAPIClient.CHAOAPIClientListener friendsCallback = new CHAOAPIClient.CHAOAPIClientListener() {
		@Override
	    	public void onComplete(CHAOAPIResponse response) {
    			Log.d("GALA_TAG", "friendsCallback");
                if (response != null && response.responseCode == 200) {
                    modelContext.updateFriendUsersWithResponseObject(response.jsonObject);
                    
                    // A null parameter table is passed; the pending-request response feeds
                    // updatePendingFriendRequestsWithResponseObject in the next step.
                    apiClient.api_friends_pending(null, friendsPendingCallback);
                } else {
                    __handleAPIResponse(response, false);
                    networkStatus = CHAOSDKNetworkStatusOffline;
                    delegateDidFinishInitializeWithNetworkStatus();
                    delegateDidUpdateLoginStatus();
                    isInitializing = false;
                }
            }
    	};
    	
    ///// This is network status update .
    CHAOAPIClient.CHAOAPIClientListener friendsPendingCallback = new CHAOAPIClient.CHAOAPIClientListener() {
		// Fourth step: stores pending requests, then tries the stream connection and hands the
		// result to __streamCallback, which ends the chain.
		@Override
	    	public void onComplete(CHAOAPIResponse response) {
            if (response != null && response.responseCode == 200) {
                modelContext.updatePendingFriendRequestsWithResponseObject(response.jsonObject);
                
                // The stream is started only after the login user, friends and pending requests
                // are stored, so stream events find a complete model.
                boolean started = startConnectingToStreamWithCallback();
                __streamCallback(started);
            } else {
                __handleAPIResponse(response, false);
                networkStatus = CHAOSDKNetworkStatusOffline;
                delegateDidFinishInitializeWithNetworkStatus();
                delegateDidUpdateLoginStatus();
                isInitializing = false;
            }
		}
    };
    	
    /**
     * Ends the initialize chain after the stream connect attempt. A connected stream sets Online;
     * the welcome toast shows once per foreground cycle.
     */
    private void __streamCallback(boolean started) {
        if (started) {
            CHAOUser loginUser = modelContext.loginUser;
            // hasPresentedWelcomeView is reset by background, terminate and forceLogout. When it
            // is already set, the run goes Online and calls the delegates without the toast.
            if (!hasPresentedWelcomeView) {
                // Shows the toast with the list that presentCHAOInputViewForFriends treats as
                // online friends, from usersWithRelationship(AnyFriend, true).
                this.presentLoginToast(loginUser, modelContext.usersWithRelationship(CHAOModelContext.CHAOUserRelationshipAnyFriend, true));
                hasPresentedWelcomeView = true;
            }
            // Set directly; a later stream disconnect goes through MyChaoStreamHandler, which
            // moves the status to Offline through setNetworkStatus.
            networkStatus = CHAOSDKNetworkStatusOnline;
        } else {
            networkStatus = CHAOSDKNetworkStatusOffline;
        }
        delegateDidFinishInitializeWithNetworkStatus();
        delegateDidUpdateLoginStatus();
        isInitializing = false;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// LOGIN FORM
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static void presentLoginFormWithOption(Activity context, int options) {
        sharedInstance(context).presentLoginFormWithOption(options);
    }
    
    /**
     * Opens the login screen only when the status is NotLoggedIn, and otherwise does nothing; the
     * listener and options are stored on static fields of CHAOLoginViewActivity before the
     * activity starts, so it can read them when it opens.
     */
    private void presentLoginFormWithOption(int options) {
        if (networkStatus == CHAOSDKNetworkStatusNotLoggedIn) {
            // A new listener replaces whatever an earlier form left on the static field.
            CHAOLoginViewActivity.listener = new RegisterationFormListener();
            CHAOLoginViewActivity.initLoginViewWithOptions(options);
    		act.startActivity(new Intent(act.getApplicationContext(), CHAOLoginViewActivity.class));
        }
    }
    
    public static void presentRegistrationFormWithOption(Activity context, int options) {
        sharedInstance(context).presentRegistrationFormWithOption(options);
    }
    
    /**
     * Same as the login form, except that initRegistrationViewWithOptions sets up the activity for
     * registration; both report through RegisterationFormListener.
     */
    private void presentRegistrationFormWithOption(int options) {
        if (networkStatus == CHAOSDKNetworkStatusNotLoggedIn) {
            CHAOLoginViewActivity.listener = new RegisterationFormListener();
            CHAOLoginViewActivity.initRegistrationViewWithOptions(options);
            act.startActivity(new Intent(act.getApplicationContext(), CHAOLoginViewActivity.class));
        }
    }
    
    private void dismissLoginFormAnimated(boolean animated) {
        Util.logD("dismissLoginFormAnimated");
    }
    
    /**
     * Reports the form's outcome to the host; only a finished login restarts initialization.
     */
    private class RegisterationFormListener implements CHAOLoginViewActivity.CHAOPresentRegisterationFormListener {

        @Override
        public void loginViewControllerDidFinishLogin() {
            // The host is told LoggedIn before startInitializeSDK runs, so any status callbacks
            // arrive after the dismissal callback.
            Util.logD("loginViewControllerDidFinishLogin");
            dismissLoginFormAnimated(true);
            if (chaoSDKHandler != null) {
                chaoSDKHandler.CHAOSDKDidDismissLoginFormWithResult(CHAOSDKLoginFormResultLoggedIn, null);
            }
            // The status is still NotLoggedIn, so this sends a new initialize request, and the
            // stored login token lets that request take the profile path.
            startInitializeSDK();
        }

        /**
         * A cancel only reports Cancelled; the status stays NotLoggedIn and nothing is retried.
         */
        @Override
        public void loginViewControllerDidCancel() {
            Util.logD("loginViewControllerDidCancel");
            dismissLoginFormAnimated(true);
            if (chaoSDKHandler != null) {
                chaoSDKHandler.CHAOSDKDidDismissLoginFormWithResult(CHAOSDKLoginFormResultCancelled, null);
            }
        }
        
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// LOGIN/OUT
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static void loginAsGuestUser(Activity context) {
        sharedInstance(context).loginAsGuestUser();
    }
    
    /**
     * Only when NotLoggedIn: creates a user with the keychain's UIID. On 200 with a token it
     * stores the user and token, reports the login status and restarts initialization; any other
     * outcome reports nothing and shows no popup.
     */
    private void loginAsGuestUser() {
        if (networkStatus == CHAOSDKNetworkStatusNotLoggedIn) {
            Hashtable<String, String> createParam = new Hashtable<String, String>();
            // The UIID comes from CHAOKeychain; this method never touches the existing login token
            // before the request.
            createParam.put("uiid", CHAOKeychain.sharedKeychain().UIID());
            apiClient.api_users_create(createParam, new CHAOAPIClient.CHAOAPIClientListener() {
                @Override
                public void onComplete(CHAOAPIResponse response) {
                	Log.d("GALA_TAG", "loginAsGuestUser");
                    if (response != null && response.responseCode == 200) {
                        JSONObject json = response.jsonObject;
                        String token = JSONParser.getJSONString(json, "token");
                        // A 200 response without a "token" field is treated like a failure and
                        // silently ignored.
                        if (token != null) {
                            modelContext.updateLoginUserWithResponseObject(json);
                            CHAOKeychain.sharedKeychain().storeLoginToken(token);
                            delegateDidUpdateLoginStatus();
                            // The status is still NotLoggedIn, so startInitializeSDK sends
                            // initialize again rather than reporting a cached status.
                            startInitializeSDK();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Clears the flags, removes the login token, then moves to NotLoggedIn and reports the login
     * status.
     */
    private void forceLogout() {
        isInitializing = false;
        isOnlinizing = false;
        hasPresentedWelcomeView = false;
        // The token is removed before the delegate call, so currentLoginStatus reports Logout (0)
        // to the host.
        CHAOKeychain.sharedKeychain().removeLoginToken();
        this.setNetworkStatus(ChaoSDK.CHAOSDKNetworkStatusNotLoggedIn, true);
        // Runs even when setNetworkStatus did nothing because the status was already NotLoggedIn,
        // so the host still hears of the logout.
        delegateDidUpdateLoginStatus();
    }
    

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// MENU VIEW CONTROLLER
    //////////////////////////////////////////////////////////////////////////////////////////////

    static View menuViewController = null;
    
    public static void presentMenuViewController(Activity context) {
        sharedInstance(context).presentMenuViewControllerAnimated(true);
    }
    
    /**
     * Opens the profile-editing activity and then closes the template input view, passing the
     * animated flag through.
     */
    public void presentMenuViewControllerAnimated(boolean animated) {
    	Intent  intent = new Intent(act.getApplicationContext(), CHAOMenuProfileEditingTableViewActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //This stops nesting of some activites
        act.startActivity(intent);
        // The input view is attached to act's content, so it is removed here so it does not stay
        // over the game when the menu closes.
        dismissCHAOInputViewAnimated(animated);
    }
    
    private void dismissMenuViewControllerAnimated(boolean animated) {
    	Toast.makeText(act, "dismissMenuViewControllerAnimated", Toast.LENGTH_LONG).show();
    }

    public static void presentFriendListViewController(Activity context) {
        sharedInstance(context).presentFriendListViewController();
    }
    
    private void presentFriendListViewController() {
        // Does nothing when the login user is a guest. loginUser must be set.
        if (modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest) {
            act.startActivity(new Intent(act.getApplicationContext(), CHAOMenuFriendListActivity.class));
        }
    }

    public static void presentFriendRequestListViewController(Activity context) {
        sharedInstance(context).presentFriendRequestListViewController();
    }
    
    /**
     * Reads loginUser.userPrivilege, so calling this before the profile step has set a login user
     * throws NullPointerException; guests get nothing.
     */
    private void presentFriendRequestListViewController() {
        if (modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest) {
    		act.startActivity(new Intent(act.getApplicationContext(), CHAOMenuFriendAcceptListActivity.class));
        }
    }

    public static void presentFriendSearchViewController(Activity context) {
        sharedInstance(context).presentFriendSearchViewController();
    }
    
    private void presentFriendSearchViewController() {
        if (modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest) {
    		act.startActivity(new Intent(act.getApplicationContext(), CHAOMenuFriendSearchListActivity.class));
        }
    }

    public static void presentBlockUserListViewController(Activity context) {
        sharedInstance(context).presentBlockUserListViewController();
    }
    
    private void presentBlockUserListViewController() {
        if (modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest) {
    		act.startActivity(new Intent(act.getApplicationContext(), CHAOMenuBlockListActivity.class));
        }
    }

    public static void presentProfileUpdateViewController(Activity context) {
        sharedInstance(context).presentProfileUpdateViewController();
    }
    
    /**
     * Profile update opens the same activity as the menu.
     */
    private void presentProfileUpdateViewController() {
        this.presentMenuViewControllerAnimated(true);
    }

    public void inputViewDidRequestUpdatingProfile() {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// PROFILE VIEW
    //////////////////////////////////////////////////////////////////////////////////////////////

    private CHAOProfilePopupDialog presentingUserPopupView;

    /**
     * Does nothing when no login user has been loaded yet.
     */
    public static void presentCHAOProfileViewOfLoginUser(Activity context) {
        ChaoSDK sdk = sharedInstance(context);
        CHAOUser user = sdk.modelContext.loginUser;
        if (user != null) {
            sdk.presentProfileView(user);
        }
    }
    
    /**
     * An empty or null ID returns at once; a user already known to the model opens the popup
     * directly, and any other ID is fetched from the server first.
     */
    public static void presentCHAOProfileViewForUser(Activity context, String sequenceID) {
    	Util.logD("++++++presentCHAOProfileViewForUser:" + sequenceID);
        if (sequenceID == null || sequenceID.length() == 0) {
            return;
        }
        
        ChaoSDK sdk = sharedInstance(context);
        CHAOUser user = sdk.modelContext.userForSequenceID(sequenceID);
        if (user != null) {
            sdk.presentProfileView(user);
        } else {
            sdk.__fetchAndPresentProfileViewForSpecifiedUser(sequenceID);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// MESSAGES
    //////////////////////////////////////////////////////////////////////////////////////////////

	CHAOAPIClient.CHAOAPIClientListener onlinizeProfileCallback = new CHAOAPIClient.CHAOAPIClientListener() {
		// First step of the reconnect chain, used when the model lacks a login user, friends or
		// pending requests; it mirrors profileCallBack, but a failure goes to
		// __startOnlinizeSDKWithCallback(Offline), which schedules another retry.
		@Override
	    	public void onComplete(CHAOAPIResponse response) {
            if (response != null && response.responseCode == 200) {
                modelContext.updateLoginUserWithResponseObject(response.jsonObject);
                
    			Hashtable<String, String> friendParam = new Hashtable<String, String>();
    			friendParam.put("q_online", "any");
    			friendParam.put("q_tentative", "any");
    			apiClient.api_friends(friendParam, onlinizeFriendsCallback);
            } else {
                __handleAPIResponse(response, false);
                // Cleared before reporting, so the retry that __startOnlinizeSDKWithCallback
                // schedules is not blocked by this attempt.
                isOnlinizing = false;
                __startOnlinizeSDKWithCallback(CHAOSDKNetworkStatusOffline);
            }
		}
	};
	
	/**
	 * Second reconnect step: stores friends and asks for pending requests; a failure ends this
	 * attempt as Offline and schedules another.
	 */
	CHAOAPIClient.CHAOAPIClientListener onlinizeFriendsCallback = new CHAOAPIClient.CHAOAPIClientListener() {
		@Override
    	public void onComplete(CHAOAPIResponse response) {
            if (response != null && response.responseCode == 200) {
                modelContext.updateFriendUsersWithResponseObject(response.jsonObject);
                
                apiClient.api_friends_pending(null, onlinizeFriendsPendingCallback);
            } else {
                __handleAPIResponse(response, false);
                isOnlinizing = false;
                __startOnlinizeSDKWithCallback(CHAOSDKNetworkStatusOffline);
            }

		}
	};

	/**
	 * Last reconnect step: stores pending requests, then connects the stream; a connected stream
	 * reports Online, and anything else reports Offline and retries.
	 */
	CHAOAPIClient.CHAOAPIClientListener onlinizeFriendsPendingCallback = new CHAOAPIClient.CHAOAPIClientListener() {
		@Override
    	public void onComplete(CHAOAPIResponse response) {
            if (response != null && response.responseCode == 200) {
                modelContext.updatePendingFriendRequestsWithResponseObject(response.jsonObject);
                
                // The connect result alone chooses the status reported through setNetworkStatus
                // with delegation.
                boolean established = startConnectingToStreamWithCallback();
                if (established) {
                	 isOnlinizing = false;
                     __startOnlinizeSDKWithCallback(CHAOSDKNetworkStatusOnline);
                } else {
                    isOnlinizing = false;
                    __startOnlinizeSDKWithCallback(CHAOSDKNetworkStatusOffline);
                }
            } else {
                __handleAPIResponse(response, false);
                isOnlinizing = false;
                __startOnlinizeSDKWithCallback(CHAOSDKNetworkStatusOffline);
            }
		}
	};

    public static void setCustomCHAOTemplateMessages(Activity context, ArrayList<String> messageTexts, int type) {
        sharedInstance(context).setCustomCHAOTemplateMessages(messageTexts, type);
    }
    
    /**
     * Keeps at most 40 texts and cuts each to 60 characters; 50 texts keep the first 40, and a
     * null entry stays null. type must be 0 to 2, since a negative type makes set throw.
     */
    private void setCustomCHAOTemplateMessages(ArrayList<String> messageTexts, int type) {
        if (type < ChaoSDK.CHAOSDKMessageTypeCount) {
            int count = 40;
            if (messageTexts.size() < 40) {
                count = messageTexts.size();
            }
            
            ArrayList<String> buffer = new ArrayList<String>();
            for (int i = 0 ; i < count ; i++) {
                String messageText = messageTexts.get(i);
                buffer.add(__normalizeCHAOMessageText(messageText));
            }
            // Replaces the whole list at index type; templateMessageTextsForTab reads only indexes
            // 0 and 1, so a list stored at index 2 is not returned by any tab.
            modelContext.customMessageTextLists.set(type, buffer);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //// MESSAGE TRANSFER WITH UI
    //////////////////////////////////////////////////////////////////////////////////////////////

    private LinearLayout inputView = null;

    /**
     * Opens the template input view addressed to online friends with destination 2; the list may
     * be empty.
     */
    public static void presentCHAOInputViewForFriends(Activity context) {
        ChaoSDK sdk = sharedInstance(context);
        ArrayList<CHAOUser> onlineFriendUsers = sdk.modelContext.usersWithRelationship(CHAOModelContext.CHAOUserRelationshipAnyFriend, true);
        sdk.presentCHAOInputViewForUsers(onlineFriendUsers, 2);
    }
    
    /**
     * With session members the view uses destination 3; with none it gets null users and
     * destination 1, and messageReadyForSending shows destination 1 messages but does not post
     * them.
     */
    public static void presentCHAOInputViewForCurrentSession(Activity context) {
        ChaoSDK sdk = sharedInstance(context);
        ArrayList<CHAOUser> users = sdk.modelContext.usersInCurrentSession;
        if (users != null && users.size() > 0) {
            sdk.presentCHAOInputViewForUsers(users, 3);
        } else {
            sdk.presentCHAOInputViewForUsers(null, 1);
        }
    }
    
    /**
     * Only a user already known to modelContext gets an input view, with a one-element list and
     * destination 2; unknown IDs do nothing.
     */
    public static void presentCHAOInputViewForUser(Activity context, String sequenceID) {
        if (sequenceID == null || sequenceID.length() == 0) {
            return;
        }
        
        ChaoSDK sdk = sharedInstance(context);
        CHAOUser user = sdk.modelContext.userForSequenceID(sequenceID);
        if (user != null) {
            ArrayList<CHAOUser> users = new ArrayList<CHAOUser>();
            users.add(user);
            sdk.presentCHAOInputViewForUsers(users, 2);
        }
    }
    
	/**
	 * Reports the close to the host, then dismisses and forgets the popup; a null owner activity
	 * passed to sharedInstance returns the existing instance without changing act.
	 */
	private View.OnClickListener lisClose = new View.OnClickListener() {
		public void onClick(View v) {
			if (presentingUserPopupView != null) {
				sharedInstance(presentingUserPopupView.getOwnerActivity()).delegateDidCloseUserPopup();
				presentingUserPopupView.dismiss();
				presentingUserPopupView = null;
			}
		}
	};

	/**
	 * Dismisses the popup without a close callback to the host, then opens the profile editor with
	 * CLEAR_TOP.
	 */
	private View.OnClickListener lisEdit = new View.OnClickListener() {
		public void onClick(View v) {
			if (presentingUserPopupView != null) {
				presentingUserPopupView.dismiss();
				presentingUserPopupView = null;
			}
			
			Intent intent = new Intent(act, CHAOMenuProfileEditingTableViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // this stops nesting of some activites
			act.startActivity(intent);

		}
	};
	/**
	 * Asks the input method to show the keyboard for the given field.
	 */
	public void showTheKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	/**
	 * Uses the field's window token, so the field must still be attached; the chat handlers
	 * therefore hide the keyboard before removing the view.
	 */
	public static void hideTheKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
    /**
     * Acts only when the status is Online, Offline or Maintenance and no input view is showing;
     * builds a CHAOInputView for the users and destination, then attaches it across the bottom of
     * act.
     */
    public void presentCHAOInputViewForUsers(ArrayList<CHAOUser> users, int destination) {
    	Log.d("SDK", "presentCHAOInputViewForUsers:" + users);
    	
    	if((this.networkStatus != CHAOSDKNetworkStatusNotInitialized) && (this.networkStatus != CHAOSDKNetworkStatusNotLoggedIn))
    	{
    		if(this.isCHAOInputViewBeingPresented() == false)
    		{
    			if(this.inputView == null)
    			{
    				Util.logD(">>>>>>>>>>>>>>>>>>>>>>>>>>>destination : " + destination);
    				this.inputView = new CHAOInputView(act, users, modelContext.loginUser, destination);
    				// Closes the free-text chat view first, so the two input views are never on
    				// screen together.
    				dismissCHAOChatInputViewAnimated(act, true);
    				// Full width, height wrapping the content, anchored at the bottom; the view is
    				// removed again through its parent by dismissCHAOInputViewAnimated.
    				act.addContentView(this.inputView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    			}
    		}
    	}
    	
    }
    
    /**
     * True exactly while inputView is non-null.
     */
    public static boolean isCHAOInputViewBeingPresented(Activity context) {
        return sharedInstance(context).isCHAOInputViewBeingPresented();
    }
    
    private boolean isCHAOInputViewBeingPresented() {
        if(this.inputView == null)
        	return false;
    	return true;
    }
    
    public static void dismissCHAOInputViewAnimated(Activity context,boolean animated) {
        // The animated argument is not forwarded; true is always passed on.
        sharedInstance(context).dismissCHAOInputViewAnimated(true);
    }
    
    /**
     * Returns early when nothing is showing; otherwise removes the view from its parent and clears
     * the field so a later present can build a new one.
     */
    public void dismissCHAOInputViewAnimated(boolean animated) {
    	
    	if(this.isCHAOInputViewBeingPresented() == false)
    	{
    		Util.logD(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>isCHAOInputViewBeingPresented");
    		return;
    	}
    	
    	if(inputView != null)
    	{
    		Util.logD(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>removeView inputView");
    		((ViewManager)inputView.getParent()).removeView(inputView);
    		// Clearing the field is what lets presentCHAOInputViewForUsers and
    		// isCHAOInputViewBeingPresented see the view as gone.
    		inputView = null;
    	}
    }

    /**
     * Returns the list for a tab: 1 history, 2 defaults, 3 custom list 0, 4 custom list 1; any
     * other tab logs an error and returns null.
     */
    public ArrayList<String> templateMessageTextsForTab(int tab) {
        ArrayList<String> ret = new ArrayList<String>();
        // Recorded before the switch, so an invalid tab is remembered too.
        lastSelectedTab = tab;
        switch (tab) {
        case ChaoSDK.CHAOInputViewTabHistory:
            ret = modelContext.historyMessageTexts();
            break;
        case ChaoSDK.CHAOInputViewTabSystemDefault:
            ret = modelContext.defaultMessageTexts;
            break;
        case ChaoSDK.CHAOInputViewTabCustom1:
            // The model's own list objects are returned for tabs 2 to 4, so a caller that changes
            // them changes the stored lists.
            ret = modelContext.customMessageTextLists.get(0); 
            break;
        case ChaoSDK.CHAOInputViewTabCustom2:
            ret = modelContext.customMessageTextLists.get(1);
            break;
        default:
            Log.e(this.getClass().getSimpleName(), "Invalid tab");
            ret = null;
            break;
        }
        return ret;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// Android main send function
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static void sendCHAOMessageForFriends(Activity context, String messageText) {
        sharedInstance(context).sendCHAOMessageForFriends(messageText);
    }
    
    /**
     * Only Online, with at least one friend and non-empty text after cutting to 60 characters;
     * queues a destination 2 message to all friends, which messageReadyForSending posts with "to"
     * set to "all".
     */
    private void sendCHAOMessageForFriends(String messageText) {
        if (networkStatus == CHAOSDKNetworkStatusOnline) {
            if (modelContext.friendUsers == null || modelContext.friendUsers.size() == 0) {
                return;
            }
            
            String normalizedMessageText = __normalizeCHAOMessageText(messageText);
            if (normalizedMessageText == null || normalizedMessageText.length() == 0) {
                return;
            }
            
            // The receiver list is the model's friendUsers list itself, so friends added before
            // sending are included.
            CHAOMessage message = new CHAOMessage().initWithSender(modelContext.loginUser, modelContext.friendUsers, 2, normalizedMessageText);
            messageQueue.addSendingMessage(message);
        }
    }
    
    
    public static void sendCHAOMessageForCurrentSession(Activity context, String messageText) {
        sharedInstance(context).sendCHAOMessageForCurrentSession(messageText);
    }
    
    /**
     * With no session members the raw text is queued as destination 1, with no cut and no empty
     * check, and is shown but not posted; otherwise the text is cut to 60 characters and sent to
     * the session members as destination 3.
     */
    private void sendCHAOMessageForCurrentSession(String messageText) {
        if (networkStatus == CHAOSDKNetworkStatusOnline) {
            if (modelContext.usersInCurrentSession == null || modelContext.usersInCurrentSession.size() == 0) {
                CHAOMessage message = new CHAOMessage().initWithSender(modelContext.loginUser, null, 1, messageText);
                messageQueue.addSendingMessage(message);
            } else {
                String normalizedMessageText = __normalizeCHAOMessageText(messageText);
                if (normalizedMessageText == null || normalizedMessageText.length() == 0) {
                    return;
                }
                
                CHAOMessage message = new CHAOMessage().initWithSender(modelContext.loginUser, modelContext.usersInCurrentSession, 3, normalizedMessageText);
                messageQueue.addSendingMessage(message);
            }
        }
    }
    
    
    public static void sendCHAOMessageForUser(Activity context, String sequenceID, String messageText) {
        sharedInstance(context).sendCHAOMessageForUser(sequenceID, messageText);
    }
    
    /**
     * Requires Online and a receiver known to modelContext; the text is cut to 60 characters and
     * queued as destination 4 with a one-user list, whose IDs become the "to" field.
     */
    private void sendCHAOMessageForUser(String sequenceID, String messageText) {
        if (networkStatus == CHAOSDKNetworkStatusOnline) {
            CHAOUser messageReceiver = modelContext.userForSequenceID(sequenceID);
            if (messageReceiver != null) {
                String normalizedMessageText = __normalizeCHAOMessageText(messageText);
                if (normalizedMessageText == null || normalizedMessageText.length() == 0) {
                    return;
                }
                
                ArrayList<CHAOUser> users = new ArrayList<CHAOUser>();
                users.add(messageReceiver);
                // Destination 4 makes messageReadyForSending build "to" from message.receivers,
                // which here holds only this user, for example "12,".
                CHAOMessage message = new CHAOMessage().initWithSender(modelContext.loginUser, users, 4, normalizedMessageText);
                messageQueue.addSendingMessage(message);
            }
        }
    }

    public static void presentCHAOChatInputViewForCurrentSession(Activity context) {
        ChaoSDK sdk = sharedInstance(context);
        ArrayList<CHAOUser> users = sdk.modelContext.usersInCurrentSession;
        if (users != null && users.size() > 0) {
            sdk.presentCHAOChatInputViewForUsers(users, 3);
        } else {
            sdk.presentCHAOChatInputViewForUsers(null, 1);
        }	
    }

    /**
     * Acts only when Online and no chat view exists: inflates the chat layout, closes the template
     * input view, attaches the chat view at the bottom and opens the keyboard on its text field.
     */
    private void presentCHAOChatInputViewForUsers(ArrayList<CHAOUser> users, int destination) {
        if ((this.networkStatus != CHAOSDKNetworkStatusNotInitialized) &&
            (this.networkStatus != CHAOSDKNetworkStatusNotLoggedIn)) {
            if (this.networkStatus == CHAOSDKNetworkStatusOnline) {
                if (chatInputView == null) {
					LayoutInflater inf = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					// Inflated with a null parent, so the layout params come from addContentView
					// below rather than the layout root.
					chatInputView = inf.inflate(R.layout.chao_chat_input_view, null);
					dismissCHAOInputViewAnimated(true);
					act.addContentView(chatInputView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
					EditText etSend = (EditText)chatInputView.findViewById(R.id.et_send_msg);
					etSend.requestFocus();
					// The field is focused before the keyboard is requested, so typing goes to
					// this field.
					showTheKeyboard(act, etSend);

					final EditText _etSend = etSend;
					final ArrayList<CHAOUser> _users = users;
					final int _destination = destination;
					
					Button btnHide = (Button)chatInputView.findViewById(R.id.btn_send_msg_hide);
					// Hide button: closes the keyboard while the field is still attached, removes
					// the chat view and clears the static field so it can be presented again.
					btnHide.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							hideTheKeyboard(act, _etSend);

							((ViewManager)chatInputView.getParent()).removeView(chatInputView);

							chatInputView = null;
						}
					});

					Button btnSend = (Button)chatInputView.findViewById(R.id.btn_send_msg_send);
					// Send button: closes and removes the view like Hide, then queues the typed
					// text as it stands, not cut to 60 characters, for the captured users and
					// destination.
					btnSend.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							hideTheKeyboard(act, _etSend);

							((ViewManager)chatInputView.getParent()).removeView(chatInputView);

							chatInputView = null;
							

							String msg = _etSend.getText().toString();
								
							// Checks the field's character count, so whitespace-only text is still
							// sent.
							if (_etSend.length() != 0) {
								final CHAOMessage message = new CHAOMessage().initWithSender(modelContext.loginUser, _users, _destination, msg);
								
								
								// The message reaches the queue 500 ms after the tap, on a Handler
								// bound to the Looper of the thread running the click.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										messageQueue.addSendingMessage(message);
									}
								}, 500);

							}

							return;
						}
					});
                }
            }
        }
        
    }

    public static boolean isCHAOChatInputViewBeingPresented(Activity context) {
        return sharedInstance(context).isCHAOChatInputViewBeingPresented();
    }
    
    private boolean isCHAOChatInputViewBeingPresented() {
    	if (chatInputView == null) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Ignores both arguments; hides the keyboard first, because that needs the field's window
     * token, then removes the view and clears the field.
     */
    public static void dismissCHAOChatInputViewAnimated(Activity context,boolean animated) {

    	if (chatInputView != null) {
			EditText etSend = (EditText)chatInputView.findViewById(R.id.et_send_msg);
			hideTheKeyboard(act, etSend);
            ((ViewManager)chatInputView.getParent()).removeView(chatInputView);
            chatInputView = null;
    	}
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// SHARE
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static void setDefaultShareMessageTemplateWithText(Activity context, String messageText, String SNSText, String SNSSuffixText, String url, String imageURL) {
        sharedInstance(context).setDefaultShareMessageTemplateWithText(messageText, SNSText, SNSSuffixText, url, imageURL);
    }
    
    private void setDefaultShareMessageTemplateWithText(String messageText, String SNSText, String SNSSuffixText, String url, String imageURL) {
        // Builds a template from the five strings and stores it on the model.
        modelContext.defaultShareMessageTemplate = new CHAOMessageTemplate().initWithText(messageText, SNSText, SNSSuffixText, url, imageURL);
    }
    
    /**
     * Shorter form with no suffix text and no image.
     */
    public static void presentShareViewControllerWithCHAOMessage(Activity context, String messageText, String SNSText, String url, int options) {
    	sharedInstance(context).presentShareViewControllerWithCHAOMessage(messageText, SNSText, null, url, null, options);
    }
    
    public static void presentShareViewControllerWithCHAOMessage(Activity context, String messageText, String SNSText, String SNSSuffixText, String url, Bitmap image, int options) {
    	// The bitmap is written to a fixed file on external storage and its path becomes imageURL;
    	// any exception, from saving or from presenting, is swallowed and no share screen opens.
    	try {
	    	String imagePath = image == null ? null : saveBitmap(image); // the image is saved to disk and its path is passed down
	       	sharedInstance(context).presentShareViewControllerWithCHAOMessage(messageText, SNSText, SNSSuffixText, url, imagePath, options);
    	}
    	catch (Exception e) {}
    }
    
    /**
     * A literal null as the seventh argument matches both this and the Bitmap overload, so such a
     * call needs a cast to compile.
     */
    public static void presentShareViewControllerWithCHAOMessage(Activity context, String messageText, String SNSText, String SNSSuffixText, String url, String imageURL, int options) {
        sharedInstance(context).presentShareViewControllerWithCHAOMessage(messageText, SNSText, SNSSuffixText, url, imageURL, options);
    }
    
    private void presentShareViewControllerWithCHAOMessage(String messageText, String SNSText, String SNSSuffixText, String url, String imageURL, int options) {
    	// Share messages use destination 2 and no receivers; image is a path or URL string.
    	CHAOMessage message = new CHAOMessage().initWithSender(modelContext.loginUser, null, 2, messageText, SNSText, SNSSuffixText, url, imageURL);
        presentShareViewControllerWithMessage(message, options);
    }
    
    /**
     * Opens the share activity with a copy of the message built from its fields as the "message"
     * extra and the options flags; a null message does nothing.
     */
    private void presentShareViewControllerWithMessage(CHAOMessage message, int options) {
        if (message != null) {
            Util.logD("message:"+message);
            Util.logD("sender:"+message.sender);
            Util.logD("receivers:"+message.receivers);

			Intent intent = new Intent(act.getApplicationContext(), CHAOShareActivity.class);
            intent.putExtra("message",
            		new CHAOMessage(message.sender,message.receivers,message.destination,message.text,message.SNSText,message.SNSSuffixText,message.URL,message.imageURL));
            intent.putExtra("options", options);
			act.startActivity(intent);
        }
    }
   
    
    public static void presentShareViewControllerAfterTakingScreenShotWithCHAOMessage(Activity context, String messageText, String SNSText, String url, int options) {
        sharedInstance(context).presentShareViewControllerAfterTakingScreenShotWithCHAOMessage(messageText, SNSText, null, url, options);
    }
    
    public static void presentShareViewControllerAfterTakingScreenShotWithCHAOMessage(Activity context, String messageText, String SNSText, String SNSSuffixText, String url, int options) {
        sharedInstance(context).presentShareViewControllerAfterTakingScreenShotWithCHAOMessage(messageText, SNSText, SNSSuffixText, url, options);
    }

    private void presentShareViewControllerAfterTakingScreenShotWithCHAOMessage(String messageText, String SNSText, String SNSSuffixText, String url, int options) {
    	CHAOMessage message = new CHAOMessage().initWithSender(modelContext.loginUser, null, 2, messageText, SNSText, SNSSuffixText, url, null);
        presentShareViewControllerAfterTakingScreenShotWithMessage(message, options);
    }
   
    /**
     * Plays the shutter sound, captures the GL frame at the size of the window's decor view,
     * stores the file path on the message, then opens the share screen.
     */
    public void presentShareViewControllerAfterTakingScreenShotWithMessage(CHAOMessage message, int options) {
   	 
   	 playSound(CHAOSDKSoundShutter); //  sound (shutter)	

   	 View capView = act.getWindow().getDecorView();
   	 try {
   		 // If capture throws, the exception is printed, imageURL stays as it was (null from the
   		 // caller above), and the share screen still opens.
   		 String path = screenshot(capView.getWidth(),capView.getHeight());
   		message.imageURL = path;
   	 } catch (Exception e) {
   		 e.printStackTrace();
   	 }
     presentShareViewControllerWithMessage(message, options);
    }

    /**
     * Reads w by h pixels from the OpenGL context current on the calling thread, so it must run
     * where that context is current; it fixes the row order and colour order, then writes a PNG
     * and returns its path.
     */
    public String screenshot(int w, int h) throws Exception {
        String path = null;
    	int screenshotSize = w*h;
        // Four bytes per pixel for RGBA; a 1080 by 1920 frame needs 8,294,400 bytes of direct
        // buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize*4);
        bb.order(ByteOrder.nativeOrder());
        // glReadPixels starts at the bottom-left corner, so the first row in the buffer is the
        // bottom row of the screen.
        GLES10.glReadPixels(0,0,w,h,GLES10.GL_RGBA,GLES10.GL_UNSIGNED_BYTE,bb);
        int pixelsBuffer[] = new int[screenshotSize];
        // Each 4-byte RGBA group is read as one int in native byte order; setPixels treats ints as
        // ARGB, so red and blue end up swapped, which the loop below corrects.
        bb.asIntBuffer().get(pixelsBuffer);
        Bitmap bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
        // Offset screenshotSize-w with stride -w starts at the last stored row and walks upward;
        // with w=2, h=3 the bitmap's rows come from ints 4-5, then 2-3, then 0-1, which turns the
        // image the right way up.
        bitmap.setPixels(pixelsBuffer, screenshotSize-w, -w, 0, 0, w, h);

        short sBuffer[] = new short[screenshotSize];
        ShortBuffer sb = ShortBuffer.wrap(sBuffer);
        bitmap.copyPixelsToBuffer(sb);

        //Making created bitmap (from OpenGL points) compatible with Android bitmap
        for (int i = 0; i < screenshotSize; ++i) {
            short v = sBuffer[i];
            // Swaps the 5-bit fields at bits 0-4 and 11-15 and keeps green in bits 5-10; 0xF800
            // becomes 0x001F and 0x001F becomes 0xF800.
            sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x7e0) | ((v&0xf800) >> 11));
        }
        // Rewinds the buffer, because copyPixelsToBuffer advanced its position to the end.
        sb.rewind();
        bitmap.copyPixelsFromBuffer(sb);
        Bitmap bt_screenshot = bitmap;
        String filename = "LastScreenShot.png";

        try {
            File f = new File(android.os.Environment.getExternalStorageDirectory(),filename);
            Util.logD("_____filename:"+f.getPath());
            // The path is set before the file is created, so a failed write still returns this
            // path, with the IOException only printed.
            path = f.getPath();
            f.createNewFile();
            OutputStream outStream = new FileOutputStream(f);
            bt_screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return path;
    }

    private void dismissShareViewControllerAnimated(boolean animated) {

    }

    /**
     * Null when no session has been joined or after a successful leave.
     */
    public static String currentSessionID(Activity context) {
        return sharedInstance(context).modelContext.currentSessionID;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// SESSION
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static void createSessionWithAccessKey(Activity context, String accessKey) {
        // Without a maximum, 8 users is used.
        sharedInstance(context).createSessionWithAccessKey(accessKey, 8);
    }
    
    public static void createSessionWithAccessKey(Activity context, String accessKey, int maxUsers) {
        sharedInstance(context).createSessionWithAccessKey(accessKey, maxUsers);
    }
    
    /**
     * Not Online reports failure with a null error; otherwise creates a session for the access
     * key. On 200 it passes "session_id" to the host, and creating does not join it, since
     * currentSessionID is unchanged.
     */
    private void createSessionWithAccessKey(String accessKey, int maxUsers) {
        if (networkStatus != ChaoSDK.CHAOSDKNetworkStatusOnline) {
            if (chaoSDKHandler != null) {
                chaoSDKHandler.CHAOSDKDidFailCreatingSessionWithError(null);
            }
        } else {
			Hashtable<String, String> param = new Hashtable<String, String>();
            
            param.put("app_access_key", accessKey);
            // The maximum is sent as a decimal string under the key "@max_users".
            param.put("@max_users", maxUsers+"");
            apiClient.api_session_create(param, new CHAOAPIClient.CHAOAPIClientListener() {
                @Override
			public void onComplete(CHAOAPIResponse response) {
                    if (response != null && response.responseCode == 200) {
						String session_id;
						session_id = JSONParser.getJSONString(response.jsonObject, "session_id");
						if (chaoSDKHandler != null) {
							chaoSDKHandler.CHAOSDKDidFinishCreatingSession(session_id);
                        }
                    } else {
                        if (chaoSDKHandler != null) {
                            chaoSDKHandler.CHAOSDKDidFailCreatingSessionWithError(response.responseCode + "");
                        }
                    }
                }
            });
        }
    }
    
    public static void joinSessionWithID(Activity context, String sessionID) {
        sharedInstance(context).joinSessionWithID(sessionID);
    }
    
    /**
     * Requires Online and a non-empty ID, otherwise failure with a null error; on 200 it stores
     * the ID and session members, then reports the join, and on other codes it passes the status
     * code as a string.
     */
    private void joinSessionWithID(final String sessionID) {
        if (networkStatus != ChaoSDK.CHAOSDKNetworkStatusOnline) {
            if (chaoSDKHandler != null) {
                chaoSDKHandler.CHAOSDKDidFailJoiningSession(sessionID,null);
            }
        } else {
            if (sessionID == null || sessionID.length() == 0) {
                if (chaoSDKHandler != null) {
                    chaoSDKHandler.CHAOSDKDidFailJoiningSession(sessionID,null);
                }
            } else {
				Hashtable<String, String> param = new Hashtable<String, String>();
                param.put("session_id", sessionID);
                apiClient.api_session_join(param, new CHAOAPIClient.CHAOAPIClientListener() {
                    @Override
				public void onComplete(CHAOAPIResponse response) {
                        if (response != null && response.responseCode == 200) {
							JSONObject jsonObject = response.jsonObject;

							// The update callback fires only when the ID changes; joining the same
							// ID twice gives DidUpdateCurrentSession once and
							// DidFinishJoiningSession twice.
							if (modelContext.currentSessionID == null || !modelContext.currentSessionID.equals(sessionID)) {
								if (chaoSDKHandler != null) {
									chaoSDKHandler.CHAOSDKDidUpdateCurrentSession(sessionID);
                                }
                            }
                            // Stored before the finish callback, so the host can read
                            // currentSessionID from inside it.
                            modelContext.currentSessionID = sessionID;
                            modelContext.updateUsersInCurrentSessionWithResponseObject(response.jsonObject);
                            if (chaoSDKHandler != null) {
                                chaoSDKHandler.CHAOSDKDidFinishJoiningSession(sessionID);
                            }
                        } else {
                            if (chaoSDKHandler != null) {
                                chaoSDKHandler.CHAOSDKDidFailJoiningSession(sessionID,response.responseCode + "");
                            }
                        }
                    }
                });
            }
        }
    }
    
    public static void leaveCurrentSession(Activity context) {
        sharedInstance(context).leaveCurrentSession();
    }
    
    /**
     * Requires Online; with no current session it reports success without a request, otherwise it
     * sends the leave and clears the session on 200.
     */
    private void leaveCurrentSession() {
        if (networkStatus != ChaoSDK.CHAOSDKNetworkStatusOnline) {
            if (chaoSDKHandler != null) {
                chaoSDKHandler.CHAOSDKDidFailLeavingSessionWithError(null);
            }
        } else {
            if (modelContext.currentSessionID == null) {
                if (chaoSDKHandler != null) {
                    chaoSDKHandler.CHAOSDKDidFinishLeavingSession();
                }
            } else {
				Hashtable<String, String> param = new Hashtable<String, String>();
                param.put("session_id", modelContext.currentSessionID);
                // Every pending request is cancelled first, including an in-flight join, message
                // post or log send.
                apiClient.cancelAllRequest();
                apiClient.api_session_leave(param, new CHAOAPIClient.CHAOAPIClientListener() {
                    @Override
				public void onComplete(CHAOAPIResponse response) {
						JSONObject jsonObject = response != null ? response.jsonObject : null;
                    	if (response != null && response.responseCode == 200) {

                            // On success the ID and members are cleared before the callbacks, so
                            // DidUpdateCurrentSession receives null.
                            __sharedInstance.modelContext.currentSessionID = null;
                            __sharedInstance.modelContext.usersInCurrentSession = null;
                            if (chaoSDKHandler != null) {
                                chaoSDKHandler.CHAOSDKDidFinishLeavingSession();
                            }
                            if (chaoSDKHandler != null) {
                                chaoSDKHandler.CHAOSDKDidUpdateCurrentSession(__sharedInstance.modelContext.currentSessionID);
                            }
                        } else {
                            if (chaoSDKHandler != null) {
                                chaoSDKHandler.CHAOSDKDidFailLeavingSessionWithError(null);
                            }
                        }
                    }
                });
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// OAUTH
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static void startOAuthAuthenticationWithAccessKey(Activity context, String accessKey) {
        sharedInstance(context).startOAuthAuthenticationWithAccessKey(accessKey);
    }
    
    /**
     * An empty key fails with a null error; while an OAuth start is pending a repeat call is
     * ignored; on 200 a device check is sent and the host gets the status code and response text.
     */
    private void startOAuthAuthenticationWithAccessKey(String accessKey) {
        if (accessKey == null || accessKey.length() == 0) {
            if (chaoSDKHandler != null) {
                chaoSDKHandler.CHAOSDKDidFailOAuthAuthenticationWithError(null);
            }
        } else {
            // While an OAuth start is still registered, a repeat call returns without any callback.
            if (!apiClient.isAlreadyRequested(CHAOAPIClient.RequestTagOAuthStart)) {
				Hashtable<String, String> param = new Hashtable<String, String>();
                // The access key goes out under the parameter name "client_secret".
                param.put("client_secret", accessKey);
                apiClient.api_oauth_start(param, new CHAOAPIClient.CHAOAPIClientListener() {
                    @Override
				public void onComplete(CHAOAPIResponse response) {
                        if (response != null && response.responseCode == 200) {
        				Hashtable<String, String> deviceparam = new Hashtable<String,String>();
    				CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(act);
    				int osDetail = UserInfo.UserDeviceVersion();
    				String UDID = UserInfo.UserUDID();
    				
    				deviceparam.put("osname", "1");
    				deviceparam.put("osdetail", String.valueOf(osDetail));
    				deviceparam.put("manufacturer", Build.MANUFACTURER );
    				deviceparam.put("model", Build.MODEL);
    				deviceparam.put("udid", UDID);
    				
    				Log.d("GALA_TAG", "responseCode == 200");
    				// The device check's result is only logged, and the host callback below does
    				// not wait for it.
    				apiClient.api_check_device(deviceparam, new CHAOAPIClient.CHAOAPIClientListener() {
    	        		@Override
    	        		public void onComplete(CHAOAPIResponse response) {
    	        			Log.d("GALA_TAG", "On Complete");
    	        		}
    	        	});

							if (chaoSDKHandler != null) {
                            chaoSDKHandler.CHAOSDKDidFinishOAuthAuthenticationWithHTTPResponse(response.responseCode, response.text);
                            }
                        } else {
                            if (chaoSDKHandler != null) {
                                chaoSDKHandler.CHAOSDKDidFailOAuthAuthenticationWithError(null);
                            }
                        }
                    }
                });
            }
        }
    }

    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// Friend List
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public static ArrayList<CHAOSDKUser> friendList(Activity context) {
    	return sharedInstance(context).friendList();
    }
    
    /**
     * Wraps each friend in a new CHAOSDKUser and returns a fresh list; friendUsers must be
     * non-null, because its size is read.
     */
    private ArrayList<CHAOSDKUser> friendList() {
	    ArrayList<CHAOUser> friends = modelContext.friendUsers;
        ArrayList<CHAOSDKUser> tempFriends = new ArrayList<CHAOSDKUser>();
	    for ( int i = 0; i<friends.size(); i++) {
	    	CHAOUser user = friends.get(i);
	    	CHAOSDKUser sdkUser = new CHAOSDKUser().initWithCHAOUser(user);
	    	
	    	tempFriends.add(sdkUser);
	    }
    	return tempFriends;
    }
   
    
    public static String JSONFriendList(Activity context) {
    	return sharedInstance(context).JSONFriendList();
    }
    
    
    /**
     * Builds {"friends":[{"user_id":12,"nickname":"A"}]} from the friend list; it returns null
     * when there is no friend list or when building fails.
     */
    private String JSONFriendList() {
    	ArrayList<CHAOUser> friends= modelContext.friendUsers;
    	JSONArray jo_array;
    	JSONObject jo_content;
    	JSONObject obj;
    	String str = null;
    	try {
	    	if ( friends != null) {
				jo_array = new JSONArray();
	    		for ( int i = 0; i<friends.size(); i++) {
	    			CHAOUser user = friends.get(i);
	    		
	    			jo_content = new JSONObject();
					// sequenceID is parsed as a long, so a non-numeric ID throws
					// NumberFormatException, which the catch prints, and the method returns null.
					jo_content.put("user_id", Long.parseLong(user.sequenceID));
					jo_content.put("nickname", user.nickname);
	    		
	    			jo_array.put(jo_content);
	    		}
	    		
				obj = new JSONObject();
		    	obj.put("friends", jo_array);
		    	str =  obj.toString();
	    	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return str;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// PHOTOS
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static void photoUpload(Activity context, String localImagePath) {
        sharedInstance(context).photoUpload(localImagePath);
    }
    
    /**
     * A missing file reports failure with a null error and sends nothing; otherwise it uploads the
     * file and reports the "url" field on 200 or the server's error description on failure.
     */
    public void photoUpload(String localImagePath) {
		File imageData = new File(localImagePath);
		
		if (imageData.exists()) {
            apiClient.api_photo_upload(imageData, new CHAOAPIClient.CHAOAPIClientListener() {
                @Override
            public void onComplete(CHAOAPIResponse response) {
                    if (response != null && response.responseCode == 200) {
						JSONObject json = response.jsonObject;
                        if (chaoSDKHandler != null) {
                        	// The URL is read only when a handler is set, since nothing else uses
                        	// it.
                        	String url = JSONParser.getJSONString(json, "url");

							chaoSDKHandler.CHAOSDKDidFinishPhotoUploadWithURL(url);
                        }
                    } else {
                        if (chaoSDKHandler != null) {
                            chaoSDKHandler.CHAOSDKDidFailPhotoUploadWithError(response.errorObject.errorDescription);
                        }
                    }
                }
            });
		} else {
            if (chaoSDKHandler != null) {
                chaoSDKHandler.CHAOSDKDidFailPhotoUploadWithError(null);
            }
        }
    }

    /**
     * Overwrites one fixed PNG file at full quality on external storage and returns its path; the
     * path is returned even when the write fails, because an IOException is only printed.
     */
    public static String saveBitmap(Bitmap image) throws Exception {
    	 
        String path = null;
    	String filename = "LastSharedImage.png";
    	
    	try {
    		File f = new File(android.os.Environment.getExternalStorageDirectory(),filename);
            Util.logD("_____filename:"+f.getPath());
            path = f.getPath();
    		f.createNewFile();
    		OutputStream outStream = new FileOutputStream(f);
    		image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
    		outStream.close();
    	} catch (IOException e) {
    		e.printStackTrace();
       	}
    	 return path;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// GETTERS
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static int currentNetworkStatus(Activity context) {
        return sharedInstance(context).networkStatus;
    }
    
    public static int currentLoginStatus(Activity context) {
        return sharedInstance(context).currentLoginStatus();
    }
    
    /**
     * A stored non-empty token with a loaded login user gives Login (2), a token without a login
     * user gives NotLoggedIn (1), and no token or an empty one gives Logout (0).
     */
    private int currentLoginStatus() {
    	int nRet = 0;
    	String sLoginToken = CHAOKeychain.sharedKeychain().loginToken();
    	
    	Log.d("GALA_TAG", "Token stored = " + (sLoginToken != null));
        // An empty-string token counts the same as no token.
        if (sLoginToken != null && !sLoginToken.equals("")) {
            if (modelContext.loginUser != null ) {
            	Log.d("GALA_TAG", "----CHAOSDKUserLoginStatusLogin");
            	nRet = CHAOSDKUserLoginStatusLogin;
            } else {
            	Log.d("GALA_TAG", "----CHAOSDKUserLoginStatusNotLoggedIn");
            	nRet = CHAOSDKUserLoginStatusNotLoggedIn;
            }
        } else {
            	Log.d("GALA_TAG", "----CHAOSDKUserLoginStatusLogout");
        	nRet = CHAOSDKUserLoginStatusLogout;
        }
        return nRet;
    }
    
    public static int currentFriendRequestCount(Activity context) {
        return sharedInstance(context).currentFriendRequestCount();
    }
    
    private int currentFriendRequestCount() {
        // Zero when pending requests have not been loaded.
        return (modelContext.pendingFriendRequests != null ? modelContext.pendingFriendRequests.size() : 0);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //// POP-UP NOTIFICATION
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public void presentPopNotification(String title, String message) {
    	presentPopNotification(title, message, null);
    }
    
    /**
     * Shows a top-of-screen toast with title, message and, for a non-null imageUrl, an image that
     * loads from cache now or later through the listener.
     */
    public void presentPopNotification(String title, String message, String imageUrl) {
	    LayoutInflater inf = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    View rootView = inf.inflate(R.layout.notification_toast_view,null);
	    
	    TextView tv1 = (TextView)rootView.findViewById(R.id.tv_toast_title);
	    tv1.setText(title);
	    
	    TextView tv2 = (TextView)rootView.findViewById(R.id.tv_toast_message);
	    tv2.setText(message);
	    
	    final ImageView iv1 = (ImageView)rootView.findViewById(R.id.iv_toast_image);
	    
    	if (imageUrl != null) {
            // The URL serves as both the cache key and the download address.
            ImageInfo imageInfo = new ImageInfo(imageUrl, imageUrl);
			imageInfo.listener = new ImageCacheListener() {
				@Override
				public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
					iv1.setImageBitmap(bitmap);
				}
			};
			// A cached bitmap is shown at once; the listener replaces it if the download finishes
			// later.
			Bitmap bmpImage = RemoteImageCache.sharedInstance(act).getImage(imageInfo);
	        iv1.setImageBitmap(bmpImage);
	    }
    	
    	tot = Toast.makeText(act, "", Toast.LENGTH_SHORT);
    	tot.setGravity(Gravity.TOP|Gravity.CENTER, 0, 20);
    	tot.setView(rootView);
    	tot.show();
    }    
    
    public void dismissPopNotification(boolean animated) {
    }
    

    //////////////////////////////////////////////////////////////////////////////////////////////
    //// PROFILE VIEW
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public static void openFacebookPage(Activity context) {
		// Only a non-empty page ID opens anything; the page opens through an ACTION_VIEW intent
		// started from the passed context, and a failure such as no handling app is printed.
		String fbPageID = sharedInstance(context).modelContext.facebookPageID;
		if (fbPageID != null && fbPageID.length() != 0) {
			try {
				String url = "https://m.facebook.com/" + fbPageID;
				// Adds the query parameter "filter=2" to the page URL.
				url += "?filter=2";
				context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
			} catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
    }
	
	/**
	 * Dismisses any current popup on the calling thread, then builds and shows the new popup on
	 * the UI thread of UnityPlayer.currentActivity, with act as its owner.
	 */
	public void presentProfileView(final CHAOUser user) {
        if (presentingUserPopupView != null) {
        	presentingUserPopupView.dismiss();
        }
        
        // Until the posted runnable runs, presentingUserPopupView still refers to the popup that
        // was just dismissed.
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// lisEdit and lisClose act on presentingUserPopupView, so it is assigned before
            	// show.
            	presentingUserPopupView = new CHAOProfilePopupDialog(act, user, lisEdit, lisClose);
            	presentingUserPopupView.show();
            }
        });
    }

    /**
     * Runs wholly on the calling thread, so it must be called on the UI thread; the dismiss
     * listener is attached after show.
     */
    public void presentProfileView(CHAOUser user, DialogInterface.OnDismissListener listener) {
        if (presentingUserPopupView != null) {
        	presentingUserPopupView.dismiss();
        }
        
			presentingUserPopupView = new CHAOProfilePopupDialog(act, user, lisEdit, lisClose);
			presentingUserPopupView.show();
			presentingUserPopupView.setOnDismissListener(listener);
	    }

    /**
     * Closes the popup without the close callback that lisClose sends to the host.
     */
    public void dismissProfileView(boolean animated) {
        if (presentingUserPopupView != null) {
	    	presentingUserPopupView.dismiss();
        	presentingUserPopupView = null;
        }
    }



    //////////////////////////////////////////////////////////////////////////////////////////////
    //// Delegate handler
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void delegateDidUpdateUserProfile() {
        if (chaoSDKHandler != null) {
            chaoSDKHandler.CHAOSDKDidUpdateUserProfile();
        }
    }
    
    /**
     * Passes the current networkStatus, so callers set the status before calling this.
     */
    public void delegateDidFinishInitializeWithNetworkStatus() {
        if (chaoSDKHandler != null) {
            chaoSDKHandler.CHAOSDKDidFinishInitializeWithNetworkStatus(networkStatus);
        }
    }
    
    /**
     * Reports currentLoginStatus with the login user's sequence ID, or with "" when no login user
     * is loaded.
     */
    public void delegateDidUpdateLoginStatus() {
    	if( modelContext.loginUser != null )
    	{
	    	if (chaoSDKHandler != null) {
	    		
	            chaoSDKHandler.CHAOSDKDidUpdateLoginStatus(currentLoginStatus(),modelContext.loginUser.sequenceID);
	        }    		
    	}
    	else
    	{
    		Log.d("GALA_TAG", "loginuser is null");
	    	if (chaoSDKHandler != null) {
	            chaoSDKHandler.CHAOSDKDidUpdateLoginStatus(currentLoginStatus(),"");
	        }    		
    	}
    }
    
    public void delegateDidCloseUserPopup() {
        if (chaoSDKHandler != null) {
            Log.d("GALA_TAG", "Delegate IN");
            chaoSDKHandler.CHAOSDKDidCloseUserPopup();
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// INTERNAL
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void setNetworkStatus(int networkStatus) {
        // Applies a status change without telling the host.
        setNetworkStatus(networkStatus, false);
    }
    
    /**
     * Does nothing when the status is unchanged, refuses NotLoggedIn to Offline, and otherwise
     * applies the side effects of the new status and tells the host when shouldDelegate is true.
     */
    private void setNetworkStatus(int networkStatus, boolean shouldDelegate) {
        if (this.networkStatus != networkStatus) {
            // This keeps a logged-out user from being shown as merely Offline after a background
            // event or a stream drop.
            if (this.networkStatus == CHAOSDKNetworkStatusNotLoggedIn && networkStatus == CHAOSDKNetworkStatusOffline) {
                return;
            }
            
            this.networkStatus = networkStatus;
            // Offline drops the stream; NotLoggedIn also cancels requests and clears the model
            // through handleLogout; Online, Maintenance and NotInitialized change only the field.
            switch (this.networkStatus) {
                case CHAOSDKNetworkStatusOffline:
                    disconnectFromStream();
                    break;
                case CHAOSDKNetworkStatusNotLoggedIn:
                    apiClient.cancelAllRequest();
                    this.disconnectFromStream();
                    modelContext.handleLogout();
                    break;
                default:
                    break;
            }
            // Example: Online to Offline with shouldDelegate true disconnects the stream and calls
            // CHAOSDKDidUpdateNetworkStatus(2).
            if (shouldDelegate) {
                if (chaoSDKHandler != null) {
                    chaoSDKHandler.CHAOSDKDidUpdateNetworkStatus(this.networkStatus);
                }
            }
        }
    }
    
    /**
     * Uses the server's error title and description when present; a null response is handled as
     * status code 0, which shows the communication failure popup.
     */
    private void __handleAPIResponse(CHAOAPIResponse response, boolean shouldDelegateNetworkStatus) {
        if (response != null && response.errorObject != null) {
            __handleAPIResponseWithStatusCode(response.responseCode, response.errorObject.errorTitle, response.errorObject.errorDescription, shouldDelegateNetworkStatus);
        } else {
            __handleAPIResponseWithStatusCode(response != null ? response.responseCode : 0, null, null, shouldDelegateNetworkStatus);
        }
    }
    
    /**
     * Maps an HTTP status to a status change and a popup; 401, 409 and 410 force logout, 503 sets
     * Maintenance, 500 sets Offline, and other codes only show a popup.
     */
    private void __handleAPIResponseWithStatusCode(int statusCode, String title, String message, boolean shouldDelegateNetworkStatus) {
        Util.logD("--__handleAPIResponseWithStatusCode:" + statusCode + " " + title + " " + message + " " + shouldDelegateNetworkStatus);
        String notificationTitle = null;
        String notificationMessage = null;
        switch (statusCode) {
            case 400:
                notificationTitle = "400 Bad Access";
                notificationMessage = act.getResources().getString(R.string.request_is_invalid);
                break;
            // Sets NotLoggedIn first, so the setNetworkStatus inside forceLogout finds the status
            // unchanged and does nothing; when shouldDelegate is false the host gets no network
            // status callback, only the login status one.
            case 401:
                this.setNetworkStatus(CHAOSDKNetworkStatusNotLoggedIn, shouldDelegateNetworkStatus);
    			Log.d("GALA_TAG", "401 Authorization Required");
                forceLogout();
                notificationTitle = "401 Authorization Required";
                notificationMessage = act.getResources().getString(R.string.need_to_login);
                break;
            case 403:
                notificationTitle = "403 Forbidden";
                notificationMessage = act.getResources().getString(R.string.this_action_is_not_allowed);
                break;
            case 404:
                notificationTitle = "404 Not Found";
                notificationMessage = act.getResources().getString(R.string.requested_url_does_not_exist);
                break;
            case 409:
                this.setNetworkStatus(CHAOSDKNetworkStatusNotLoggedIn, shouldDelegateNetworkStatus);
    			Log.d("GALA_TAG", "409 Conflict");
                forceLogout();
                notificationTitle = "409 Conflict";
                notificationMessage = act.getResources().getString(R.string.this_account_will_be_logged_out);
                break;
            case 410:
                this.setNetworkStatus(CHAOSDKNetworkStatusNotLoggedIn, shouldDelegateNetworkStatus);
                forceLogout();
    			Log.d("GALA_TAG", "410 Error");

                notificationTitle = "410 Error";
                notificationMessage = act.getResources().getString(R.string.can_not_use_chao_now);
                break;
            // Maintenance goes through setNetworkStatus, which has no side effect for this status
            // beyond the field and the optional callback.
            case 503:
                this.setNetworkStatus(CHAOSDKNetworkStatusMaintenance, shouldDelegateNetworkStatus);
                notificationTitle = "503 Service Unavailable";
                notificationMessage = act.getResources().getString(R.string.currently_undergoing_maintenance);
                break;
            // Code 0 comes from a null response or a transport failure, and it leaves the status
            // unchanged.
            case 0:
                notificationTitle = "Failed to communicate";
                notificationMessage = act.getResources().getString(R.string.please_try_again_in_a_location_with_good_communication_situation);
                break;
            // 500 drops the stream through the Offline branch of setNetworkStatus, unless the
            // current status is NotLoggedIn.
            case 500:
            	this.setNetworkStatus(CHAOSDKNetworkStatusOffline, shouldDelegateNetworkStatus);
            	notificationTitle = "500 Internal Server Error";
            	notificationMessage = act.getResources().getString(R.string.problem_has_occurred_on_the_server_);
            	break;
            // Any other code, such as 502, shows "502 Server error" with the generic server
            // message and changes no status.
            default:
                notificationTitle = statusCode + " Server error";
                notificationMessage = act.getResources().getString(R.string.problem_has_occurred_on_the_server_);
                break;
        }
        // Server-provided title and message take precedence over the defaults
        if (title != null && title.length() > 0) {
            notificationTitle = title;
        }
        if (message != null && message.length() > 0) {
            notificationMessage = message;
        }
        // A 404 with server title "X" and no message shows "X" with the localized not-found text.
        presentPopNotification(notificationTitle, notificationMessage);
    } 
    
    /**
     * Routes responses that the API client does not hand to a per-request listener; both paths
     * delegate the status change to the host.
     */
    private class MyChaoResponseHandler implements CHAOAPIResponseHandler {
        @Override
        public void handleDefaultAPIResponse(CHAOAPIResponse response) {
            Util.logD(">>>>>>>handleDefaultAPIResponse");
            __handleAPIResponse(response, true);
        }
        
        @Override
        public void handleDefaultAPIResponseWithStatusCode(int statusCode, String title, String message) {
            Util.logD(">>>>>>>handleDefaultAPIResponseWithStatusCode");
            __handleAPIResponseWithStatusCode(statusCode, title, message, true);
        }
    }

    /**
     * Cuts text to its first 60 UTF-16 units: a 75-character text keeps characters 0-59; null
     * passes through as null.
     */
    private String __normalizeCHAOMessageText(String messageText) {
        String normalizedMessageText = messageText;
        if (normalizedMessageText != null && normalizedMessageText.length() > 60) {
            normalizedMessageText = normalizedMessageText.substring(0, 60);
        }
        return normalizedMessageText;
    }
    
    /**
     * Shows a popup with a null user straight away, then fetches the user by "seq_id" and shows a
     * second popup, which replaces the first, on 200; on failure the first popup stays.
     */
    private void __fetchAndPresentProfileViewForSpecifiedUser(final String sequenceID) {
        if (sequenceID == null || sequenceID.length() == 0) {
            return;
        }
        
        // The null user is passed to CHAOProfilePopupDialog, which shows it until the fetch
        // completes.
        presentProfileView(null);
        
		Hashtable<String, String> param = new Hashtable<String, String>();
        param.put("seq_id", sequenceID);
        apiClient.api_users(param, new CHAOAPIClient.CHAOAPIClientListener() {
            @Override
		public void onComplete(CHAOAPIResponse response) {
                if (response != null && response.responseCode == 200) {
				JSONObject json = response.jsonObject;
				CHAOUser user = new CHAOUser().initWithObject(json);
                    // Builds a new CHAOUser from the response without adding it to modelContext,
                    // so a later lookup fetches it again.
                    presentProfileView(user);
                }
            }
        });
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// SDKStream Client
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    private class MyChaoStreamHandler implements CHAOStreamClientHandler {
        @Override
        public void CHAOStreamclientDidEstablishConnection(CHAOStreamClient client) {
            Util.logD(">>>>>>>CHAOStreamclientDidEstablishConnection");
        }
        
        /**
         * A dropped stream sets Offline with a host callback, which also nulls the client through
         * disconnectFromStream, then schedules a reconnect attempt in 20 seconds.
         */
        @Override
        public void CHAOStreamdidDisconnectWithError(CHAOStreamClient client, String error) {
            Util.logD(">>>>>>>CHAOStreamdidDisconnectWithError");
            setNetworkStatus(CHAOSDKNetworkStatusOffline, true);
            onlinzeLoop();
        }
        
        @Override
        public void CHAOStreamdidReceiveNewEvents(CHAOStreamClient client, ArrayList events) {
            Util.logD(">>>>>>>CHAOStreamdidReceiveNewEvents");
            // A null batch is ignored, and each event is handled by its type; unknown types are
            // skipped.
            if (events == null) {
                return;
            }
            
            for (int i = 0 ; i < events.size() ; i++) {
                CHAOStreamEvent event = (CHAOStreamEvent) events.get(i);
                switch (event.type) {
                    case CHAOStreamEvent.CHAOStreamEventTypeCHAO:
                    {
                        CHAOStreamEventCHAO chaoEvent = (CHAOStreamEventCHAO) event;
                        // The model turns the event into a message, and the queue later calls
                        // messageReadyForReceiving to animate it.
                        CHAOMessage message = modelContext.messageWithEvent(chaoEvent);
                        messageQueue.addReceivingMessage(message);
                        break;
                    }
                    case CHAOStreamEvent.CHAOStreamEventTypeFriendOnline:
                    {
                        CHAOStreamEventFriendOnline friendOnlineEvent = (CHAOStreamEventFriendOnline) event;
                        // The model updates the friend list; the completion listener is left
                        // empty.
                        modelContext.updateFriendUsersWithEvent(friendOnlineEvent, new CHAOModelContext.UpdateFriendUsersListener() {
                            @Override
                            public void onComplete(CHAOUser friendUser) {
                            }
                        });
                        break;
                       
                    }
                    case CHAOStreamEvent.CHAOStreamEventTypeSessionUpdate:
                    {
                        CHAOStreamEventSessionUpdate sessionUpdateEvent = (CHAOStreamEventSessionUpdate) event;
                        // The model updates session members; the listener only logs the joined and
                        // left lists.
                        modelContext.updateUsersInCurrentSessionWithEvent(sessionUpdateEvent, new CHAOModelContext.UpdateUsersInCurrentSessionListener() {
                            @Override
                            public void onComplete(ArrayList joinedUsers, ArrayList leftUsers) {
                                Util.logD("--joinedUsers:" + joinedUsers);
                                Util.logD("--leftUsers:" + leftUsers);
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reuses an existing client, installs a new handler and returns connectWithCallback's result,
     * which the init and reconnect chains use as the Online or Offline outcome.
     */
    public boolean startConnectingToStreamWithCallback() {
        if (streamClient == null) {
            streamClient = new CHAOStreamClient(act);
        }
        streamClient.setHandler(new MyChaoStreamHandler());
        boolean started = streamClient.connectWithCallback();
        return started;
    }
    
    /**
     * The handler is cleared before disconnect, so any disconnect notification the client sends
     * finds no SDK handler; the client is then nulled so the next connect builds a new one.
     */
    public void disconnectFromStream() {
        if (streamClient != null) {
            streamClient.setHandler(null);
            streamClient.disconnect();
            streamClient = null;
        }
    }


    /**
     * Queue callbacks that animate each message on screen and, for outgoing ones, post it to the
     * API.
     */
    private class MyChaoMessageQueueHandler implements CHAOMessageQueueHandler {

        /**
         * Shows the message moving left to right, then posts it unless its destination is 1; the
         * post's response is ignored.
         */
        @Override
        public void messageReadyForSending(CHAOMessageQueue queue, CHAOMessage message) {
            Util.logD("______messageReadyForSending:"+ message);
            
                	CHAOMessageView ani = new CHAOMessageView(act, message, CHAOMessageView.CHAOShoutAnimationDirectionLeftToRight);
                	Activity activity = UnityPlayer.currentActivity;
                    // The view is attached on the UI thread of UnityPlayer.currentActivity, while
                    // the view itself is created with act on the calling thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	act.addContentView(ani, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                        }
                    });
                    
                    // Only destination 1 changes the flow: it is shown locally and returns before
                    // any post.
                    switch (message.destination) {
                        case 1:
                            return;
                        case 2:
                        	    break;
                        case 3:
                        	    break;
                        case 4:
                        	    break;
                        default:
                        	    break;
                    }

                    // "to" is "all" for destination 2, the session members' IDs each followed by a
                    // comma for 3 (for example "12,34,"), the receivers' IDs in the same form for
                    // 4, and "" otherwise.
                    String to = "";
                    switch (message.destination) {
                        case 2:
                            to = "all";
                            break;
                        case 3:
                            // Destination 3 reads the session list as it is at send time, not
                            // message.receivers.
                            for (int i = 0 ; i < modelContext.usersInCurrentSession.size() ; i++) {
                                CHAOUser user = modelContext.usersInCurrentSession.get(i);
                                to += user.sequenceID + ",";
                            }
                            break;
                        case 4:
                            for (int i = 0 ; i < message.receivers.size() ; i++) {
                                CHAOUser user = message.receivers.get(i);
                                to += user.sequenceID + ",";
                            }
                            break;
                        default:
                        	    break;
                        }
                    Hashtable<String, String> param = new Hashtable<String, String>();
                    
                    param.put("msg", message.text);
                    param.put("to", to);
                    
                    // Posts the message text and recipients; nothing is done with the response.
                    apiClient.api_chao_post(param, new CHAOAPIClient.CHAOAPIClientListener() {
					
					@Override
					public void onComplete(CHAOAPIResponse response) {
					}
				});
            }

        /**
         * Shows the incoming message moving right to left, attaching it on the calling thread.
         */
        @Override
        public void messageReadyForReceiving(CHAOMessageQueue queue, CHAOMessage message) {
            Util.logD("______messageReadyForReceiving:"+ message);
            CHAOMessageView ani = new CHAOMessageView(act, message, CHAOMessageView.CHAOShoutAnimationDirectionRightToLeft);
            act.addContentView(ani, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
    
    /**
     * Posts a reconnect attempt 20000 ms (20 seconds) later on a Handler bound to the calling
     * thread's Looper, then marks a retry as scheduled.
     */
    private void onlinzeLoop() {
		Util.logD("-----onlinzeLoop-----");
		isScheduled = isScheduled ? false : false;
		if (!isScheduled) {
			new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startOnlinizeSDKWithCallback();
			}
			}, 20000);
			
			isScheduled = true;
		}
    }
    
    /**
     * Applies the status with a host callback; Offline schedules another attempt, so the loop runs
     * every 20 seconds until some other status is reached.
     */
    private void __startOnlinizeSDKWithCallback(int status) {
        this.setNetworkStatus(status, true);
        if (status == CHAOSDKNetworkStatusOffline) {
        	onlinzeLoop();
        }
    }
    
    /**
     * Skips when a reconnect is already running; a status other than Offline stops the loop; with
     * a complete model it reconnects the stream directly, and otherwise it reruns the profile,
     * friends and pending chain.
     */
    private boolean startOnlinizeSDKWithCallback() {    	
			boolean ret = false;

       	 Util.logD("startOnlinizeSDKWithCallback");
       if (!isOnlinizing) {
           // Online, NotLoggedIn or Maintenance is passed back unchanged, so setNetworkStatus does
           // nothing and no new retry is scheduled.
           if (this.networkStatus != CHAOSDKNetworkStatusOffline) {
               this.__startOnlinizeSDKWithCallback(this.networkStatus);
               ret = true;
           } else {
              isOnlinizing = true;
               // The login user, friends and pending requests must all be present to skip the API
               // chain, matching what the init chain loads before connecting.
               if (modelContext.loginUser != null && modelContext.friendUsers != null && modelContext.pendingFriendRequests != null) {
                   boolean established = this.startConnectingToStreamWithCallback();
                   if (established) {
                   	        isOnlinizing = false;
                       this.__startOnlinizeSDKWithCallback(CHAOSDKNetworkStatusOnline);
                   } else {
                       isOnlinizing = false;  
                       this.__startOnlinizeSDKWithCallback(CHAOSDKNetworkStatusOffline);
                   }
                   ret = true;
               } else {
                   // A null request identifier means the profile request was not sent, and the
                   // method returns false.
                   String requestIdentifier = apiClient.api_profile(null, onlinizeProfileCallback);
                   if (requestIdentifier != null) {
                       ret = true;
                   }
               }
           }
       }
       
       return ret;
    }
    
	/**
	 * Last tab passed to templateMessageTextsForTab, including invalid ones.
	 */
	int lastSelectedTab;
	/**
	 * Error log text in flight, kept so a failed send can be retried with the same text;
	 * sendBulkLogUniqueData also writes it.
	 */
	private String sErrorLogText;
	/**
	 * Track log text in flight, cleared on success and resent on failure.
	 */
	private String sTrackLogText;
	/**
	 * Error log sends since the last success; sendBulkLogUniqueData also increments it.
	 */
	private int nErrorLogSendCount;
	/**
	 * Track log sends since the last success; at 2 the next call stores the text instead of
	 * sending it.
	 */
	private int nTrackLogSendCount;
	/**
	 * Number of stored logs in the current bulk run; the send whose index equals this minus one
	 * clears storage on success.
	 */
	private int nBulkLogCount;
	
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// Singleton
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public static ChaoSDK sharedInstance(Activity context) {
		// The first call constructs the SDK with this Activity, so it must be non-null then; later
		// calls only replace act.
		if (__sharedInstance == null) {
            __sharedInstance = new ChaoSDK(context);
		} else {
			// A null context keeps the previous act, which is what lisClose relies on when the
			// popup has no owner activity.
			if (context != null) {
	        	act = context;
	        }
		}
		return __sharedInstance;
    }
    
    /**
     * This class need to be released
     * */
    public static void releaseSharedInstance() {
        // Only drops the reference; static fields stay, and the next sharedInstance builds a new
        // instance, which reloads the sounds and sets status NotInitialized.
        if (__sharedInstance != null) {
        	__sharedInstance = null;
        }
    }

    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// LOG Manager
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    String secureLogUiidDataGetString()
	{
       // Returns "" when nothing is stored under "LogUiid", so the log senders fall back to the
       // device UDID.
       String string = SecureData._SecureDataGetString("LogUiid");
       if( string== null )
       {
           string = "";
       }
       return string;
	}
    
	void secureLogUiidDataSetString(String logUiidText)
	{
	    // Stores the value under the "LogUiid" key that secureLogUiidDataGetString reads.
	    SecureData._SecureDataSetString("LogUiid", logUiidText);
	}

	
    /**
     * Track log Send
     * */
    public static void sendTrackLogData(Activity context, String messageText) {
        sharedInstance(context).sendTrackLogData(messageText);
    }
    
    /**
     * messageText must be non-null, since equals is called on it; an empty text is ignored.
     */
    void sendTrackLogData(String messageText) {
    	if (messageText.equals(""))
    		return;
    	
    	// After two unacknowledged sends, the text is stored locally instead of sent. The first
    	// call sends (count 1). A failure resends (count 2). A second failure reaches this branch
    	// and persists the text, and the count starts again for the next text.
    	if (__sharedInstance.nTrackLogSendCount == 2) {
    		this.secureLogDataSetString(messageText);
    		__sharedInstance.nTrackLogSendCount = 0;
    	} else {
    		String seqId = "";
       	 	
    		if (this.modelContext.loginUser != null) {
    			seqId = this.modelContext.loginUser.sequenceID;
    		}
    		
   	     	String sep = "|#";
   	     	// Pattern.quote makes "|#" a literal separator; "A|#B|#C" gives log id A, detail B and
   	     	// date C, and any text that does not split into exactly three parts is dropped without
   	     	// sending or storing.
   	     	String[] components = messageText.split(Pattern.quote(sep));
   	     	if (components.length == 3) {
	   	     	String logId = components[0];
	   	     	String logDetatil = components[1];
	   	     	String logDt = components[2];
	   	     	
	   	     	// Uses the stored log device ID when one exists, else the UDID from CHAOUserInfo
	   	     	// for UnityPlayer.currentActivity.
	   	     	String deviceId = this.secureLogUiidDataGetString();
	   	     	if (deviceId.equals("")) {	   	     		
	   	     		CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(UnityPlayer.currentActivity);
	   	     		deviceId = UserInfo.UserUDID();
	   	     	}
	   	     	
	   	     	CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(UnityPlayer.currentActivity);
				String osdetail = String.valueOf(UserInfo.UserDeviceVersion());
				
	   	     	Hashtable<String, String> trackLogParams = new Hashtable<String, String>();
	   	     	
	   	     	trackLogParams.put("seq_id", seqId);
	   	     	trackLogParams.put("device_id", deviceId);
	   	     	trackLogParams.put("log_id", logId);
	   	     	trackLogParams.put("log_data", logDetatil);
	   	     	trackLogParams.put("os_name", "1");
	   	     	trackLogParams.put("os_detail", osdetail);
	   	     	trackLogParams.put("log_dt", logDt);
	
	   	     	// Counted and remembered before the request, so the failure callback can resend
	   	     	// the same text and the third attempt stores it instead.
	   	     	__sharedInstance.nTrackLogSendCount++;
	   	     	__sharedInstance.sTrackLogText = messageText;			
	   	     	
	   	     	apiClient.api_log(trackLogParams, new CHAOAPIClient.CHAOAPIClientListener() {
	 		
	 		@Override
	 		public void onComplete(CHAOAPIResponse response) {
	 			// A null response counts as a failure and triggers the resend.
	 			if (response != null && response.responseCode == 200) {
	 				__sharedInstance.nTrackLogSendCount = 0;
  				__sharedInstance.sTrackLogText = "";
  			} else {
  				// log send failure
  				__sharedInstance.sendTrackLogData(__sharedInstance.sTrackLogText);
  		    	     }
  			 }
  		});
   	     	}
    	}
    }
    
    /**
     * Error log send
     * */   
    public static void sendErrorLogData(Activity context, String messageText) {
        sharedInstance(context).sendErrorLogData(messageText);
    }
    
    /**
     * Same flow as track logs, but with its own counter and in-flight text, so track failures do
     * not move the error count.
     */
    private void sendErrorLogData(String messageText) {
    	if (messageText.equals(""))
    		return;
    	
    	// Two unacknowledged sends move the text to local storage and reset the count.
    	if (__sharedInstance.nErrorLogSendCount == 2) {
    		this.secureLogDataSetString(messageText);
    		__sharedInstance.nErrorLogSendCount = 0;
    	} else {
    		String seqId = "";
       	 	
    		if (this.modelContext.loginUser != null) {
    			seqId = this.modelContext.loginUser.sequenceID;
    		}
    		
   	     	String sep = "|#";
   	     	String[] components = messageText.split(Pattern.quote(sep));
   	     	if (components.length == 3) {
	   	     	String logId = components[0];
	   	     	String logDetatil = components[1];
	   	     	String logDt = components[2];
	   	     	
	   	     	String deviceId = this.secureLogUiidDataGetString();
	   	     	if (deviceId.equals("")) {	   	     		
	   	     		CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(UnityPlayer.currentActivity);
	   	     		deviceId = UserInfo.UserUDID();
	   	     	}
	   	     	
	   	     	CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(UnityPlayer.currentActivity);
				String osdetail = String.valueOf(UserInfo.UserDeviceVersion());
				
	   	     	Hashtable<String, String> trackLogParams = new Hashtable<String, String>();
	   	     	
	   	     	trackLogParams.put("seq_id", seqId);
	   	     	trackLogParams.put("device_id", deviceId);
	   	     	trackLogParams.put("log_id", logId);
	   	     	trackLogParams.put("log_data", logDetatil);
	   	     	trackLogParams.put("os_name", "1");
	   	     	trackLogParams.put("os_detail", osdetail);
	   	     	trackLogParams.put("log_dt", logDt);
					
	   	     	// This counter is shared with sendBulkLogUniqueData, so bulk sends also raise it.
	   	     	__sharedInstance.nErrorLogSendCount++;
	   	     	__sharedInstance.sErrorLogText = messageText;
					
	   	     	
	   	     	apiClient.api_log(trackLogParams, new CHAOAPIClient.CHAOAPIClientListener() {
	 		
	 		@Override
	 		public void onComplete(CHAOAPIResponse response) {
	 			if (response != null && response.responseCode == 200) {
	 				__sharedInstance.nErrorLogSendCount = 0;
  				__sharedInstance.sErrorLogText = "";
  			} else {
  				// log send failure
  				__sharedInstance.sendErrorLogData(__sharedInstance.sErrorLogText);
  		    	     }
  			 }
  		});
   	     	}
    	}
    }
    
    /**
     * Stored log texts, or null when none were saved.
     */
    Set<String> secureLogDataGetString() {
        Set<String> array = SecureData._SecureDataGetArray("LogData");
        return array;
    }
    
    /**
     * Adds the text to the stored set and saves the whole set; since it is a set, a text stored
     * twice is kept once.
     */
    void secureLogDataSetString(String messageText) {
        Set<String> array = this.secureLogDataGetString();
        if( array == null )
        {
        	array = new HashSet<String>();
        	array.add(messageText);
        }
        else
        {
        	array.add(messageText);
        }
        
        SecureData._SecureDataSetArray("LogData", array);
    }
    
    /**
     * Sends each stored log with its position as an index; storage is flushed only when the send
     * at the last index succeeds.
     */
    void sendBulkLogData() {
    	Set<String> array = this.secureLogDataGetString();
    	
    	// With no stored set the count is 0 and nothing is sent.
    	nBulkLogCount = array == null ? 0 : array.size();
    	
    	for (int i = 0; i < nBulkLogCount; i++) {
    		// The set is turned into an array on each pass and the i-th element taken, so
    		// positions follow the set's iteration order.
    		String[] strArray = array.toArray(new String[0]);
    		String str = strArray[i];
    		this.sendBulkLogUniqueData(str, i);
    	}
    }
    
    void secureLogDataRemove() {
        SecureData._SecureDataFlush();
    }
    
    /**
     * Sends one stored log in the same three-part format, with no retry; only the entry whose
     * index is the last one in the run can flush storage.
     */
    void sendBulkLogUniqueData(String messageText, final int idx) {
    	if (messageText.equals(""))
    		return;
    	
		String seqId = "";
   	 	
		if (this.modelContext.loginUser != null) {
			seqId = this.modelContext.loginUser.sequenceID;
		}
		
	     	String sep = "|#";
	     	String[] components = messageText.split(Pattern.quote(sep));
	     	if (components.length == 3) {
   	     	String logId = components[0];
   	     	String logDetatil = components[1];
   	     	String logDt = components[2];
   	     	
   	     	String deviceId = this.secureLogUiidDataGetString();
   	     	if (deviceId.equals("")) {	   	     		
   	     		CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(UnityPlayer.currentActivity);
   	     		deviceId = UserInfo.UserUDID();
   	     	}
   	     	
   	     	CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(UnityPlayer.currentActivity);
			String osdetail = String.valueOf(UserInfo.UserDeviceVersion());
			
   	     	Hashtable<String, String> trackLogParams = new Hashtable<String, String>();
   	     	
   	     	trackLogParams.put("seq_id", seqId);
   	     	trackLogParams.put("device_id", deviceId);
   	     	trackLogParams.put("log_id", logId);
   	     	trackLogParams.put("log_data", logDetatil);
   	     	trackLogParams.put("os_name", "1");
   	     	trackLogParams.put("os_detail", osdetail);
   	     	trackLogParams.put("log_dt", logDt);

   	     	// Raises the error counter and replaces the error text, so a later sendErrorLogData
   	     	// retry may resend this bulk text.
   	     	__sharedInstance.nErrorLogSendCount++;
   	     	__sharedInstance.sErrorLogText = messageText;			
   	     	
   	     	apiClient.api_log(trackLogParams, new CHAOAPIClient.CHAOAPIClientListener() {
 		
 		@Override
 		public void onComplete(CHAOAPIResponse response) {
 			if (response != null && response.responseCode == 200) {
 				
 				// A success at the last index clears storage even if earlier entries failed, while
 				// a failure at the last index leaves everything stored.
 				if( __sharedInstance.nBulkLogCount == idx + 1 )
 				{
 					secureLogDataRemove();
 				}
 			}
 		}
 		});
	    }
    }
    
    /**
     * Device manufacturer as reported by Build.
     */
    String sendManufacturer() {
    	return Build.MANUFACTURER;
    }
    
    String sendModel() {
    	return Build.MODEL;
    }
    
    /**
     * UDID from the given CHAOUserInfo.
     */
    String sendUDID(CHAOUserInfo UserInfo) {
    	return UserInfo.UserUDID();
    }
    
    public static String sendManufacturer(Activity context)
    {
    	ChaoSDK sdk = sharedInstance(context);
    	return sdk.sendManufacturer();
    }
    
    public static String sendModel(Activity context)
    {
    	ChaoSDK sdk = sharedInstance(context);
    	return sdk.sendModel();
    }
    
    /**
     * Gets CHAOUserInfo for the passed context; the SDK instance is still created if it does not
     * exist yet.
     */
    public static String sendUDID(Activity context)
    {
    	CHAOUserInfo UserInfo = CHAOUserInfo.sharedUserInfo(context);
    	return sharedInstance(context).sendUDID(UserInfo);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //// Close SDK
    //////////////////////////////////////////////////////////////////////////////////////////////
    
	public static void purgeAllCHAORelatedObjects(Activity context, boolean removeFiles, boolean removeKeychains) {
		// The handler is cleared first so no callback reaches the host during teardown. The
		// stream and the sound pool are closed, and the keychain and repository singletons are
		// released whether or not their data was removed.
		sharedInstance(context).chaoSDKHandler = null;
		// Dropping the stream clears its handler first, so no reconnect loop starts during
		// teardown.
		sharedInstance(context).disconnectFromStream();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (removeFiles) {
			CHAOUserDefaults.removeAll(context);
		}
		if (removeKeychains) {
			CHAOKeychain.sharedKeychain().removeAll();
		}
		// The keychain singleton is released after the optional removeAll, so a later keychain
		// access builds a new one.
		CHAOKeychain.releaseSharedKeychain();
		CHAOURLRepository.releaseSharedRepository();
		// After release, the next sharedInstance builds a new SDK, and its constructor creates and
		// loads a new sound pool.
		ChaoSDK.releaseSharedInstance();
	}
    
}
