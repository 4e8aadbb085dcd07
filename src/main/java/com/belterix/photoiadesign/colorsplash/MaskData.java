/*
 * Serializable named mask whose values start as an empty array, not null.
 */
package com.belterix.photoiadesign.colorsplash;

import java.io.Serializable;

public final class MaskData implements Serializable {
	public String name;
	public float[] values;

	public MaskData() {
		super();
		values = new float[0];
	}

}
