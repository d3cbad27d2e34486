/*
 * Handles Twitter sign-in and posting over twitter4j. The access token lives in DataRepository, so
 * any new instance sees it. The request token of a sign-in in progress is a static field because
 * the authorization screen builds its own instance to finish the exchange. Calls go in this order:
 * setRqToken, then completeAuthorization from the screen's callback, then the write methods.
 */
package net.syriren.galachaosdk.sns;

import android.content.Context;

import net.syriren.galachaosdk.constant.Constant;
import net.syriren.galachaosdk.util.Util;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Wraps a twitter4j session, as FaceBookInstance does for Facebook. The access token and secret
 * are kept in DataRepository preferences so they survive restarts; the request token of an
 * authorization in progress is shared with WebViewActivity.
 */
public class TwitterInstance {
    /**
     * Shared by every instance; it is set before the authorization screen opens and cleared only
     * after a successful exchange.
     */
    private static RequestToken requestToken;

    private final Twitter twitter;
    private final DataRepository data;

    public TwitterInstance(Context context) {
        data = DataRepository.getInstance(context);
        twitter = new TwitterFactory().getInstance();
        // Each instance gets its own Twitter object from a new factory, so the consumer is set
        // once per object.
        twitter.setOAuthConsumer(Constant.TWITTER_CONSUMER_KEY, Constant.TWITTER_CONSUMER_SECRET);
    }

    /** The session with the stored access token, which may have been stored since this instance was made. */
    private Twitter authorized() {
        twitter.setOAuthAccessToken(new AccessToken(data.getTwitterToken(), data.getTwitterTokenSceret()));
        return twitter;
    }

    /** True when an access token is stored. */
    public boolean getToken() {
        return !Util.isNull(data.getTwitterToken()) && !Util.isNull(data.getTwitterTokenSceret());
    }

    public Twitter getInstance() {
        return twitter;
    }

    public void setRqToken(RequestToken token) {
        requestToken = token;
    }

    public static RequestToken getRqToken() {
        return requestToken;
    }

    /** Exchanges the request token and the verifier from the callback for an access token, and keeps it. */
    public void completeAuthorization(String verifier) throws TwitterException {
        // On failure the exception passes out before anything is stored, and the request token
        // stays set.
        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
        data.setTwitterToken(accessToken.getToken());
        data.setTwitterTokenSceret(accessToken.getTokenSecret());
        requestToken = null;
    }

    public void twLogout() {
        data.setTwitterToken("");
        data.setTwitterTokenSceret("");
    }

    /**
     * Returns true or throws; a failed post never gives false.
     */
    public boolean writeTwitter(String text) throws TwitterException {
        authorized().updateStatus(text);
        return true;
    }

    public boolean writePicTwitter(String text, File picture) throws TwitterException {
        StatusUpdate update = new StatusUpdate(text);
        update.setMedia(picture);
        authorized().updateStatus(update);
        return true;
    }
}
