/*
 * Stand-in for the Facebook SDK's AccessToken (facebook-core): the token of the local account
 * that the stand-in LoginManager signs in.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;
    private final Date lastRefresh;

    public AccessToken(String token, String userId, Date expires, Date lastRefresh) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.lastRefresh = lastRefresh;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }
}
