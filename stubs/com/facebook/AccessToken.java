/*
 * Stand-in for the Facebook SDK: the token of the signed-in user, held as the current one until
 * logout.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * This only sets a static field; the Facebook SDK also caches and broadcasts the change
     * through its token manager.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return this.expires.before(new Date());
    }

    public String getToken() {
        return this.token;
    }

    public String getUserId() {
        return this.userId;
    }

    public Date getExpires() {
        return this.expires;
    }
}
