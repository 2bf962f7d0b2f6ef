/*
 * Keeps the Nimble plug-in's lifecycle record in step with the Unity host activity. Each override
 * forwards its event to the static PluginLifecycle method of matching name, passing the activity
 * itself; a focus change passes only the flag. Because every super call comes first, an exception
 * thrown by the base activity stops that event from reaching PluginLifecycle.
 */
package com.ea.nimble.plugin;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Hosts the Unity player and hands each lifecycle event and window focus change to
 * PluginLifecycle after the base activity has handled it.
 */
public class NimbleActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PluginLifecycle.onActivityCreate(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        PluginLifecycle.onActivityStart(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        PluginLifecycle.onActivityRestart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PluginLifecycle.onActivityResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PluginLifecycle.onActivityPause(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        PluginLifecycle.onActivityStop(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PluginLifecycle.onActivityDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        PluginLifecycle.onWindowFocusChanged(hasFocus);
    }
}
