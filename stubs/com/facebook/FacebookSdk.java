/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt: keeps the application id
 * that the login request carries.
 */
package com.facebook;

public final class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
