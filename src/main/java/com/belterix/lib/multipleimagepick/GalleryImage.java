package com.belterix.lib.multipleimagepick;

/**
 * One image of the picker grid: its file path and whether it is ticked.
 */
public class GalleryImage {
	public String path;
	public boolean selected;
}
