package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps one int under the key "myCounter" in the default shared preferences; a missing key reads
 * as 0.
 */
public final class CounterPrefs {
	public static int counterLimit = 5;

	/**
	 * Reads the stored counter
	 * 
	 * @param c
	 * @return the stored count, 0 if none
	 */
	public static int getCounter(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getInt(
				"myCounter", 0);
	}

	/**
	 * Stores the counter
	 * 
	 * @param c
	 * @param counter
	 *            the current count
	 */
	public static void setCounter(Context c, int counter) {
		// commit() writes synchronously, and its success result is ignored.
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putInt("myCounter", counter).commit();
	}
}
