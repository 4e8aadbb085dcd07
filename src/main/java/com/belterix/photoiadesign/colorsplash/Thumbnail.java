/*
 * Holds an effect's list index and an optional preview bitmap.
 */
package com.belterix.photoiadesign.colorsplash;

import android.graphics.Bitmap;

public final class Thumbnail {
	public Bitmap bitmap;
	public int index;

	public Thumbnail(int index) {
		this.index = index;
	}
}
