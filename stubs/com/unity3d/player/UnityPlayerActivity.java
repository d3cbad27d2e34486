// Stand-in for the Unity engine's player activity: Unity is not rebuilt here. Like the engine's,
// it makes itself the current activity when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Unity's activity, this creates no player view and sets no content view.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
