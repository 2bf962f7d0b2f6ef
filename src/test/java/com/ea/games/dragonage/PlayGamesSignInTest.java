/*
 * Checks that the activity signs in to Play games through GooglePlayGameServicesManager. There is
 * no manager without Play services, start connects and stop disconnects, and a sign-in round trip
 * runs when the device has no Google account. The device is prepared through Robolectric's package
 * and account manager shadows, and outcomes are read from the GoogleApiClient log.
 */
package com.ea.games.dragonage;

import static com.ea.games.dragonage.StartApp.launch;
import static com.ea.games.dragonage.StartApp.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.ea.games.dragonage.gpgs.GooglePlayGameServicesManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesSignInTest {
    /**
     * The availability check looks only for this package name, so installing an empty PackageInfo
     * under it is enough.
     */
    private static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /**
     * Connecting succeeds once any account of type com.google exists.
     */
    private static void addGoogleAccount() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
    }

    @Test
    public void withoutPlayServicesTheActivityRunsWithoutAManager() {
        ActivityController<DragonAgeActivity> controller = launch().setup();
        assertFalse(controller.get().isGpgsManagerAvailable());
        // With no manager, a sign-in result has to be ignored without error, and the lifecycle
        // still has to run through to destroy.
        controller.get().onActivityResult(GooglePlayGameServicesManager.RC_SIGN_IN, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
    }

    @Test
    public void startConnectsAndStopDisconnects() {
        installPlayServices();
        addGoogleAccount();
        launch().setup().pause().stop();
        assertEquals(Arrays.asList("connected [Games.API] as player@example.com", "disconnected"),
                logged("GoogleApiClient"));
    }

    @Test
    public void withoutAnAccountStartAsksForOneThenConnects() {
        installPlayServices();
        ShadowActivity activity = shadowOf(launch().setup().get());
        // With no account, the first connect fails and starts the account chooser for result under
        // RC_SIGN_IN.
        ShadowActivity.IntentForResult signIn = activity.getNextStartedActivityForResult();
        assertEquals(GooglePlayGameServicesManager.RC_SIGN_IN, signIn.requestCode);
        addGoogleAccount();
        // RESULT_OK under that code makes the manager connect again, and this time it finds the
        // account.
        activity.receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("connect failed: sign-in required", "connected [Games.API] as player@example.com"),
                logged("GoogleApiClient"));
    }
}
