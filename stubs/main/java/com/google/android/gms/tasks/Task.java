/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task): the result of an
 * asynchronous call. Its producer completes it with setResult before handing it out; each listener
 * runs on the main looper, as the real Task's default executor does.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private boolean complete;

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    /** Completes the task (producer side). */
    public synchronized void setResult(TResult value) {
        // Value is dropped; the SDK's Task keeps it.
        complete = true;
    }
}
