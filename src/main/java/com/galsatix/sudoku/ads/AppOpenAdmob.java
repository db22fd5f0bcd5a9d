package com.galsatix.sudoku.ads;

/**
 * Place for an AdMob app-open ad manager (AdsHelperBase.appOpenAdmob). This version shows its
 * app-open ads through AppLovin (AppOpenManager), so nothing creates one and the field stays null.
 */
public class AppOpenAdmob {
}
