/*
 * Holds one drawer row's data: folder name, image count, cover image path and selection flags.
 */
package com.belterix.lib.imagefolderselector;

import android.graphics.Bitmap;

public final class FolderItem {
	String name;
	int selectedIndex = -1;
	int imageCount = 0;
	String coverPath = null;
	private Bitmap thumbnail = null;
	boolean selected = false;
}
