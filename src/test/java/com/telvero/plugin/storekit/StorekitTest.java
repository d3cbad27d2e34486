/*
 * Tests the store plug-in against IabHelper's test hooks, which set the products and decide
 * whether purchases go through. Each test resets IabHelper, builds GameActivity, clears the Unity
 * messages and installs a new Storekit; afterwards it disposes the store and resets the helper
 * again. A buy starts a purchase screen for a result, which finishPurchaseScreen() ends with
 * RESULT_OK. The outcome is read from the messages sent to Unity and from the receipts stored in
 * shared preferences.
 */
package com.telvero.plugin.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norlelor.plugin.GameActivity;
import com.telvero.dandglow.util.IabHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The store plug-in as the game calls it, with the launcher activity handing on the purchase screen's result. */
@RunWith(RobolectricTestRunner.class)
public class StorekitTest {
    private GameActivity activity;
    private Storekit store;

    @Before
    public void install() {
        // Reset before the activity is built, so that products or the purchase switch left by
        // another test cannot take effect.
        IabHelper.resetForTest();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        store = new Storekit();
        store._StoreKitInstall();
    }

    @After
    public void dispose() {
        Storekit.Dispose();
        IabHelper.resetForTest();
    }

    private void finishPurchaseScreen() {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IabHelper.ACTION_PURCHASE, screen.getAction());
        // Delivers RESULT_OK with an empty data intent to the activity that started the screen.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent());
    }

    private String receipts(String sku) {
        // Receipts are kept under "StoreKitReceipts-" plus the SKU in preferences named after the
        // package; "" means none.
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("StoreKitReceipts-" + sku, "");
    }

    @Test
    public void installedStoreIsAvailableUntilDisposed() {
        assertTrue(store._StoreKitIsAvailable());
        store._StoreKitBuy("gem10");
        Storekit.Dispose();
        // After Dispose the pending buy's result with RC_REQUEST is no longer handled.
        assertFalse(Storekit.handleActivityResult(Storekit.RC_REQUEST, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void productRequestListsWhatTheStoreHolds() throws Exception {
        store._StoreKitRequestProduct("gem10/gem50");
        // With no products registered, the reply holds nothing between the parentheses.
        assertEquals("StoreKit.RequestProductFinished()", UnityPlayer.sentMessages.get(0));

        IabHelper.addProductForTest("gem10", "10 gems", "$0.99");
        IabHelper.addProductForTest("gem50", "50 gems", "$3.99");
        store._StoreKitRequestProduct("gem10/gem50");
        // Each product is given as SKU, title and the price twice, separated by colons; products
        // are joined by "|" in the order they were asked for.
        assertEquals("StoreKit.RequestProductFinished(gem10:10 gems:$0.99:$0.99|gem50:50 gems:$3.99:$3.99)",
                UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void unpaidPurchaseFails() {
        store._StoreKitBuy("gem10");
        finishPurchaseScreen();
        // Without letPurchasesThroughForTest(true) the purchase fails and leaves no receipt.
        assertEquals("StoreKit.BuyFailed(gem10)", UnityPlayer.sentMessages.get(0));
        assertEquals("", receipts("gem10"));
    }

    @Test
    public void paidPurchaseIsConsumedAndItsReceiptsStored() {
        IabHelper.letPurchasesThroughForTest(true);
        store._StoreKitBuy("gem10");
        // Processing stays true from the buy until its result arrives.
        assertTrue(store._StoreKitIsProcessing());
        finishPurchaseScreen();
        assertFalse(store._StoreKitIsProcessing());
        assertEquals("StoreKit.BuyFinished(gem10)", UnityPlayer.sentMessages.get(0));
        String first = receipts("gem10");
        assertTrue(first.contains("////////"));

        store._StoreKitBuy("gem10");
        finishPurchaseScreen();
        // A new receipt is put in front of the earlier ones with "||" between them, so the first
        // receipt stays at the end.
        assertTrue(receipts("gem10").endsWith("||" + first));
    }

    @Test
    public void purchaseWithAnotherPayloadIsNotFinishedUntilTheNextProductRequestConsumesIt() throws Exception {
        IabHelper.letPurchasesThroughForTest(true);
        store._StoreKitBuy("gem50");
        Field payload = Storekit.class.getDeclaredField("sCurrPayload");
        payload.setAccessible(true);
        payload.set(store, "another buy's payload");
        finishPurchaseScreen();
        // A payload mismatch sends neither BuyFinished nor BuyFailed.
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        store._StoreKitRequestProduct("gem50");
        // The pending purchase is reported ahead of the product list.
        assertEquals("StoreKit.BuyFinished(gem50)", UnityPlayer.sentMessages.get(0));
        assertEquals("StoreKit.RequestProductFinished()", UnityPlayer.sentMessages.get(1));
    }
}
