/*
 * An Application subclass holding state shared across the app: text, lists of items, files and
 * paths, a Uri, cache markers and one working bitmap.
 */
package com.belterix.photoiadesign.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import java.util.ArrayList;

public class TheApplication extends com.evlalio.android.Application
{
	public String overlayText = "";
	public ArrayList itemList = new ArrayList();
	public ArrayList fileList = new ArrayList();
	public ArrayList selectedPaths = new ArrayList();
	public ArrayList elementList = new ArrayList();
	boolean dirty;
	Uri imageUri;
	public Bitmap bitmap;
	long cacheId = -1;
	long lastTime;

	public final void clearBitmap()
	{
		// Recycles and clears the field only when a live bitmap is held; a bitmap already recycled
		// stays referenced.
		if ((bitmap != null) && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	public final void setBitmap(Bitmap source)
	{
		// The source is drawn into a new ARGB_8888 bitmap of the same size with an identity matrix
		// and bitmap filtering, so the stored bitmap is a separate pixel copy.
		this.bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		new Canvas(this.bitmap).drawBitmap(source, new android.graphics.Matrix(), paint);
	}
}
