/*
 * A Paint preset with anti-aliasing, dithering and bitmap filtering enabled.
 */
package com.belterix.photoiadesign.collage;

import android.graphics.Paint;

public final class SmoothPaint extends Paint {

	public SmoothPaint() {
		super();
		setAntiAlias(true);
		setDither(true);
		setFilterBitmap(true);
	}

}
