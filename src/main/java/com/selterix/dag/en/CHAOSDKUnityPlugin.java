/*
 * Bridges the ChaoSDK library to Unity on Android: static CHAOSDK* methods forward calls from the
 * game into ChaoSDK, and an inner handler turns ChaoSDK events into UnitySendMessage calls on the
 * CHAOSDK object. Each static wrapper first calls sharedInstance, whose lazy construction
 * registers that handler with ChaoSDK before the forwarded call runs. The shared instance keeps
 * the first Activity it was given until releaseSharedInstance clears it. Values ChaoSDK returns at
 * once are returned directly, while later outcomes come back to Unity as callback method names
 * with one string parameter.
 */
package com.selterix.dag.en;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.network.CHAOSDKHandler;

public class CHAOSDKUnityPlugin 
{
	/**
	 * Lazily created single instance; null before the first sharedInstance call and again after
	 * releaseSharedInstance.
	 */
	private static CHAOSDKUnityPlugin __sharedInstance = null;
	
	/**
	 * Activity captured at construction and used to register the handler; nothing in this class
	 * replaces it afterwards.
	 */
	private Activity context;
	
	/**
	 * Returns true as written, so the null branch in sharedInstance is not taken.
	 */
	public static boolean isAvailable() 
	{
		return true;
	}
	
	/**
	 * Builds the instance with ct on first use and returns it; on later calls ct is not used, so
	 * passing a different Activity does not replace the stored one.
	 */
	public static CHAOSDKUnityPlugin sharedInstance(Activity ct) 
	{
		if (!CHAOSDKUnityPlugin.isAvailable()) 
		{
			return null;
		}
		if (__sharedInstance == null) 
		{
			__sharedInstance = new CHAOSDKUnityPlugin(ct);
		}
		return __sharedInstance;
	}
	
	public CHAOSDKUnityPlugin(Activity ct)
	{
		context = ct;
		// Tying handler registration to construction is why every wrapper calls sharedInstance
		// first; each new instance registers a new handler.
		ChaoSDK.setHandler(context, new UnityChaoSDKHandler());
	}
	
	/**
	 * Only drops the static reference; the next wrapper call constructs a fresh instance and
	 * registers a handler again.
	 */
	public static void releaseSharedInstance() 
	{
		if (__sharedInstance != null) 
		{
			__sharedInstance = null;
		}
	}
	

	public static void invokeCallbackOnUnityWithMethodName(String methodName, String parameter)
	{
		// Unity looks up a GameObject named CHAOSDK and calls the method with this name, passing
		// parameter as its single string argument, so every callback must fit its data into one
		// string.
		UnityPlayer.UnitySendMessage("CHAOSDK", methodName, parameter);
	}
	
	public static void captureScreenshotToPath(String parameter)
	{
		// Calls into Unity rather than ChaoSDK: Unity's CaptureScreenshotToPath method receives
		// parameter unchanged.
		invokeCallbackOnUnityWithMethodName("CaptureScreenshotToPath", parameter);
	}
	
	/**
	 * CHAOSDK Interface Implement
	 */

	private class UnityChaoSDKHandler implements CHAOSDKHandler {
		/**
		 * Most callbacks log only when BuildConfig.DEBUG is set (a compile-time constant, true
		 * here), then forward an int as its decimal text, so status 3 reaches Unity as "3".
		 */
		@Override
		public void CHAOSDKDidFinishInitializeWithNetworkStatus(int status) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFinishInitializeWithNetworkStatus:" + status );
			invokeCallbackOnUnityWithMethodName("CallbackInitializeSDK",status+"");
		}

		@Override
		public void CHAOSDKDidDismissLoginFormWithResult(int result,
				String err) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidDismissLoginFormWithResult");
			// Only the result code reaches Unity; a result of 0 is sent as "0".
			invokeCallbackOnUnityWithMethodName("CallbackDismissLoginForm",result+"");
		}
		
		@Override
		public void CHAOSDKDidUpdateNetworkStatus(int status) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidUpdateNetworkStatus:" + status );
			invokeCallbackOnUnityWithMethodName("CallbackUpdateNetworkStatus",status+"");
		}

		@Override
		public void CHAOSDKDidUpdateLoginStatus(int status, String sequenceID) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidUpdateLoginStatus:" + status + "  " + sequenceID);

			// Packs both values into one string because UnitySendMessage carries a single
			// argument: status 1 with sequenceID "abc" gives "1|abc", and a null sequenceID is
			// concatenated as "null".
			String parameter = status + "" + "|" + sequenceID;
			invokeCallbackOnUnityWithMethodName("CallbackUpdateLoginStatus",parameter);
		}

		@Override
		public void CHAOSDKDidUpdateUserProfile() {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidUpdateUserProfile");

			// Unity receives an empty string as the parameter.
			invokeCallbackOnUnityWithMethodName("CallbackUpdateUserProfile","");
		}

		@Override
		public void CHAOSDKDidFinishSharingCHAOMessage() {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFinishSharingCHAOMessage");
			invokeCallbackOnUnityWithMethodName("CallbackSharingCHAOMessage","");
		}

		@Override
		public void CHAOSDKDidUpdateCurrentSession(String sessionID) {
			// Logged only; no Unity callback is sent for this event.
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidUpdateCurrentSession:" + sessionID);
		}

		@Override
		public void CHAOSDKDidFinishCreatingSession(String sessionID) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFinishCreatingSession:" + sessionID);
			// Success passes the new session ID to Unity; the matching failure callback below
			// sends an empty string.
			invokeCallbackOnUnityWithMethodName("CallbackCreateSessionWithAccessKey",sessionID);
		}

		@Override
		public void CHAOSDKDidFailCreatingSessionWithError(String err) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFailCreatingSessionWithError");
			invokeCallbackOnUnityWithMethodName("CallbackCreateSessionWithAccessKeyFailed","");
		}

		@Override
		public void CHAOSDKDidFinishJoiningSession(String sessionID) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFinishJoiningSession:" + sessionID);
			// Both join outcomes carry the session ID; only the Unity method name tells success
			// from failure.
			invokeCallbackOnUnityWithMethodName("CallbackJoinSessionSucceeded",sessionID);
		}

		@Override
		public void CHAOSDKDidFailJoiningSession(String sessionID, String err) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFailJoiningSession:" + sessionID);
			invokeCallbackOnUnityWithMethodName("CallbackJoinSessionFailed",sessionID);
		}

		@Override
		public void CHAOSDKDidFinishLeavingSession() {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFinishLeavingSession");
			invokeCallbackOnUnityWithMethodName("CallbackLeaveSessionSucceeded","");
		}

		@Override
		public void CHAOSDKDidFailLeavingSessionWithError(String err) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFailLeavingSessionWithError");
			invokeCallbackOnUnityWithMethodName("CallbackLeaveSessionFailed","");
		}

		@Override
		public void CHAOSDKDidFinishOAuthAuthenticationWithHTTPResponse(
				int statusCode, String data) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFinishOAuthAuthenticationWithHTTPResponse:" + statusCode);
			// Only HTTP 200 counts as success; any other code, such as 201 or 401, goes to the
			// failure method, and both paths pass data unchanged.
			if (statusCode == 200 )
				invokeCallbackOnUnityWithMethodName("CallbackStartOAuthAuthenticationWithAccessKey", data);
			else
				invokeCallbackOnUnityWithMethodName("CallbackStartOAuthAuthenticationWithAccessKeyFailed", data);
		}

		@Override
		public void CHAOSDKDidFailOAuthAuthenticationWithError(String err) {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidFailOAuthAuthenticationWithError");
			// Uses the same failure method name as non-200 responses above, but here the parameter
			// is an empty string instead of response data.
			invokeCallbackOnUnityWithMethodName("CallbackStartOAuthAuthenticationWithAccessKeyFailed","");
		}

		@Override
		public void CHAOSDKDidCloseFriendRequestViewController() {
			if (BuildConfig.DEBUG)
				Log.d("GALA_TAG","CHAOSDKDidCloseFriendRequestViewController");
			invokeCallbackOnUnityWithMethodName("CallbackCloseFriendRequestViewController","");
		}

		@Override
		public void CHAOSDKDidFinishPhotoUploadWithURL(String url) {
			// Unlike the callbacks above, this one prints to standard output whether or not
			// BuildConfig.DEBUG is set.
			System.out.println("CHAOSDKDidFinishPhotoUploadWithURL");
			invokeCallbackOnUnityWithMethodName("CallbackPhotoUpload",url);
		}

		@Override
		public void CHAOSDKDidFailPhotoUploadWithError(String err) {
			System.out.println("CHAOSDKDidFailPhotoUploadWithError");
			invokeCallbackOnUnityWithMethodName("CallbackPhotoUploadFailed","");
		}

		@Override
		public void CHAOSDKDidCloseUserPopup() {
			// Forwards with no logging and an empty parameter.
			invokeCallbackOnUnityWithMethodName("CallbackCloseUserPopupViewController","");
		}

		
	}
	

	/**
	 * Each wrapper from here on follows one pattern: make sure the instance, and so the handler,
	 * exists for ct, then hand the arguments to ChaoSDK.
	 */
	public static void CHAOSDKSetPresentingRect(Activity ct,float x,float y,float width,float height)
	{
		sharedInstance(ct);
		// Position and size go to ChaoSDK unchanged; this class does no conversion or range check.
		ChaoSDK.setPresentingRect(x,y,width,height);
	}
	
	public static void CHAOSDKSetEnvironment(Activity ct,int environment)
	{
		sharedInstance(ct);
		// The environment value passes straight through; this class gives it no meaning.
		ChaoSDK.setEnvironment(environment);
	}

	public static void CHAOSDKSetFacebookInformation(Activity ct,String facebookAppID,String facebookPageID,String facebookPageName)
	{
		sharedInstance(ct);
		ChaoSDK.setFacebook(ct,facebookAppID,facebookPageID,facebookPageName);
	}
	
	public static void CHAOSDKInitializeSDK(Activity ct)
	{
		sharedInstance(ct);
		// Completion reaches Unity later as CallbackInitializeSDK, carrying the network status as
		// text.
		ChaoSDK.initializeSDK(ct);
	}
	
	public static void CHAOSDKPresentLoginForm(Activity ct,int presentingPosition)
	{
		sharedInstance(ct);
		// When ChaoSDK reports the form dismissal, Unity gets CallbackDismissLoginForm with the
		// result code.
		ChaoSDK.presentLoginFormWithOption(ct,presentingPosition);
	}
	
	public static void CHAOSDKPresentRegistrationForm(Activity ct,int presentingPosition)
	{
		sharedInstance(ct);
		ChaoSDK.presentRegistrationFormWithOption(ct,presentingPosition);
	}
	
	public static void CHAOSDKForceLogout(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.forceLogout(ct);
	}
	
	public static void CHAOSDKPresentMenuViewController(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentMenuViewController(ct);
	}
	
	public static void CHAOSDKPresentFriendListViewController(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentFriendListViewController(ct);
	}
	
	public static void CHAOSDKPresentFriendRequestListViewController(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentFriendRequestListViewController(ct);
	}
	
	public static void CHAOSDKPresentFriendSearchViewController(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentFriendSearchViewController(ct);
	}

	public static void CHAOSDKPresentBlockUserListViewController(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentBlockUserListViewController(ct);
	}
		
	public static void CHAOSDKPresentProfileUpdateViewController(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentProfileUpdateViewController(ct);
	}

	public static void CHAOSDKPresentCHAOProfileViewOfLoginUser(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentCHAOProfileViewOfLoginUser(ct);
	}
	
	public static void CHAOSDKPresentCHAOProfileViewForUser(Activity ct,String sequenceID)
	{
		sharedInstance(ct);
		ChaoSDK.presentCHAOProfileViewForUser(ct,sequenceID);
	}
	
	public static void CHAOSDKPresentCHAOInputViewForFriends(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentCHAOInputViewForFriends(ct);
	}
	
	public static void CHAOSDKPresentCHAOInputViewForCurrentSession(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentCHAOInputViewForCurrentSession(ct);
	}
	
	public static void CHAOSDKPresentCHAOInputViewForUser(Activity ct,String sequenceID)
	{
		sharedInstance(ct);
		ChaoSDK.presentCHAOInputViewForUser(ct,sequenceID);
	}
	
	public static boolean CHAOSDKIsCHAOInputViewBeingPresented(Activity ct)
	{
		sharedInstance(ct);
		// Returns ChaoSDK's answer directly; no Unity callback is involved.
		return ChaoSDK.isCHAOInputViewBeingPresented(ct);
	}
	
	
	public static void CHAOSDKDismissCHAOInputViewAnimated(Activity ct,boolean isAnimated)
	{
		sharedInstance(ct);
		ChaoSDK.dismissCHAOInputViewAnimated(ct,isAnimated);
	}

	public static void CHAOSDKSendCHAOMessageForCurrentSession(Activity ct,String msg)
	{
		sharedInstance(ct);
		ChaoSDK.sendCHAOMessageForCurrentSession(ct,msg);
	}
	
	public static void CHAOSDKSendCHAOMessageForUser(Activity ct,String sequenceID,String msg)
	{
		sharedInstance(ct);
		ChaoSDK.sendCHAOMessageForUser(ct, sequenceID, msg);
	}

	public static void CHAOSDKPresentCHAOChatInputViewForCurrentSession(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.presentCHAOChatInputViewForCurrentSession(ct);
	}
	
	public static boolean CHAOSDKIsCHAOChatInputViewBeingPresented(Activity ct)
	{
		sharedInstance(ct);
		// Same synchronous pattern as the input-view check above, for the chat input view.
		return ChaoSDK.isCHAOChatInputViewBeingPresented(ct);
	}
	
	public static void CHAOSDKDismissCHAOChatInputViewAnimated(Activity ct,boolean isAnimated)
	{
		sharedInstance(ct);
		ChaoSDK.dismissCHAOChatInputViewAnimated(ct,isAnimated);
	}
	
	public static void CHAOSDKSetDefaultShareMessageTemplate(Activity ct,String language,String menuDescription,String linkTitle,String linkURL,String linkImageURL)
	{
		sharedInstance(ct);
		ChaoSDK.setDefaultShareMessageTemplateWithText(ct,language,menuDescription,linkTitle,linkURL,linkImageURL);
	}
	
	public static void CHAOSDKPresentShareViewController(Activity ct,String language,String link,String linkTitle,String linkURL,String linkImageURL,int shareType)
	{
		sharedInstance(ct);
		ChaoSDK.presentShareViewControllerWithCHAOMessage(ct,language,link,linkTitle,linkURL,linkImageURL,shareType);
	}

	public static void CHAOSDKPresentShareViewControllerAfterTakingScreenShot(Activity ct,String language,String link,String linkTitle,String linkURL,int shareType)
	{
		sharedInstance(ct);
		ChaoSDK.presentShareViewControllerAfterTakingScreenShotWithCHAOMessage(ct,language,link,linkTitle,linkURL,shareType);
	}
	
	public static String CHAOSDKCurrentSessionID(Activity ct)
	{
		sharedInstance(ct);
		return ChaoSDK.currentSessionID(ct);
	}
	
	public static void CHAOSDKSetCustomCHAOTemplateMessages(Activity ct,String[] messages,int messageCount)
	{
		sharedInstance(ct);
		// Copies all messages.length entries in order into the ArrayList that ChaoSDK takes; a
		// null array throws NullPointerException at the loop.
		ArrayList<String>	arr		= new ArrayList<String>();
		for (int i = 0; i < messages.length; i++)
			arr.add(messages[i]);
		
		// messageCount is passed through as given, separately from the list size.
		ChaoSDK.setCustomCHAOTemplateMessages(ct,arr, messageCount);
	}

	public static void CHAOSDKCreateSessionWithAccessKey(Activity ct,String accessKey,int limitValue)
	{
		sharedInstance(ct);
		// The result arrives later as CallbackCreateSessionWithAccessKey with the session ID, or
		// CallbackCreateSessionWithAccessKeyFailed with an empty string.
		ChaoSDK.createSessionWithAccessKey(ct,accessKey, limitValue);
	}
	
	public static void CHAOSDKJoinSessionWithID(Activity ct,String sessionID)
	{
		sharedInstance(ct);
		// The outcome arrives as CallbackJoinSessionSucceeded or CallbackJoinSessionFailed, each
		// with the session ID.
		ChaoSDK.joinSessionWithID(ct,sessionID);
	}
	
	public static void CHAOSDKLeaveCurrentSession(Activity ct)
	{
		sharedInstance(ct);
		// The outcome arrives as CallbackLeaveSessionSucceeded or CallbackLeaveSessionFailed, both
		// with an empty parameter.
		ChaoSDK.leaveCurrentSession(ct);
	}
	
	public static void CHAOSDKStartOAuthAuthenticationWithAccessKey(Activity ct,String accesskey)
	{
		sharedInstance(ct);
		// The outcome arrives as CallbackStartOAuthAuthenticationWithAccessKey on HTTP 200,
		// otherwise as the Failed variant.
		ChaoSDK.startOAuthAuthenticationWithAccessKey(ct, accesskey);
	}
	
	public static String CHAOSDKFriendList(Activity ct)
	{
		sharedInstance(ct);
		// Returns the string ChaoSDK produces directly, with no callback.
		return ChaoSDK.JSONFriendList(ct);
	}
	
	public static void CHAOSDKPhotoUpload(Activity ct,String localImagePath)
	{
		sharedInstance(ct);
		// The upload result arrives as CallbackPhotoUpload with the URL, or
		// CallbackPhotoUploadFailed with an empty string.
		ChaoSDK.photoUpload(ct, localImagePath);
	}
	
	public static String CHAOSDKCurrentNetworkStatus(Activity ct)
	{
		sharedInstance(ct);
		// Two ChaoSDK calls: read the current network status, then turn it into the String
		// returned here.
		return ChaoSDK.NSStringFromCHAOSDKNetworkStatus(ChaoSDK.currentNetworkStatus(ct));
	}
	
	public static String CHAOSDKCurrentLoginStatus(Activity ct)
	{
		sharedInstance(ct);
		// Same two-step read-and-convert as the network status above, for the login status.
		return ChaoSDK.NSStringFromCHAOSDKLoginStatus(ChaoSDK.currentLoginStatus(ct));
	}
	
	public static int CHAOSDKCurrentFriendRequestCount(Activity ct)
	{
		sharedInstance(ct);
		// Returns the count ChaoSDK reports at the time of the call.
		return ChaoSDK.currentFriendRequestCount(ct);
	}

	public static void CHAOSDKOpenFacebookPage(Activity ct)
	{
		sharedInstance(ct);
		ChaoSDK.openFacebookPage(ct);
	}
	
	public static void CHAOSDKPurgePluginObject()
	{
		// Takes no Activity; it only clears the shared instance, which the next wrapper call
		// rebuilds.
		CHAOSDKUnityPlugin.releaseSharedInstance();
	}
	
	public static void CHAOSDKSendTrackLogData(Activity ct,String msg)
	{
		sharedInstance(ct);
		// Forwards msg unchanged; nothing is sent back to Unity.
		ChaoSDK.sendTrackLogData(ct,msg);		
	}
	
	public static void CHAOSDKSendErrorLogData(Activity ct,String msg)
	{
		sharedInstance(ct);
		ChaoSDK.sendErrorLogData(ct,msg);		
	}
	
	public static String CHAOSDKSendManufacturer(Activity ct)
	{
		sharedInstance(ct);
		return ChaoSDK.sendManufacturer(ct);
	}


	public static String CHAOSDKSendModel(Activity ct)
	{
		sharedInstance(ct);
		return ChaoSDK.sendModel(ct);
	}
	
	public static String CHAOSDKSendUDID(Activity ct)
	{
		sharedInstance(ct);
		// Like the two methods above, returns the string ChaoSDK produces without changing it.
		return ChaoSDK.sendUDID(ct);
	}
}
