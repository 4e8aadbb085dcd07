package com.evlalio.android;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class a {

	private static a c_3;

	private static final boolean d = Build.MODEL.endsWith("sdk");

	public static String a_4 = "Aniqroid";

	private Context b;

	/*
	 * Private CTOR.
	 */
	private a(final Context context) {
		this.b = context;
	}

	/*
	 * Cleans the statics and removes the aniqroid object.
	 */
	public static void a() {
		if (c_3 != null) {
			c_3.b = null;
			c_3 = null;
		}
	}

	/**
	 * Creates a global aniqroid object.
	 * 
	 * @param context The application's context.
	 */
	public static void a(final Context context) {
		// Fills AppResources' statics and empties its drawable cache before installing a new AndroidLogger.
		AppResources.context = context;
		AppResources.resources = context.getResources();
		AppResources.packageName = context.getPackageName();
		if (AppResources.locale == null)
			AppResources.locale = Locale.getDefault();
		AppResources.clearDrawableCache();
		com.evlalio.a.Logger.setInstance(new AndroidLogger());
		// An existing holder is kept and only its context is swapped.
		if (c_3 == null)
			c_3 = new a(context);
		else
			c_3.b = context;
	}

}
