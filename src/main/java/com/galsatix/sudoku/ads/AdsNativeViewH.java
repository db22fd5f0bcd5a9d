package com.galsatix.sudoku.ads;

import android.content.Context;

/**
 * The horizontal variant of AdsNativeView2: the same texts in one row, for a native ad shown as a
 * horizontal banner.
 */
public class AdsNativeViewH extends AdsNativeView2 {
    public AdsNativeViewH(Context context) {
        super(context);
    }

    /**
     * Called from the base constructor, so it must not read fields of this class.
     */
    @Override
    protected int getAdsOrientation() {
        return HORIZONTAL;
    }
}
