/*
 * Keeps CellRect cells in insertion order and draws them in that order, so a later cell paints
 * over an earlier one.
 */
package com.belterix.photoiadesign.collage;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;

public final class DrawableList
{
	public ArrayList elements = new ArrayList();

	public final void drawAll(Canvas canvas, boolean isFromSave)
	{
		Iterator iterator = this.elements.iterator();
		while (iterator.hasNext())
		{
			// Every element must be a CellRect, because the raw list is cast here.
			CellRect cell = (CellRect)iterator.next();
			cell.draw(canvas, isFromSave);
		}
	}

	public final void add(CellRect cell )
	{
		this.elements.add(cell);
	}
}
