package com.evlalio.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Locale;

public final class c
{

	/**
	 * These fields are set by a.a(context).
	 */
	static Context a;

	static String b;

	static Resources c;

	static Locale d;

	private static HashMap<Integer, Drawable>  e;

	/**
	 * Clears and drops the drawable map; does nothing when it is already null.
	 */
	public static void a() {
		if (e != null) {
			e.clear();
			e = null;
		}
	}

	

}
