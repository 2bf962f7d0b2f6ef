/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt. A login starts the
 * Facebook login screen (which does not exist here) for result; its answer carries the user id,
 * the token and the expiry in epoch milliseconds as extras.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_APPLICATION_ID = "application_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES = "expires";
    public static final int LOGIN_REQUEST_CODE = 0x4642;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
                    AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                            data.getStringExtra(EXTRA_USER_ID), new Date(data.getLongExtra(EXTRA_EXPIRES, 0)));
                    AccessToken.setCurrentAccessToken(accessToken);
                    // This stub's LoginResult is empty, whereas the Facebook SDK's carries the new
                    // access token and the granted and declined permissions.
                    callback.onSuccess(new LoginResult());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login failed with result code " + resultCode));
                }
            }
        });
    }

    /**
     * Null permissions are sent as an empty list.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * This clears only the token; the Facebook SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
