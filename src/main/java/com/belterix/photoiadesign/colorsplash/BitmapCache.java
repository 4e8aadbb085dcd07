/*
 * Keeps bitmaps by string key so that all of them can be recycled in one call.
 */
package com.belterix.photoiadesign.colorsplash;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Iterator;

public final class BitmapCache {
	public Hashtable<String, Bitmap> bitmaps = new Hashtable<String, Bitmap>();

	public final void recycleAll() {
		final Iterator<String> i = bitmaps.keySet().iterator();
		while (i.hasNext()) {
			final Bitmap b = bitmaps.get(i.next());
			b.recycle();
		}
		// Clearing after recycling drops the references to bitmaps that can no longer be drawn.
		bitmaps.clear();

	}

}
