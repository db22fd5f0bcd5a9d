/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager: the activity forwards its
 * onActivityResult here, and the manager hands it to the callback registered for that request code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
