/*
 * Application subclass that keeps a static reference to itself and reapplies the saved language
 * through AppInitializer.applyLanguage when created and after each configuration change.
 */
package com.belterix.photoiadesign;

import android.content.Context;
import android.content.res.Configuration;

import com.belterix.photoiadesign.util.AppInitializer;

public class MyApplication extends com.belterix.photoiadesign.collage.TheApplication {

    private static Context instance;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppInitializer.applyLanguage(this, SettingsFragment.getLanguage(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so getInstance returns null until this runs.
        instance = this;
        AppInitializer.applyLanguage(this, SettingsFragment.getLanguage(this));
    }

}
