/*
 * Keeps the host activity's lifecycle phase, window focus and the first GLSurfaceView in its
 * content tree in static fields that other plugin code reads. The onActivity* and
 * onWindowFocusChanged methods must be called from the matching activity callbacks for the state
 * to be correct. Create finds the surface view and destroy clears it. Pause and stop report
 * FINISHING instead of PAUSED or STOPPED when the activity is finishing.
 */
package com.ea.nimble.plugin;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class PluginLifecycle
{
    public enum State
    {
        DESTROYED,
        STOPPED,
        PAUSED,
        RUNNING,
        FINISHING
    }
    
    private static GLSurfaceView s_surfaceView = null;

    private static State s_state = State.DESTROYED;

    private static boolean s_focused = false;

    public static GLSurfaceView getSurfaceView()
    {
        return s_surfaceView;
    }

    public static State getState()
    {
        return s_state;
    }

    public static boolean isFocused()
    {
        return s_focused;
    }

    public static void onActivityCreate(Activity activity)
    {
        s_state = State.STOPPED;
        // The search starts at the content frame, so a GLSurfaceView anywhere below it is found.
        // If there is none, the field stays null.
        s_surfaceView = findSurfaceView(activity.findViewById(android.R.id.content));
    }

    public static void onActivityStart(Activity activity)
    {
        s_state = State.PAUSED;
    }

    public static void onActivityResume(Activity activity)
    {
        s_state = State.RUNNING;
    }

    /**
     * Restart leaves the state unchanged; the onActivityStart call that follows it sets PAUSED.
     */
    public static void onActivityRestart(Activity activity)
    {
    }

    public static void onActivityPause(Activity activity)
    {
        s_state = activity.isFinishing() ? State.FINISHING : State.PAUSED;
    }

    public static void onActivityStop(Activity activity)
    {
        s_state = activity.isFinishing() ? State.FINISHING : State.STOPPED;
    }

    public static void onActivityDestroy(Activity activity)
    {
        s_state = State.DESTROYED;
        s_surfaceView = null;
    }

    public static void onWindowFocusChanged(boolean hasFocus)
    {
        s_focused = hasFocus;
    }

    /**
     * Depth-first search that returns the first GLSurfaceView in child order, or null if there is
     * none. A null view fails both instanceof checks and also yields null.
     */
    private static GLSurfaceView findSurfaceView(View content)
    {
        if (content instanceof GLSurfaceView)
        {
            return (GLSurfaceView) content;
        }
        else if (content instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) content;

            int numViews = viewGroup.getChildCount();
            for (int i = 0; i < numViews; ++i)
            {
                GLSurfaceView surfaceView = findSurfaceView(viewGroup.getChildAt(i));
                if (surfaceView != null)
                {
                    return surfaceView;
                }
            }
        }

        return null;
    }
}
