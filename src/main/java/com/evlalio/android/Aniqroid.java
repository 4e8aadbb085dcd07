package com.evlalio.android;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class Aniqroid {

	private static Aniqroid instance;

	private static final boolean IS_EMULATOR = Build.MODEL.endsWith("sdk");

	public static String name = "Aniqroid";

	private Context context;

	/*
	 * Private CTOR.
	 */
	private Aniqroid(final Context context) {
		this.context = context;
	}

	/*
	 * Cleans the statics and removes the aniqroid object.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.context = null;
			instance = null;
		}
	}

	/**
	 * Creates a global aniqroid object.
	 * 
	 * @param context The application's context.
	 */
	public static void create(final Context context) {
		// Fills AppResources' statics and empties its drawable cache before installing a new AndroidLogger.
		AppResources.context = context;
		AppResources.resources = context.getResources();
		AppResources.packageName = context.getPackageName();
		if (AppResources.locale == null)
			AppResources.locale = Locale.getDefault();
		AppResources.clearDrawableCache();
		com.evlalio.a.Logger.setInstance(new AndroidLogger());
		// An existing holder is kept and only its context is swapped.
		if (instance == null)
			instance = new Aniqroid(context);
		else
			instance.context = context;
	}

}
