/*
 * Stand-in for the Nimble SDK's logger, which can't be had here: LOGWS writes a warning through
 * android.util.Log.
 */
package com.ea.nimble;

public class Log
{
    public static class Helper
    {
        public static void LOGWS(String tag, String message)
        {
            android.util.Log.w(tag, message);
        }
    }
}
