// Stand-in for the in-app billing helper: the billing service is not here and is not rebuilt.
// It answers unpaid: setup succeeds, the store holds no product, nothing is owned, and a purchase
// flow ends in a failure. Only a test's own calls (addProductForTest, letPurchasesThroughForTest)
// make it hold a product or let a purchase go through. As in the real flow, a purchase opens the
// store's purchase screen for a result, and its outcome arrives through handleActivityResult.
package com.telvero.dandglow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ACTION_PURCHASE = "com.telvero.dandglow.util.PURCHASE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static boolean purchasesGoThrough = false;

    private boolean debug;
    private int pendingRequestCode = -1;
    private String pendingSku;
    private String pendingPayload;
    private OnIabPurchaseFinishedListener pendingListener;

    /** A test's own call: the store holds this product. */
    public static void addProductForTest(String sku, String title, String price) {
        products.put(sku, new SkuDetails(sku, title, price));
    }

    /** A test's own call: purchases go through (true) or stay unpaid (false). */
    public static void letPurchasesThroughForTest(boolean goThrough) {
        purchasesGoThrough = goThrough;
    }

    /** A test's own call: back to an empty, unpaid store. */
    public static void resetForTest() {
        products.clear();
        owned.clear();
        purchasesGoThrough = false;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
        pendingListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingPayload = extraData;
        pendingListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode || pendingListener == null) return false;
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        pendingRequestCode = -1;
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (!purchasesGoThrough) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid."), null);
        } else {
            Purchase purchase = new Purchase(pendingSku, pendingPayload, System.currentTimeMillis());
            owned.put(pendingSku, purchase);
            if (debug) Log.d("IabHelper", "Purchased " + pendingSku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (Purchase purchase : owned.values()) inventory.purchases.put(purchase.getSku(), purchase);
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (products.containsKey(sku)) inventory.skuDetails.put(sku, products.get(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed = owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, consumed ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not owned: " + purchase.getSku()));
    }
}
