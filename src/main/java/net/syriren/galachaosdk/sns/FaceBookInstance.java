/*
 * Wraps a Facebook SDK object for login, posting and profile lookups, keeping the access token in
 * DataRepository. The constructor restores the saved token into the Facebook object, and login
 * opens the authorize dialog only when no token is saved. After authorization, AuthorizeListener
 * or saveTokeninfo copies the token back into storage. getinfo must run before the name, id, email
 * and thumbnail getters return anything but empty strings. The photo, friends and feed methods
 * return null unless the session is valid.
 */
package net.syriren.galachaosdk.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;

import net.syriren.galachaosdk.util.JSONParser;
import net.syriren.galachaosdk.util.Util;

import org.json.JSONObject;

public class FaceBookInstance {

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;// 페이스북

	/**
	 * Cached copy of the stored token, kept in step with DataRepository by saveTokeninfo, logout
	 * and AuthorizeListener.
	 */
	private String mFacebookAccessToken;

	private Context context;
	private DataRepository data;

	private String name = "";
	private String id = "";
	private String email = "";
	private String thumbnail = "";

	public FaceBookInstance(Context mContext) {
		context = mContext;
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        data = DataRepository.getInstance(context);
		mFacebookAccessToken = data.getFacebookAccessToken();
		mFacebook.setAccessToken(mFacebookAccessToken);
	}

	public Facebook getInstance() {
		return mFacebook;
	}

	public void login(Activity activity, Facebook.DialogListener CallBack) {// 로그인

		// With a saved token no dialog is shown and CallBack is never invoked, so the caller gets
		// no completion signal on this path.
		if (!Util.isNull(mFacebookAccessToken)) {
			mFacebook.setAccessToken(mFacebookAccessToken);
		} else {
			mFacebook.authorize(activity, new String[] { "publish_stream, user_photos, email" },
					-1, CallBack);
		}

	}

	public String multipleUpload(String to, String msg, File f) {// 이미지 한장
		String result = null;
		if (mFacebook.isSessionValid()) {
			try {
				byte[] imgData;

				Bundle params = new Bundle();
				// Without a file the request carries only the text fields.
				if (f != null) {
					imgData = Util.getBytesFromFile(f);
					params.putByteArray("photo", imgData);
				}
				params.putString("name", msg);
				params.putString("message", msg);
				params.putString("link", "");
				params.putString("description", "");

				// An empty to posts to the user's own photos; any other value becomes the path
				// prefix, e.g. to = 123 gives 123/photos. A null to throws inside the try and
				// yields null.
				if (to.compareTo("") == 0) // 비어있다면... 일단 입력만으로도
											// 작성하가능하도록
				{
					result = mFacebook.request("me/photos", params, "POST");
				} else {
					result = mFacebook.request(to + "/" + "photos", params,
							"POST");
				}
			} catch (Exception e) {

				result = null;
				e.printStackTrace();
			}

		}

		return result;
	}

	public JSONObject getFriend() {
		JSONObject friends = null;

		if (mFacebook.isSessionValid()) {
			try {
				Bundle params = new Bundle();
				params.putString("fields", "picture,name");

				// Request or parse failures are swallowed and leave friends null.
				friends = JSONParser.createJSONObject(mFacebook
						.request("me/friends", params));
			} catch (Exception e) {

			}

		}

		return friends;
	}

	public String Upload(String msg, String name, String url, String subject, String picture) {
		String result = null;
		if (mFacebook.isSessionValid()) {
			try {

				Bundle params = new Bundle();
				params.putString("message", msg);
				params.putString("name", name);
				params.putString("link", url);
				params.putString("description", subject);
				params.putString("picture", picture);
				// Returns the raw response text; any exception is swallowed and gives null.
				result = mFacebook.request("me/feed",params, "POST");

			} catch (Exception e) {
			}

		}

		return result;
	}

	public String friendUpload(String id, String msg, String name, String url, String subject, String picture) {
        Util.logD("페이스북 전송 1");
		if (mFacebook.isSessionValid()) {
            Util.logD("페이스북 전송 2");
			try {

				Bundle params = new Bundle();
				params.putString("to", id);
				params.putString("message", msg);
				params.putString("picture", picture);
				params.putString("name", name);
				params.putString("link", url);
				params.putString("description", msg);

				// Posts to the target's feed and returns the raw response; on failure a stack
				// trace is printed and null is returned.
				return mFacebook.request(id + "/feed", params, "POST");

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		return null;
	}

	/**
	 * Call after a successful authorize so the new token is saved through DataRepository and
	 * picked up by the next constructor.
	 */
	public void saveTokeninfo() {
		mFacebookAccessToken = mFacebook.getAccessToken();
		data.setFacebookAccessToken(mFacebookAccessToken);
	}

	public void logout() {
		try {
			// If logout throws, the two clearing steps are skipped and the stored token stays as
			// it was.
			mFacebook.logout(context);
			data.setFacebookAccessToken("");
			mFacebookAccessToken = "";
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getinfo() {

		if (mFacebook.isSessionValid()) {
			try {
				Bundle params = new Bundle();
				params.putString("fields", "picture,name,email");
				JSONObject myInfo = JSONParser.createJSONObject(mFacebook
						.request("me", params));
				Util.logD("mFacebook", "" + myInfo);

				// Fields are assigned in order, so a failure part way, such as a missing email,
				// updates id and name but leaves email and thumbnail at their previous values.
				id = myInfo.getString("id");
				name = myInfo.getString("name");
				email = myInfo.getString("email");
				// The thumbnail URL sits nested as picture.data.url in the response.
				thumbnail = myInfo.getJSONObject("picture")
						.getJSONObject("data").getString("url");

			} catch (Exception e) {
			}
		}

		// Returns the previous name, initially empty, when the session is invalid or the request
		// fails before name is set.
		return name;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getAccessToken() {
		return mFacebookAccessToken;
	}

	public class AuthorizeListener implements Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {

			// Saves the new token, then fetches the profile fields synchronously through getinfo
			// on this callback's thread.
			mFacebookAccessToken = mFacebook.getAccessToken();
			data.setFacebookAccessToken(mFacebookAccessToken);
			getinfo();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onFacebookError(FacebookError e) {
		}
	}

	public class FriendPostListener implements Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Only logs the result bundle; the cancel and error callbacks do nothing.
			Util.logD("facebook Bundle", values + "");
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onFacebookError(FacebookError e) {
		}
	}

}
