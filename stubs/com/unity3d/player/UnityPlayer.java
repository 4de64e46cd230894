// Stand-in for Unity's player, which hosts this plug-in and is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // This stub only prints the call, unlike Unity, which delivers the message to the named
        // method on the named GameObject.
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
