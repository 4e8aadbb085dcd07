/*
 * Mutable width/height pair; toString gives e.g. "640x480". Passed to ImageUtils.fitAspectRect as
 * an aspect.
 */
package com.belterix.photoiadesign.colorsplash;

final class Size {
	public int width;
	public int height;

	public Size(int pWidth, int pHeight) {
		this.width = pWidth;
		this.height = pHeight;
	}

	@Override
	public final String toString() {
		return (String.valueOf(this.width) + "x" + this.height);
	}
}
