/*
 * Plain holder for one collage element: its bitmap, layer, label, position, rotation, paint and
 * flip factors.
 */
package com.belterix.photoiadesign.collage;

import android.graphics.Bitmap;

public final class CollageItem
{
	public Bitmap bitmap;
	public int layer;
	public String label;
	public float posX;
	public float posY;
	public float rotation;
	public SmoothPaint paint;
	public float flipX;
	public float flipY;
}
