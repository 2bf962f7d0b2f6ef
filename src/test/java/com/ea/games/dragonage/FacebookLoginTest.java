/*
 * Checks the Facebook entry points on DragonAgeActivity. Each takes a JSON string and answers by
 * sending a UnityFacebookSDKPlugin message to the engine, read back from the UnityPlayer log.
 * Login starts an activity for result, and the test feeds that result back by hand.
 */
package com.ea.games.dragonage;

import static com.ea.games.dragonage.StartApp.launch;
import static com.ea.games.dragonage.StartApp.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * Throws IndexOutOfBoundsException if nothing has been sent yet in the test.
     */
    private static String lastSent() {
        List<String> sent = logged("UnityPlayer");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void initCompletesOnlyWithAnAppId() {
        launch().setup();
        DragonAgeActivity.DoFacebookInit("{\"appId\":\"123\"}");
        // Without an appId nothing is sent, so the two calls log exactly one OnInitComplete.
        DragonAgeActivity.DoFacebookInit("{}");
        assertEquals(Collections.singletonList("UnityFacebookSDKPlugin.OnInitComplete()"), logged("UnityPlayer"));
    }

    @Test
    public void loginAsksForTheScopeAndReportsTheAnswer() throws Exception {
        // The current token is static, so it is cleared first to make sure the first login starts
        // the login activity.
        AccessToken.setCurrentAccessToken(null);
        ShadowActivity activity = shadowOf(launch().setup().get());
        // The scope is split on commas and trimmed, giving the two names in order; a cancel then
        // sends OnLoginComplete with no argument.
        DragonAgeActivity.DoFacebookLogin("{\"scope\":\"email , public_profile\"}");
        ShadowActivity.IntentForResult login = activity.getNextStartedActivityForResult();
        assertEquals(Arrays.asList("email", "public_profile"), login.intent.getStringArrayListExtra("permissions"));
        activity.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("UnityFacebookSDKPlugin.OnLoginComplete()", lastSent());

        DragonAgeActivity.DoFacebookLogin("{}");
        long expires = System.currentTimeMillis() + 3_600_000;
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "u1").putExtra("access_token", "t1").putExtra("expires", expires));
        // expiration_timestamp is the expiry in epoch milliseconds, as a string, one hour ahead
        // here.
        String expected = "UnityFacebookSDKPlugin.OnLoginComplete("
                + new JSONObject().put("user_id", "u1").put("access_token", "t1")
                        .put("expiration_timestamp", Long.toString(expires)) + ")";
        assertEquals(expected, lastSent());

        DragonAgeActivity.DoFacebookLogin("{}");
        // The token from the previous login is current and not expired, so no activity starts and
        // the same JSON is sent again.
        assertNull(activity.getNextStartedActivityForResult());
        assertEquals(expected, lastSent());
    }

    @Test
    public void logoutForgetsTheToken() {
        launch().setup();
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "u1", new Date(Long.MAX_VALUE)));
        DragonAgeActivity.DoFacebookLogout("{}");
        assertEquals("UnityFacebookSDKPlugin.OnLogoutComplete()", lastSent());
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
