/*
 * Forwards connectivity changes to native code. On each broadcast it checks the active network and
 * starts a background thread that calls MainActivity.cppNetworkConnected with true or false.
 * Nothing is forwarded unless MainActivity exists; the thread also checks that its native side is
 * loaded. The thread fetches the activity again because it may have changed by the time the thread
 * runs.
 */
package com.galsatix.sudoku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("main", "NetworkReceiver");
        MainActivity activity = MainActivity.getActivity();

        // Without an activity the broadcast is dropped and is not replayed later.
        if(activity == null)
            return;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected){
            // The native call runs off the receiver's thread, and a failure there is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("main", "Network Connected");
                    // The activity is fetched again here because the outer reference may be stale
                    // by the time this runs.
                    MainActivity activity = MainActivity.getActivity();
                    if(activity != null && activity.isNativeLoaded){
                        try {
                            MainActivity.cppNetworkConnected(true);
                            Log.i("main", "Network Connected end");
                        }
                        catch (Exception e){
                            Log.e("main", "Failed cppNetworkConnected", e);
                        }
                    }
                }
            }).start();
        }
        else {
            Log.i("main", "Network Disconnected");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The same check as in the connected branch applies before false is sent.
                    MainActivity activity = MainActivity.getActivity();
                    if(activity != null && activity.isNativeLoaded){
                        try {
                            MainActivity.cppNetworkConnected(false);
                            Log.i("main", "Network Disconnected end");
                        }
                        catch (Exception e){
                            Log.e("main", "Failed cppNetworkConnected", e);
                        }
                    }
                }
            }).start();
        }
    }
}
