/*
 * Runs the calls a Unity game makes, in one pass, against the Robolectric-built launcher activity
 * and a local backend started for the run. The plug-ins are exercised one after another: language,
 * web view, SQLite, local notification, image picker, store, then the SDK. Where a plug-in starts
 * another activity, the intent is read back from the game activity's shadow and a result is
 * delivered by hand, as a user would finish that screen. The run ends by printing every message
 * that reached UnitySendMessage, purging the SDK's objects and stopping the backend.
 */
package com.norlelor.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selterix.dag.en.CHAOSDKUnityPlugin;
import com.telvero.plugin.storekit.Storekit;
import com.unity3d.player.UnityPlayer;

import net.syriren.galachaosdk.ChaoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendStandIn;

/**
 * The start: does Unity's part and no more. It starts the SDK's backend stand-in, builds the
 * game's launcher activity under Robolectric and makes the plug-in and SDK calls a game makes,
 * printing what reaches UnitySendMessage.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        BackendStandIn backend = new BackendStandIn();
        // start() returns the port it listens on, and this line prints it.
        System.out.println("Backend stand-in on port " + backend.start());
        // setup() takes the activity through create, start and resume, so the plug-ins below find
        // a running activity to start screens from.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        System.out.println("Language: " + new LanguagePlugin()._CurrentLanguage());

        WebViewPlugin web = new WebViewPlugin();
        web.Init("WebView");
        web.LoadURL("http://pages.test/news.html");
        web.SetVisibility(true);

        SQLitePlugin db = new SQLitePlugin();
        db._SQLitePlugin_Init("SQLite");
        db._SQLitePlugin_OpenDB("save.db");
        db._SQLitePlugin_ExecuteQuery("CREATE TABLE IF NOT EXISTS save (id INTEGER PRIMARY KEY, stage TEXT)");
        db._SQLitePlugin_ExecuteQuery("INSERT INTO save (stage) VALUES ('1-1')");
        // Reads back the row inserted above, so this prints whether the create, insert and row
        // query worked together.
        System.out.println("Saved rows: " + db._SQLitePlugin_ExecuteRowQuery("SELECT * FROM save").getOutRows()[0]);
        db._SQLitePlugin_CloseDB();

        // 3600000 ms is one hour, so the notification is scheduled an hour from now.
        new NotificationServices().ScheduleLocalNotification(
                new LocalNotification(System.currentTimeMillis() + 3600000, "Come back to the dungeon", "Play"));
        System.out.println("Notification scheduled");

        ImagePickerViewPlugin picker = new ImagePickerViewPlugin();
        picker._ImagePickerViewShow("ImagePicker", "OnSelected", "OnCancelled");
        // The picker starts its chooser for a result from the game activity; capturing that intent
        // lets the result below be matched to it.
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        File photo = PluginJobsTest.writeImage(new File(game.getFilesDir(), "photo.png"), 640, 480);
        // Delivering RESULT_OK with a file URI to the captured intent plays the user choosing the
        // 640x480 PNG written just above.
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Storekit store = new Storekit();
        store._StoreKitInstall();
        System.out.println("Store available: " + store._StoreKitIsAvailable());
        store._StoreKitRequestProduct("gem10/gem50");
        store._StoreKitBuy("gem10");
        // Buying starts a purchase screen for a result, and it is answered with RESULT_OK and an
        // empty intent.
        Intent purchaseScreen = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(purchaseScreen, Activity.RESULT_OK, new Intent());
        Storekit.Dispose();

        CHAOSDKUnityPlugin.CHAOSDKSetEnvironment(game, 0);
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits at most 10 s for the initialize callback with 3, which the SDK tests show arriving
        // when no login token is stored. Each pass idles the main looper so callbacks posted there
        // run.
        while (!UnityPlayer.sentMessages.contains("CHAOSDK.CallbackInitializeSDK(3)") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("SDK network status: " + CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));

        System.out.println("Messages that reached the game: " + UnityPlayer.sentMessages);
        // Clears the SDK's objects before the backend stops, so later runs in the same process
        // start from nothing.
        ChaoSDK.purgeAllCHAORelatedObjects(game, true, true);
        backend.stop();
    }
}
