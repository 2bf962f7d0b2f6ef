/*
 * Stand-in for the Unity engine's player view; the engine itself is not rebuilt. It loads the
 * native plug-in stand-in as the engine loads its plug-ins, and writes each message sent to the
 * engine to android.util.Log under the tag "UnityPlayer" as gameObject.method(arg).
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    static {
        System.loadLibrary("nimbleplugin");
    }

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + arg + ")");
    }
}
