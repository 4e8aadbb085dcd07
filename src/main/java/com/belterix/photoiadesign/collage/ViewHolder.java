/*
 * Caches the thumbnail ImageView found in an inflated row, so BackgroundAdapter skips the lookup
 * when it reuses that row.
 */
package com.belterix.photoiadesign.collage;

import android.widget.ImageView;

public final class ViewHolder{
	 public ImageView icon;
 }
