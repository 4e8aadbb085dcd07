/*
 * Switches the app's language at runtime by changing the default locale and the resource
 * configuration.
 */
package com.belterix.photoiadesign.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the settings to the application's resources.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    /**
     * langCode goes straight into Locale, for example "fr". Copying the current configuration
     * keeps its other settings and changes only the locale.
     */
    public static void applyLanguage(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
