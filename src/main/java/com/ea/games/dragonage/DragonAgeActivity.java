/*
 * Hosts the Unity player inside a NimbleActivity and is the Java side that Unity calls into and
 * that sends results back through UnitySendMessage. Static Facebook methods take JSON argument
 * strings and reply to the UnityFacebookSDKPlugin object; they reach the activity through the
 * static self set in onCreate. Activity results and start/stop events are forwarded to the Google
 * Play Game Services manager and the Facebook callback manager. Full-screen system UI flags are
 * reapplied on focus gain and on visibility changes. An overlay image is shown between onRestart
 * and onResume. Pause and restart timestamps decide whether outside music was playing at start.
 */
package com.ea.games.dragonage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ea.games.dragonage.gpgs.GooglePlayGameServicesManager;
import com.ea.nimble.plugin.NimbleActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DragonAgeActivity extends NimbleActivity {
    /**
     * Set in onCreate and used by DoFacebookLogin as the activity that starts the login; it is
     * null until the first onCreate.
     */
    public static DragonAgeActivity self;
    private View mContentView;
    /**
     * A full-size ImageView placed on top of the Unity player; setOverlay supplies its image and
     * toggleOverlay shows or hides it.
     */
    private ImageView mOverlay;
    /**
     * Wall-clock milliseconds recorded in onPause; 0 means none recorded since the last onStart.
     */
    private long mPauseTimeStamp;
    /**
     * Wall-clock milliseconds recorded in onRestart; it is compared with mPauseTimeStamp in
     * onStart and then cleared.
     */
    private long mRestartTimeStamp;
    private static final String LOG_TAG = DragonAgeActivity.class.getSimpleName();
    private static final boolean UI_VISIBILITY_DEBUG_ENABLED = false;
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, String> VISIBILITY_FLAGS = new HashMap<>();
    private GooglePlayGameServicesManager mGPGSManager = null;
    private AudioManager mAudioManager = null;
    private boolean mIsMusicActiveAtStart = false;
    private boolean mImmersiveModeEnabled = false;
    /**
     * Computed once in onCreate by getImmersiveUiVisibilityFlags, and 0 below API 19;
     * setUiVisibilityFlags ORs it in each time it runs.
     */
    private int mImmersiveVisibilityFlagsDef = 0;
    private CallbackManager callbackManager = null;
    /**
     * Unity object and method names: onStop reports lifecycle events to the game service object,
     * and the Facebook calls reply to the Facebook SDK plugin object.
     */
    private static final String FBGS_UNITY_GO_NAME = "_IFacebookGameService";
    private static final String FB_UNITY_GO_NAME = "UnityFacebookSDKPlugin";
    private static final String FBGS_LIFECYCLE_UNITY_METHOD_NAME = "OnLifecycleEvent";

    static {
        VISIBILITY_FLAGS.put(View.SYSTEM_UI_FLAG_LOW_PROFILE, "SYSTEM_UI_FLAG_LOW_PROFILE");
        VISIBILITY_FLAGS.put(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
        VISIBILITY_FLAGS.put(View.SYSTEM_UI_FLAG_FULLSCREEN, "SYSTEM_UI_FLAG_FULLSCREEN");
        VISIBILITY_FLAGS.put(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
        VISIBILITY_FLAGS.put(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
        VISIBILITY_FLAGS.put(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
        VISIBILITY_FLAGS.put(View.SYSTEM_UI_FLAG_IMMERSIVE, "SYSTEM_UI_FLAG_IMMERSIVE");
        VISIBILITY_FLAGS.put(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        if (this.mGPGSManager != null) {
            this.mGPGSManager.onActivityResult(requestCode, resultCode, data);
        }
        if (this.callbackManager != null) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so that static calls from Unity can reach this instance.
        self = this;
        log("onCreate()");
        super.onCreate(savedInstanceState);
        this.mOverlay = new ImageView(this);
        this.mOverlay.setVisibility(View.INVISIBLE);
        this.mOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first child of the content view is cast to UnityPlayer; a different layout would
        // throw a ClassCastException here.
        ViewGroup unityLayout = findViewById(android.R.id.content);
        UnityPlayer player = (UnityPlayer) unityLayout.getChildAt(0);
        player.addView(this.mOverlay);
        // May be null; every later use checks for that.
        this.mGPGSManager = GooglePlayGameServicesManager.createManager(this);
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.mContentView = getWindow().getDecorView();
        // Must run before setUiVisibilityFlags, which ORs these flags into the window's
        // visibility.
        this.mImmersiveVisibilityFlagsDef = getImmersiveUiVisibilityFlags();
        // Must be set before the next call, because setUiVisibilityFlags does nothing while it is
        // false, so below API 19 the flags are never changed.
        this.mImmersiveModeEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        setUiVisibilityFlags();
        setUiVisibilityChangeListener();
        this.callbackManager = CallbackManager.Factory.create();
        // Success sends the token JSON through OnFacebookLogin; cancel and error both send an
        // empty string to OnLoginComplete, so Unity always gets the same message name and tells
        // failure apart by the missing data.
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                DragonAgeActivity.OnFacebookLogin();
            }

            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage(FB_UNITY_GO_NAME, "OnLoginComplete", "");
            }

            @Override
            public void onError(FacebookException exception) {
                UnityPlayer.UnitySendMessage(FB_UNITY_GO_NAME, "OnLoginComplete", "");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up/down keys are not passed on to the base activity
        switch (keyCode) {
            // Returning false marks the event as unhandled, so the system can still act on the
            // volume keys.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The camera key opens an image-capture activity and consumes the event; startActivity is
        // used, so no result comes back through onActivityResult.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            log("onKeyUp() KEYCODE_CAMERA");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivity(intent);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        log("onStart()");
        super.onStart();
        if (this.mGPGSManager != null) {
            this.mGPGSManager.onStart();
        }
        // Example: a pause at 10,000 ms and a restart at 10,600 ms differ by 600 ms, which is
        // under 1000, so the flag is forced to false. On a fresh launch both timestamps are 0, and
        // the value from isMusicActive is kept.
        this.mIsMusicActiveAtStart = this.mAudioManager.isMusicActive();
        // A quick pause/restart cycle does not count as external music playing
        if (this.mRestartTimeStamp != 0 && this.mPauseTimeStamp != 0 && this.mRestartTimeStamp - this.mPauseTimeStamp < 1000) {
            this.mIsMusicActiveAtStart = false;
        }
        // Clearing both means the next start needs a new pause and restart pair before the
        // short-gap rule can apply.
        this.mPauseTimeStamp = 0L;
        this.mRestartTimeStamp = 0L;
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed()");
        super.onBackPressed();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        log("onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        log("onResume()");
        super.onResume();
        // Hides the overlay and releases its bitmap once the activity is back in front.
        toggleOverlay(false);
    }

    @Override
    protected void onRestart() {
        log("onRestart()");
        super.onRestart();
        // Shows whatever image was last given to setOverlay while the activity restarts; onResume
        // hides it again.
        toggleOverlay(true);
        this.mRestartTimeStamp = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        log("onPause()");
        super.onPause();
        this.mPauseTimeStamp = System.currentTimeMillis();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the full-screen flags every time the window regains focus.
        if (hasFocus) {
            setUiVisibilityFlags();
        }
    }

    @Override
    protected void onDestroy() {
        log("onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        log("onStop()");
        super.onStop();
        if (this.mGPGSManager != null) {
            this.mGPGSManager.onStop();
        }
        // Tells Unity's game service object that the activity stopped, passing "onStop" as the
        // argument.
        UnityPlayer.UnitySendMessage(FBGS_UNITY_GO_NAME, FBGS_LIFECYCLE_UNITY_METHOD_NAME, "onStop");
    }

    /**
     * A null array, or bytes that BitmapFactory cannot decode, leave the view with no image. The
     * old bitmap is recycled only after the view has been given the new one, so the view never
     * draws a recycled bitmap.
     */
    public void setOverlay(byte[] bytes) {
        Bitmap image = null;
        Drawable oldImage = this.mOverlay.getDrawable();
        if (bytes != null) {
            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        this.mOverlay.setImageBitmap(image);
        if (oldImage instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) oldImage).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Expects JSON with an "appId" string. Any exception, such as bad JSON or a missing key, is
     * printed, and OnInitComplete is then not sent.
     */
    public static void DoFacebookInit(String args) {
        try {
            log("**** DoFacebookInit: " + args);
            JSONObject json = new JSONObject(args);
            String appId = json.getString("appId");
            FacebookSdk.setApplicationId(appId);
            UnityPlayer.UnitySendMessage(FB_UNITY_GO_NAME, "OnInitComplete", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unexpired current token is reported at once without showing a login. Otherwise a
     * comma-separated "scope" is split with the spaces around commas trimmed, so "email ,
     * public_profile" becomes ["email", "public_profile"]. Without "scope", null permissions are
     * passed. Bad JSON is printed and nothing is sent to Unity.
     */
    public static void DoFacebookLogin(String args) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            OnFacebookLogin();
            return;
        }
        try {
            JSONObject data = new JSONObject(args);
            Collection<String> permission = null;
            if (data.has("scope")) {
                String scope = data.getString("scope");
                permission = Arrays.asList(scope.split("\\s*,\\s*"));
            }
            LoginManager.getInstance().logInWithReadPermissions(self, permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends OnLogoutComplete after logging out.
     */
    public static void DoFacebookLogout(String args) {
        LoginManager.getInstance().logOut();
        UnityPlayer.UnitySendMessage(FB_UNITY_GO_NAME, "OnLogoutComplete", "");
    }

    /**
     * Sends user_id, access_token and expiration_timestamp, the last as a string of epoch
     * milliseconds from Date.getTime. A JSONException is swallowed, so Unity receives whatever
     * fields were added before it.
     */
    private static void OnFacebookLogin() {
        JSONObject result = new JSONObject();
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            result.put("user_id", accessToken.getUserId());
            result.put("access_token", accessToken.getToken());
            result.put("expiration_timestamp", Long.toString(accessToken.getExpires().getTime()));
        } catch (JSONException e) {
        }
        UnityPlayer.UnitySendMessage(FB_UNITY_GO_NAME, "OnLoginComplete", result.toString());
    }

    /**
     * true makes the overlay visible; false hides it, as in onCreate, and frees its bitmap through
     * setOverlay(null).
     */
    private void toggleOverlay(boolean value) {
        this.mOverlay.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        if (!value) {
            setOverlay(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUiVisibilityChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.mContentView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        return;
                    }
                    DragonAgeActivity.this.setUiVisibilityFlags();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUiVisibilityFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && this.mImmersiveModeEnabled) {
            int oldVisibility = this.mContentView.getSystemUiVisibility();
            int newVisibility = oldVisibility;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            newVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            newVisibility |= this.mImmersiveVisibilityFlagsDef;
            if (newVisibility != oldVisibility) {
                this.mContentView.setSystemUiVisibility(newVisibility);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int getImmersiveUiVisibilityFlags() {
        int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        return visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Each map entry whose bits are all set adds its name followed by ", ". For example, 6 gives
     * the HIDE_NAVIGATION and FULLSCREEN names, and 0 gives an empty string. The order follows
     * HashMap iteration and is not fixed.
     */
    private String getActiveVisibilityFlags(int visibility) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<Integer, String>> iterator = VISIBILITY_FLAGS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> flagEntry = iterator.next();
            if (visibilityFlagsSet(visibility, flagEntry.getKey())) {
                sb.append(flagEntry.getValue() + ", ");
            }
        }
        return sb.toString();
    }

    private boolean visibilityFlagsSet(int visibility, int flags) {
        // True only when every bit of flags is set in visibility; a flags value of 0 is always
        // true.
        return (visibility & flags) == flags;
    }

    public boolean isGpgsManagerAvailable() {
        return this.mGPGSManager != null;
    }

    public GooglePlayGameServicesManager getGooglePlayGameServicesManager() {
        return this.mGPGSManager;
    }

    public String getAvailableFreeSpaceString() {
        return Formatter.formatFileSize(this, getAvailableFreeSpaceBytes());
    }

    /**
     * Uses the app's external files directory when the storage state is "mounted". If that
     * directory is missing, it falls back to the internal files directory, and it returns 0 if
     * that is null too.
     */
    public long getAvailableFreeSpaceBytes() {
        File directory = null;
        boolean isSdAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSdAvailable) {
            directory = getApplicationContext().getExternalFilesDir(null);
        }
        if (directory == null) {
            log("External storage is not available; using internal storage.");
            directory = getApplicationContext().getFilesDir();
        }
        long availableFreeSpaceBytes = 0;
        if (directory != null) {
            availableFreeSpaceBytes = getAvailableStorageForPath(directory.getPath());
        }
        return availableFreeSpaceBytes;
    }

    public long getAvailableInternalStorageBytes() {
        long availableFreeSpaceBytes = 0;
        File directory = getApplicationContext().getFilesDir();
        if (directory != null) {
            availableFreeSpaceBytes = getAvailableStorageForPath(directory.getPath());
        }
        return availableFreeSpaceBytes;
    }

    @SuppressLint("NewApi")
    private long getAvailableStorageForPath(String path) {
        StatFs stat = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public boolean isMusicActiveAtStart() {
        return this.mIsMusicActiveAtStart;
    }

    public static String getCountryCode() {
        // The default locale's country code, which may be an empty string.
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    @SuppressLint("NewApi")
    public int queryNotchOffset() {
        int notchOffset = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View rootView = getWindow().getDecorView();
            DisplayCutout cutout = rootView.getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                notchOffset = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
            }
        }
        return notchOffset;
    }

    /**
     * All logging helpers tag their messages with the class's simple name.
     */
    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    private static void warn(String msg) {
        Log.w(LOG_TAG, msg);
    }

    private static void error(String msg) {
        Log.e(LOG_TAG, msg);
    }

    private static void error(String msg, Throwable tr) {
        Log.e(LOG_TAG, msg, tr);
    }
}
