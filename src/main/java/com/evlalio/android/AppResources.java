/*
 * Static holder for the app's context, package name, resources and locale, plus a drawable cache
 * keyed by integer.
 */
package com.evlalio.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Locale;

public final class AppResources
{

	/**
	 * These fields are set by Aniqroid.create(context).
	 */
	static Context context;

	static String packageName;

	static Resources resources;

	static Locale locale;

	private static HashMap<Integer, Drawable>  drawableCache;

	/**
	 * Does nothing when there is no cache; otherwise it empties the map and leaves the field null.
	 */
	public static void clearDrawableCache() {
		if (drawableCache != null) {
			drawableCache.clear();
			drawableCache = null;
		}
	}

	

}
