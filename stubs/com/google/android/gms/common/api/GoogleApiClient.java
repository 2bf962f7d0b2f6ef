/*
 * Stand-in for Google Play services, a sign-in service that is not rebuilt. Its sign-in is the
 * device's: connect succeeds when the device's AccountManager has a Google account, and otherwise
 * fails with a resolution that asks the player to choose or add one. Each connect outcome and each
 * disconnect is written to android.util.Log under the tag "GoogleApiClient".
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String LOG_TAG = "GoogleApiClient";

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<OnConnectionFailedListener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            this.apis.add(api);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.listeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        Account[] accounts = AccountManager.get(this.builder.context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (accounts.length > 0) {
            Log.i(LOG_TAG, "connected " + this.builder.apis + " as " + accounts[0].name);
            return;
        }
        Log.i(LOG_TAG, "connect failed: sign-in required");
        String[] accountTypes = {GOOGLE_ACCOUNT_TYPE};
        ConnectionResult result = new ConnectionResult(
                AccountManager.newChooseAccountIntent(null, null, accountTypes, null, null, null, null));
        for (OnConnectionFailedListener listener : this.builder.listeners) {
            listener.onConnectionFailed(result);
        }
    }

    public void disconnect() {
        Log.i(LOG_TAG, "disconnected");
    }
}
