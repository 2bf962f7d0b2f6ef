/*
 * Delivers a native callback, identified by an integer id, either as a Unity message or through
 * the native sendMessageDirectly. The route depends on the calling thread and on PluginLifecycle's
 * state and focus. The dispose flag chooses between disposing the callback and invoking it, and
 * that choice is kept on every route.
 */
package com.ea.nimble.plugin;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.ea.nimble.Log;
import com.unity3d.player.UnityPlayer;

public class UnityUtility
{
    private static native void sendMessageDirectly(int callbackID, boolean dispose);

    private static native void dropCallback(int callbackID);

    public static void sendMessage(final int callbackID, final boolean dispose)
    {
        final PluginLifecycle.State state = PluginLifecycle.getState();
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();

        // On the main thread while not focused and running (and not finishing), the callback
        // is either dropped or routed through the GL thread; otherwise UnitySendMessage is used.
        if (mainThread
                && (PluginLifecycle.isFocused() == false || state != PluginLifecycle.State.RUNNING)
                && (state != PluginLifecycle.State.FINISHING))
        {
            // Example: on the main thread in state RUNNING without focus, the callback is dropped.
            // Only a non-dispose request tells native code via dropCallback.
            if (PluginLifecycle.isFocused() == false && state == PluginLifecycle.State.RUNNING)
            {
                Log.Helper.LOGWS("Plugin", "Warning: Dropping callback " + callbackID + " since it is unsafe to call in state RUNNING while the window is not focused.");
                if (!dispose)
                {
                    dropCallback(callbackID);
                }
            }
            else
            {
                // Reached on the main thread in state DESTROYED, STOPPED or PAUSED.
                sendMessageUsingSurfaceView(callbackID, dispose);
            }
        }
        else
        {
            // Used off the main thread, when the state is FINISHING, or when the activity is
            // running and focused.
            sendMessageUsingUnitySendMessage(callbackID, dispose);
        }
    }

    private static void sendMessageUsingUnitySendMessage(final int callbackID, final boolean dispose)
    {
        if (dispose)
        {
            // The callback id travels as its decimal string.
            UnityPlayer.UnitySendMessage("NimbleCallbackHelper", "DisposeCallback", String.valueOf(callbackID));
        }
        else
        {
            UnityPlayer.UnitySendMessage("NimbleCallbackHelper", "SendCallback", String.valueOf(callbackID));
        }
    }

    private static void sendMessageUsingSurfaceView(final int callbackID, final boolean dispose)
    {
        GLSurfaceView surfaceView = PluginLifecycle.getSurfaceView();

        if (surfaceView == null)
        {
            Log.Helper.LOGWS("Plugin", "Warning: Can't find GLSurfaceView. Running callback in non-Unity thread");
            // The surface view is null when none was found or after destroy, so the call runs on
            // the current thread.
            sendMessageDirectly(callbackID, dispose);
        }
        else
        {
            // queueEvent runs the Runnable later on the view's GL rendering thread.
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    sendMessageDirectly(callbackID, dispose);
                }
            });
        }
    }
}
