package com.belterix.photoiadesign.collage;

import android.graphics.Typeface;

/**
 * One text style of the style grid: an asset font path, or a system typeface when systemFont is
 * set, and its own colour.
 */
public class TextStyle {
	public String fontPath;
	public boolean systemFont;
	public int color;
	public Typeface typeface;
}
