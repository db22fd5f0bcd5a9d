package com.galsatix.sudoku.ads;

/**
 * Which ad helper variant is in use (AdsInterface.getAdsType); this version has only Ads6Helper.
 */
public enum AdsType {
    /**
     * The only value, so getAdsType can return nothing else.
     */
    Support6
}
