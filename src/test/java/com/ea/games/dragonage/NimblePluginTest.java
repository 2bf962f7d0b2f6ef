/*
 * Checks how PluginLifecycle tracks the activity and how UnityUtility.sendMessage routes a
 * callback id. Results are read from the log under UnityPlayer for engine messages and under
 * NimblePlugin for native calls. The route depends on lifecycle state, window focus and the
 * calling thread.
 */
package com.ea.games.dragonage;

import static com.ea.games.dragonage.StartApp.launch;
import static com.ea.games.dragonage.StartApp.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ea.nimble.plugin.PluginLifecycle;
import com.ea.nimble.plugin.UnityUtility;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NimblePluginTest {
    @Test
    public void lifecycleFinishesThenIsDestroyed() {
        ActivityController<DragonAgeActivity> controller = launch().setup().pause();
        assertEquals(PluginLifecycle.State.PAUSED, PluginLifecycle.getState());
        controller.resume().get().finish();
        controller.pause();
        // Once finish() has been called, the next pause gives FINISHING instead of PAUSED; stop
        // keeps that state until destroy.
        assertEquals(PluginLifecycle.State.FINISHING, PluginLifecycle.getState());
        controller.stop();
        assertEquals(PluginLifecycle.State.FINISHING, PluginLifecycle.getState());
        controller.destroy();
        assertEquals(PluginLifecycle.State.DESTROYED, PluginLifecycle.getState());
        assertNull(PluginLifecycle.getSurfaceView());
    }

    @Test
    public void focusedAndRunningOrOffTheMainThreadGoesThroughUnitySendMessage() throws InterruptedException {
        ActivityController<DragonAgeActivity> controller = launch().setup().windowFocusChanged(true);
        UnityUtility.sendMessage(42, false);
        // The boolean picks the message: false sends the callback and true disposes of it.
        UnityUtility.sendMessage(43, true);
        controller.pause();
        // Off the main thread, even a paused activity goes through the engine; join makes sure the
        // message is logged before the assertions run.
        Thread worker = new Thread(() -> UnityUtility.sendMessage(44, false));
        worker.start();
        worker.join();
        assertEquals(Arrays.asList("NimbleCallbackHelper.SendCallback(42)", "NimbleCallbackHelper.DisposeCallback(43)",
                "NimbleCallbackHelper.SendCallback(44)"), logged("UnityPlayer"));
        assertEquals(Collections.emptyList(), logged("NimblePlugin"));
    }

    @Test
    public void pausedOnTheMainThreadRunsTheCallbackNatively() {
        launch().setup().pause();
        // When paused on the main thread, the id and flag go to the native side instead of the
        // engine.
        UnityUtility.sendMessage(42, true);
        assertEquals(Collections.singletonList("sendMessageDirectly(42, true)"), logged("NimblePlugin"));
    }

    @Test
    public void runningWithoutFocusDropsTheCallback() {
        launch().setup().windowFocusChanged(false);
        UnityUtility.sendMessage(42, false);
        UnityUtility.sendMessage(43, true);
        // Without focus a send is dropped and logged as dropped, while a dispose leaves no
        // NimblePlugin entry. The tag Plugin gets two lines for the two calls.
        assertEquals(Collections.singletonList("dropCallback(42)"), logged("NimblePlugin"));
        assertEquals(2, logged("Plugin").size());
        assertEquals(Collections.emptyList(), logged("UnityPlayer"));
    }
}
