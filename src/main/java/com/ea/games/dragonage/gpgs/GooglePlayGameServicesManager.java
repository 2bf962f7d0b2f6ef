/*
 * Signs the player in to Google Play games: connects a Games API client while the activity is
 * started and disconnects it when stopped. A failed connection that has a resolution (the player
 * is not signed in) starts that resolution, and its RESULT_OK connects again.
 */
package com.ea.games.dragonage.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GooglePlayGameServicesManager implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code of the sign-in resolution; results for other codes are left alone.
     */
    public static final int RC_SIGN_IN = 9001;
    private static final String LOG_TAG = GooglePlayGameServicesManager.class.getSimpleName();
    private final Activity mActivity;
    private final GoogleApiClient mApiClient;

    private GooglePlayGameServicesManager(Activity activity) {
        this.mActivity = activity;
        this.mApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Games.API)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Returns null when Google Play services is not available on the device.
     */
    public static GooglePlayGameServicesManager createManager(Activity activity) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            log("Google Play services is not available");
            return null;
        }
        return new GooglePlayGameServicesManager(activity);
    }

    public void onStart() {
        this.mApiClient.connect();
    }

    public void onStop() {
        this.mApiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            this.mApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            log("onConnectionFailed(): starting the sign-in resolution");
            result.startResolutionForResult(this.mActivity, RC_SIGN_IN);
        }
    }

    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
