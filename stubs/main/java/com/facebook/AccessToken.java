/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: a user's token and the process-wide
 * current token. Setting a current token that differs from the old one tells every started
 * AccessTokenTracker (on the main thread, as the real SDK's broadcast does); setting an equal one
 * tells nobody. Kept in memory only.
 */
package com.facebook;

import java.util.Date;
import java.util.Objects;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        if (!Objects.equals(old, accessToken)) {
            AccessTokenTracker.notifyChanged(old, accessToken);
        }
    }

    static synchronized void clearCurrent() {
        current = null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccessToken)) return false;
        AccessToken t = (AccessToken) o;
        return Objects.equals(token, t.token) && Objects.equals(applicationId, t.applicationId)
                && Objects.equals(userId, t.userId) && Objects.equals(expires, t.expires);
    }

    @Override
    public int hashCode() {
        return Objects.hash(token, applicationId, userId, expires);
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " expires:" + expires + "}";
    }
}
