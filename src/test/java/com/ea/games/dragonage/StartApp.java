package com.ea.games.dragonage;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the launcher would: the manifest's launcher activity under its application,
 * through to focus and back to destroy, then prints what the app sent to the engine stand-in and
 * its native plug-in. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        launch().setup().windowFocusChanged(true).pause().stop().destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("UnityPlayer") || item.tag.equals("NimblePlugin")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * The launcher activity of the manifest, built but not yet created.
     */
    static ActivityController<DragonAgeActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<?> activity = Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(activity.asSubclass(DragonAgeActivity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The messages logged under the tag, oldest first.
     */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
