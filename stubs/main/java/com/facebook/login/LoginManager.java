/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. No login screen: the stand-in
 * answers for it afterwards on the main thread, through the activity's onActivityResult (Android's
 * part) with the login request code: the signed-in user's token (FacebookSdk.signInUser), or cancel
 * when nobody is signed in. The activity forwards it to its CallbackManager, which brings it back
 * here: a token becomes the current token and the registered callback hears onSuccess; else onCancel.
 * Audience and login behaviour change nothing with one answering screen.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public LoginManager setDefaultAudience(DefaultAudience audience) {
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        FacebookSdk.User user = FacebookSdk.getSignedInUser();
        final int resultCode = user != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        final Intent data = new Intent();
        if (user != null) {
            // Every requested permission is reported as granted, whereas in the real SDK the user
            // may decline some.
            data.putExtra("token", user.token).putExtra("user_id", user.id)
                    .putExtra("expires", System.currentTimeMillis() + TOKEN_LIFETIME_MS)
                    .putStringArrayListExtra("granted", new ArrayList<>(permissions));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new FacebookException("login result not delivered: " + e);
                }
            }
        });
    }

    /**
     * Only the current token is cleared here. The real logOut also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("token")) {
            AccessToken token = new AccessToken(data.getStringExtra("token"), FacebookSdk.getApplicationId(),
                    data.getStringExtra("user_id"), new Date(data.getLongExtra("expires", 0)));
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token, new HashSet<>(data.getStringArrayListExtra("granted"))));
            }
        } else if (callback != null && resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (callback != null) {
            callback.onError(new FacebookException("Unexpected login result: " + resultCode));
        }
        return true;
    }
}
