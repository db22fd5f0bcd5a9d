/*
 * Lifecycle and load hooks that every ad helper implements. AdsHelperBase supplies defaults for
 * all of them, most of them empty.
 */
package com.galsatix.sudoku.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface AdsInterface {
    void callRequest(AdsHolderInterface holder, AdRequest adRequest);

    void onStartInputView(Context context);

    void onFinishInputView(Context context);

    void onAdsLoaded(Context ctx);

    boolean onAdFailedToLoad(AdsHolderInterface holder);

    AdsType getAdsType();

    void freeView();
}
