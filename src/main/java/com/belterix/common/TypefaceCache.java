/*
 * Loads typefaces from app assets once per path and keeps them in a static Hashtable for the life
 * of the process; a failed load returns null and is not cached, so later calls retry it.
 */
package com.belterix.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TypefaceCache {
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(String assetPath, Context context) {
        Typeface tf = cache.get(assetPath);
        if (tf == null) {
            try {
            	tf = Typeface.createFromAsset(context.getAssets(), assetPath);
            }
            catch (Exception e) {
                return null;
            }
            cache.put(assetPath, tf);
        }
        return tf;
    }
}
