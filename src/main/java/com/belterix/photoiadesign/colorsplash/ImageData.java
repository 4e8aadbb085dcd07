/*
 * Groups an edit session, its bitmap and a list of thumbnail strokes for one image.
 */
package com.belterix.photoiadesign.colorsplash;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class ImageData {

	public EditSession layer;

	public Bitmap bitmap;

	public ArrayList<Thumbnail> strokes;

	ImageData() {
	}

}
