package com.belterix.photoiadesign;

import android.graphics.Bitmap;

/**
 * To configure image item for ListView
 * 
 */
public final class FrameItem {
	public Bitmap thumbnail;
	public String title;
	/**
	 * Drawable resource that FrameAdapter shows for this item.
	 */
	public int resId;
}
