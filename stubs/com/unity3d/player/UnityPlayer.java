// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (no engine runs here): keeps the
// current activity and prints/keeps every message sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** The activity the player runs in; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every message sent to the scripts, as "obj.method(msg)", in order. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Unity passes this to the named GameObject's script method; this stub only records and prints
     * it.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + "(" + msg + ")";
        messages.add(line);
        System.out.println(line);
    }
}
