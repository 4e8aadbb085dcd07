/*
 * Serializable snapshot of a PathBuilder, storing index as mode and type as count alongside its
 * commands, offset and scale.
 */
package com.belterix.photoiadesign.colorsplash;

import java.io.Serializable;
import java.util.ArrayList;

public final class SavedState implements Serializable {
	public int mode, count;
	public float x, y, scale;
	public ArrayList<String> points;

	public SavedState(final PathBuilder mask) {
		super();
		// The list is shared, not copied, so later changes to it show here.
		this.points = mask.commands;
		this.x = mask.offsetX;
		this.y = mask.offsetY;
		this.scale = mask.scale;
		this.mode = mask.index;
		this.count = mask.type;
	}

}
