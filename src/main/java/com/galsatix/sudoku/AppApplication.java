package com.galsatix.sudoku;

import android.app.Application;

import com.galsatix.sudoku.ads.AdsHelperBase;

/**
 * The application: creates the app-open ad manager, which follows the whole process's lifecycle.
 */
public class AppApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any activity starts, so the manager sees the first launch.
        AdsHelperBase.appOpenManager = new AppOpenManager(this);
    }
}
