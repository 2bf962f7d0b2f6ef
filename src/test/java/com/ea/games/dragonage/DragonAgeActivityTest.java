/*
 * Launches the app's activity with Robolectric and checks what it does on the host side:
 * full-screen flags, the restart overlay, key handling, music detection, storage and locale
 * queries, and messages to the engine. Engine messages are read back from the log under the tag
 * UnityPlayer. Assertions on their order, or on the first entry, therefore depend on nothing else
 * logging under that tag during the test.
 */
package com.ea.games.dragonage;

import static com.ea.games.dragonage.StartApp.launch;
import static com.ea.games.dragonage.StartApp.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ea.nimble.plugin.PluginLifecycle;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DragonAgeActivityTest {
    /**
     * The OR of six distinct bits, 5894 in total; the assertions compare the decor view's whole
     * visibility value to it, so one extra or missing bit fails them.
     */
    private static final int IMMERSIVE_FLAGS = 2 | 4 | 256 | 512 | 1024 | 4096;

    /**
     * Assumes that the content view holds the UnityPlayer first and that the player holds the
     * overlay ImageView first; any other nesting breaks the casts instead of failing an assertion.
     */
    private static ImageView overlay(DragonAgeActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ImageView) ((UnityPlayer) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void startHostsThePlayerFullScreen() {
        DragonAgeActivity activity = launch().setup().windowFocusChanged(true).get();
        assertSame(RuntimeEnvironment.getApplication(), DragonAgeApplication.getPackageContext());
        assertEquals(View.INVISIBLE, overlay(activity).getVisibility());
        assertEquals(IMMERSIVE_FLAGS, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(PluginLifecycle.State.RUNNING, PluginLifecycle.getState());
        assertTrue(PluginLifecycle.isFocused());
    }

    @Test
    public void lowMemoryWarnsTheEngine() {
        RuntimeEnvironment.getApplication().onLowMemory();
        // No activity is launched here: the warning comes from the application's own onLowMemory,
        // and get(0) needs it to be the first engine message of the test.
        assertEquals("_MemoryManager.DidReceiveMemoryWarning()", logged("UnityPlayer").get(0));
    }

    @Test
    public void volumeKeysAreLeftUnhandledAndCameraKeyCaptures() {
        DragonAgeActivity activity = launch().setup().get();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // False leaves the volume keys to the system; true means the camera key-up was consumed
        // after the activity started an image-capture intent.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)));
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void overlayShowsOnRestartAndIsFreedOnResume() {
        ActivityController<DragonAgeActivity> controller = launch().setup();
        DragonAgeActivity activity = controller.get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        activity.setOverlay(png.toByteArray());
        // An overlay set while the activity is resumed shows only after this restart, and the
        // following resume hides it and recycles its bitmap.
        controller.pause().stop().restart();
        ImageView overlay = overlay(activity);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Bitmap shown = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertFalse(shown.isRecycled());
        controller.resume();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertTrue(shown.isRecycled());
        // Three bytes do not decode as an image, so the drawable is left with a null bitmap
        // instead of the call throwing.
        activity.setOverlay(new byte[] {1, 2, 3});
        assertNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());
    }

    @Test
    public void musicAtStartIgnoresAQuickPauseAndRestart() {
        ActivityController<DragonAgeActivity> controller = launch().create();
        // Music is marked active between create and start, so start records true.
        shadowOf((AudioManager) controller.get().getSystemService("audio")).setIsMusicActive(true);
        controller.start();
        assertTrue(controller.get().isMusicActiveAtStart());
        controller.resume().pause().stop().restart();
        // The shadow still reports music as active, yet the flag reads false after this pause,
        // stop and restart cycle.
        assertFalse(controller.get().isMusicActiveAtStart());
    }

    @Test
    public void fullScreenFlagsComeBackOnFocusAndVisibilityChange() {
        DragonAgeActivity activity = launch().setup().get();
        View decor = activity.getWindow().getDecorView();
        // The decor view is cleared to 0 before each trigger, so each trigger has to set the full
        // value again on its own.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE_FLAGS, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        assertEquals(IMMERSIVE_FLAGS, decor.getSystemUiVisibility());
    }

    @Test
    public void stopTellsTheGameService() {
        launch().setup().pause().stop();
        assertTrue(logged("UnityPlayer").contains("_IFacebookGameService.OnLifecycleEvent(onStop)"));
    }

    @Test
    public void storageLocaleAndNotchAnswerFromTheHost() {
        DragonAgeActivity activity = launch().setup().get();
        // The arguments are block count, free blocks and available blocks; with 4096-byte blocks,
        // available space is available blocks times 4096.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 20, 10);
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 100, 50, 30);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage is used first: 30 × 4096 = 122,880 bytes. Once it is removed,
        // the internal 10 × 4096 = 40,960 bytes are used instead.
        assertEquals(30L * 4096, activity.getAvailableFreeSpaceBytes());
        assertEquals(Formatter.formatFileSize(activity, 30L * 4096), activity.getAvailableFreeSpaceString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(10L * 4096, activity.getAvailableFreeSpaceBytes());
        assertEquals(10L * 4096, activity.getAvailableInternalStorageBytes());
        ShadowStatFs.registerStats(activity.getFilesDir(), 2_000_000, 1_000_000, 1_000_000);
        int sdk = Build.VERSION.SDK_INT;
        // Level 17 comes before StatFs's long getters, which were added in API 18. Here 1,000,000
        // × 4096 = 4,096,000,000, which exceeds the int maximum of 2,147,483,647, so the expected
        // value holds only if the product does not overflow an int.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            assertEquals(1_000_000L * 4096, activity.getAvailableInternalStorageBytes());
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests running at
            // level 17.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Both codes come from the default locale: Canada French gives CA and fr.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("CA", DragonAgeActivity.getCountryCode());
        assertEquals("fr", DragonAgeActivity.getLanguageCode());
        assertEquals(0, activity.queryNotchOffset());
    }
}
