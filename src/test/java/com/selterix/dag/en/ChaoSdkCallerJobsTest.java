package com.selterix.dag.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import net.syriren.galachaosdk.model.CHAOKeychain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The SDK jobs that Unity reaches through CHAOSDKUnityPlugin, against the backend stand-in. */
public class ChaoSdkCallerJobsTest extends SdkTestBase {

    @Test
    public void initializeWithoutATokenReportsNotLoggedIn() {
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        waitFor("CallbackInitializeSDK", "3");
        waitFor("CallbackUpdateLoginStatus", "1|null");
        assertEquals("NotLoggedIn", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
    }

    @Test
    public void initializeWithATokenGoesOnlineAndWelcomesTheUser() throws Exception {
        JSONObject me = newGuest("Taro");
        initializeAs(me.getString("token"));
        waitFor("CallbackUpdateLoginStatus", "2|" + me.getString("seq_id"));
        for (String request : new String[]{"GET /v1/initialize", "POST /v1/check_device", "GET /v1/profile",
                "GET /v1/friends", "GET /v1/friends/pending", "GET /v1/stream"}) {
            waitForRequest(request);
        }
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Taro Ciao", ((TextView) toast.findViewById(R.id.tv_toast_login1)).getText().toString());
        assertEquals("Online", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
        assertEquals("Login", CHAOSDKUnityPlugin.CHAOSDKCurrentLoginStatus(game));
    }

    @Test
    public void droppedStreamGoesOfflineAndReconnects() throws Exception {
        initializeAs(newGuest("Taro").getString("token"));
        waitForRequest("GET /v1/stream");
        server.dropStreams();
        waitFor("CallbackUpdateNetworkStatus", "2");
        UnityPlayer.sentMessages.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor("CallbackUpdateNetworkStatus", "1");
        assertEquals("Online", CHAOSDKUnityPlugin.CHAOSDKCurrentNetworkStatus(game));
        CHAOSDKUnityPlugin.CHAOSDKInitializeSDK(game);
        waitFor("CallbackInitializeSDK", "1");
    }
}
