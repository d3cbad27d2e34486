// Stand-in for the Unity engine's player class: Unity is not rebuilt here. It holds the game's
// activity and, in place of the engine's message bus, prints each message sent to a game object
// and keeps it so that a run can read what reached the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent so far, as "gameObject.method(message)". */
    public static final List<String> sentMessages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
