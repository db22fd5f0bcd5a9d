/*
 * Callbacks an ad host provides: its activity, whether it is active, and notices when an ad view
 * loads, fails or must be rebuilt.
 */
package com.galsatix.sudoku.ads;

import android.view.View;

import com.galsatix.sudoku.MainActivity;

public interface AdsHolderInterface {
    MainActivity getMainActivity();

    boolean isActive();

    void ReCreateAdView(View adView);

    void onAdFailedToLoad2(View adsView, boolean notNetworkError);

    void onAdsLoaded(View adsView);

    void runOnUIThread(Runnable runnable);
}
