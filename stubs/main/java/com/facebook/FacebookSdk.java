/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): keeps the application
 * id (debug logging and the context change nothing here). It also holds the one user that the stand-in's login screen and Graph know: nobody
 * until a test's own call to signInUser (id, name, a local picture file). reset() returns the
 * stand-in to that start (no user, no current token, no trackers, nothing shared).
 */
package com.facebook;

import android.content.Context;

import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.UUID;

public final class FacebookSdk {
    private static String applicationId;
    private static volatile User signedInUser;

    /** The account signed in on this device, as the login screen and Graph see it. */
    public static final class User {
        public final String id;
        public final String name;
        public final File picture;
        public final String token = "EAA" + UUID.randomUUID().toString().replace("-", "");

        User(String id, String name, File picture) {
            this.id = id;
            this.name = name;
            this.picture = picture;
        }
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /**
     * This gives null until setApplicationId is called. The real SDK reads the id from the
     * manifest metadata when it initialises.
     */
    public static String getApplicationId() {
        return applicationId;
    }

    /** Control hook: signs this user in on the "device"; a login then answers with their token. */
    public static void signInUser(String id, String name, File picture) {
        signedInUser = new User(id, name, picture);
    }

    public static User getSignedInUser() {
        return signedInUser;
    }

    /** Control hook: nobody signed in, no current token, no trackers, nothing shown. */
    public static void reset() {
        signedInUser = null;
        AccessToken.clearCurrent();
        AccessTokenTracker.stopAll();
        ShareDialog.SHOWN.clear();
    }
}
