/*
 * TwitterInstance passes the key and secret to twitter4j as the OAuth consumer; the sign-in screen
 * ends authorization on any address that starts with CALLBACK_URL.
 */
package net.syriren.galachaosdk.constant;

/**
 * Fixed values of the SDK: the Twitter app's key and secret (placeholders, as the Facebook app id
 * is) and the callback URL that ends Twitter's authorization.
 */
public class Constant {
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public static final String CALLBACK_URL = "chaosdk://twitter_callback";
}
