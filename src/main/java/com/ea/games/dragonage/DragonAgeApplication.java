/*
 * Stores the application context in a static field when the application is created, for
 * getPackageContext to return, and passes low-memory callbacks to Unity's _MemoryManager object as
 * DidReceiveMemoryWarning.
 */
package com.ea.games.dragonage;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class DragonAgeApplication extends Application {
    private static Context sPackageContext = null;
    private static final String LOG_TAG = DragonAgeApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        log("onCreate()");
        super.onCreate();
        sPackageContext = getApplicationContext();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        UnityPlayer.UnitySendMessage("_MemoryManager", "DidReceiveMemoryWarning", "");
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getPackageContext() {
        return sPackageContext;
    }

    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
