/*
 * Stand-in for the Facebook SDK's com.facebook.internal.CallbackManagerImpl: request code to
 * callback, as LoginManager.registerCallback registers it.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    /** The login screen's request code (the real SDK's 0xface offset). */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new ConcurrentHashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
