/*
 * Placed image: source selects the bitmap region, position is its center, rotation is degrees
 * about it, scale multiplies pixel size (100 px at 1.5 gives 150).
 */
package com.belterix.photoiadesign.colorsplash;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

public final class Sticker {
	public Bitmap bitmap;
	public float rotation;
	public float scale;
	public Rect source;
	public PointF position;

	public Sticker() {
	}

	public final float getScaledHeight() {
		return (this.bitmap.getHeight() * this.scale);
	}

	public final float getScaledWidth() {
		return (this.bitmap.getWidth() * this.scale);
	}
}
