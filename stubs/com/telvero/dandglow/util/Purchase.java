// Part of the in-app billing stand-in (see IabHelper): a purchase that went through. The stand-in
// has no store key, so its signature is only a digest of the purchase data.
package com.telvero.dandglow.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String originalJson;

    Purchase(String sku, String developerPayload, long purchaseTime) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        // Builds JSON with only productId, purchaseTime and developerPayload, whereas Google
        // Play's purchase JSON also carries orderId, packageName, purchaseState and purchaseToken.
        JSONObject json = new JSONObject();
        try {
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("developerPayload", developerPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        originalJson = json.toString();
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
