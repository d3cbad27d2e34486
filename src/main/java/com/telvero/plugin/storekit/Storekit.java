/*
 * Runs consumable in-app purchases for Unity through an IabHelper and reports results back with
 * UnitySendMessage to the "StoreKit" object. _StoreKitInstall must run first: it creates the
 * shared static helper and sets the availability flag once setup finishes. A purchase goes from
 * _StoreKitBuy, which sets a random payload, through the purchase listener, which checks that
 * payload, to consumption, whose listener stores the receipt and reports BuyFinished. The host
 * activity must pass its activity results to handleActivityResult so that the purchase flow can
 * finish.
 */
package com.telvero.plugin.storekit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.telvero.dandglow.util.IabHelper;
import com.telvero.dandglow.util.IabResult;
import com.telvero.dandglow.util.Inventory;
import com.telvero.dandglow.util.Purchase;
import com.telvero.dandglow.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;

public class Storekit {

	private boolean isStoreKitIsAvailable = false;
	/**
	 * Set by _StoreKitBuy and cleared only when a consume finishes.
	 */
	private boolean isStoreKitProcessing = false;

	private String sCurrSKU = "";

	/**
	 * Holds the payload of the latest buy only, so a new buy replaces what verifyDeveloperPayload
	 * compares against.
	 */
	private String sCurrPayload = "";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// The helper object
	private static IabHelper mHelper;

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				// By operator precedence the ternary picks either sCurrSKU alone, when purchase is
				// null, or "sku:responseCode".
				UnityPlayer.UnitySendMessage("StoreKit", "BuyFailed", (purchase == null) ? sCurrSKU : purchase.getSku() + ":" + String.valueOf(result.getResponse()));
				return;
			}

			// A purchase whose payload differs from the latest one is dropped here without any
			// message to Unity.
			if(!verifyDeveloperPayload(purchase))
				return;

			/// 결제 완료. 이후에 Consume 처리 확인
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};


	/* 소모성 아이템 컨수밍 리스너 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			// The result is not checked, so every consume clears the flag, stores the receipt and
			// sends BuyFinished. This includes consumes started by a product query.
			isStoreKitProcessing = false;
			storeTransaction(purchase);
			UnityPlayer.UnitySendMessage("StoreKit", "BuyFinished",purchase.getSku());
		}
	};

	public void _StoreKitInstall() {
		String base64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";

		mHelper = new IabHelper(UnityPlayer.currentActivity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);
		// Setup is asynchronous, so _StoreKitIsAvailable returns false until this callback reports
		// success.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess())
					isStoreKitIsAvailable = false;
				else
					isStoreKitIsAvailable = true;
			}
		});
	}

	public boolean _StoreKitIsAvailable() {
		return isStoreKitIsAvailable;
	}

	public void _StoreKitBuy(final String productName) {	
		isStoreKitProcessing = true;

		// The payload travels with the purchase and comes back through
		// Purchase.getDeveloperPayload for the check in the purchase listener.
		final String payload = random();
		sCurrPayload = payload;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, productName, RC_REQUEST, mPurchaseFinishedListener, payload);
			}
		});

		sCurrSKU = productName;
	}

	public boolean _StoreKitIsProcessing() {
		return isStoreKitProcessing;
	}


	/**
	 * Takes slash-separated ids: "gem1/gem2" queries both, with details included because of the
	 * true argument.
	 */
	public void _StoreKitRequestProduct(final String productIdentifiers) throws RemoteException, JSONException
	{
		final ArrayList<String> itemList = new ArrayList<String>();
		final String[] item = productIdentifiers.split("/");


		for(int i =0 ; i < item.length; i++)	{
			itemList.add(item[i]);
		}

		final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {



			@Override
			public void onQueryInventoryFinished(IabResult result,
												 Inventory inventory) {
				String buffer = "";

				// Is it a failure?
				if (result.isFailure()) {
					return;
				}

				for(int i =0 ; i < itemList.size(); i++) {


					// Any purchase still owned for a queried id is consumed, which reports it to
					// Unity as BuyFinished.
					Purchase purchase = inventory.getPurchase(item[i]);
					if(purchase != null) {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}


					if(inventory.getSkuDetails(item[i]) != null) {
						SkuDetails product = inventory.getSkuDetails(item[i]);

						if(buffer.length() > 0)
							buffer += "|";

						Log.d("GALA_TAG", "String:" + product.getSku());


						String priceString = product.getPrice();
						// Each product adds "id:title:price:price", with the price written twice,
						// and entries are joined by "|". A failed query returns early and sends
						// nothing.
						buffer += item[i] + ":" + product.getTitle() + ":" + priceString + ":" + priceString;
						Log.d("GALA_TAG", "String:" + buffer);
					}
				}

				UnityPlayer.UnitySendMessage("StoreKit", "RequestProductFinished", buffer);

			}
		};

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.queryInventoryAsync(true, itemList, mQueryFinishedListener);
			}
		});
	}

	/**
	 * Static, so it releases the helper shared by all instances; later calls on any instance then
	 * find mHelper null.
	 */
	public static void Dispose() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	/**
	 * Returns false when no helper exists, which tells the caller the result was not handled here.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(mHelper != null){
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		}
		return false;
	}


	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return payload != null && payload.equals(sCurrPayload);
	}

	private final int MAX_LENGTH = 15;

	/**
	 * Receipts are kept in SharedPreferences named after the package, under "StoreKitReceipts-"
	 * plus the SKU. Each entry is the original JSON, "////////" and the signature.
	 */
	void storeTransaction(Purchase purchase) {
		String transactionReceiptBase64String = purchase.getOriginalJson();
		String signature = purchase.getSignature();
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences preference = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Context.MODE_PRIVATE);
		String key = "StoreKitReceipts-" + purchase.getSku();
		String receipt = preference.getString(key, "");

		// Newer receipts are prepended to those already stored for the SKU
		if (receipt.length() > 0) {
			SharedPreferences.Editor editor = preference.edit();
			// The newest entry goes first: a second purchase of a SKU stores
			// "json2////////sig2||json1////////sig1". commit writes synchronously.
			editor.putString(key, transactionReceiptBase64String + "////////" + signature + "||" + receipt);
			editor.commit();
		} else {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, transactionReceiptBase64String + "////////" + signature);
			editor.commit();
		}

	}

	public String random() {
		SecureRandom generator = new SecureRandom();
		StringBuilder randomStringBuilder = new StringBuilder();
		char tempChar;
		// nextInt(15) gives a length from 0 to 14, and each character is drawn from codes 32 to
		// 127.
		int randomLength = generator.nextInt(MAX_LENGTH);

		for (int i = 0; i< randomLength; i++){
			tempChar = (char) (generator.nextInt(96) + 32);
			randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}
}
