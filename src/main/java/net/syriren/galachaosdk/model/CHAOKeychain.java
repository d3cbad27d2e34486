/*
 * Singleton store for the login token and a per-install identifier. Reads and writes call
 * SecureData's static methods, while removal edits the "pref" preferences of
 * UnityPlayer.currentActivity directly. releaseSharedKeychain only drops the object: the stored
 * values stay, and the next sharedKeychain call wraps them again.
 */
package net.syriren.galachaosdk.model;

import com.unity3d.player.UnityPlayer;

import net.syriren.galachaosdk.SecureData;
import net.syriren.galachaosdk.util.Util;

import java.util.UUID;

/**
 * Keeps the login token and a per-install UIID, encrypted through SecureData in the preferences
 * of UnityPlayer.currentActivity.
 */
public class CHAOKeychain {
    static final String kLoginToken = "CHAOKeychainLoginToken";
    static final String kUIID = "CHAOKeychainUIID";

    private static CHAOKeychain sharedKeychain;

    public static synchronized CHAOKeychain sharedKeychain() {
        if (sharedKeychain == null) {
            sharedKeychain = new CHAOKeychain();
        }
        return sharedKeychain;
    }

    public static synchronized void releaseSharedKeychain() {
        sharedKeychain = null;
    }

    /** Null when no token is stored. */
    public String loginToken() {
        String token = SecureData._SecureDataGetString(kLoginToken);
        // Util.isNull maps both a missing value and an empty stored string to null, so
        // hasLoginToken is false for either.
        return Util.isNull(token) ? null : token;
    }

    public boolean hasLoginToken() {
        return loginToken() != null;
    }

    public void storeLoginToken(String token) {
        SecureData._SecureDataSetString(kLoginToken, token);
    }

    public void removeLoginToken() {
        remove(kLoginToken);
    }

    public void removeAll() {
        remove(kLoginToken);
        // After this, the next UIID call makes and stores a new identifier.
        remove(kUIID);
    }

    /** Made on first use and kept until removeAll. */
    public synchronized String UIID() {
        // The method is synchronized so that two first calls on this keychain cannot each store a
        // different random identifier.
        String uiid = SecureData._SecureDataGetString(kUIID);
        if (Util.isNull(uiid)) {
            uiid = UUID.randomUUID().toString();
            SecureData._SecureDataSetString(kUIID, uiid);
        }
        return uiid;
    }

    private void remove(String key) {
        UnityPlayer.currentActivity.getSharedPreferences("pref", 0).edit().remove(key).commit();
    }
}
