/*
 * Holds the state and helpers shared by the filters. Subclasses fill width, height, pixels and
 * resultBitmap inside their apply methods, then call createVignette and blend. createVignette
 * depends on width and height already being set. blend writes only into a fresh ARGB_8888 copy of
 * its base and leaves both input bitmaps unchanged.
 */
package com.belterix.lib.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

public class BaseFilter {
    protected int height;
    protected int[] pixels;
    protected Bitmap resultBitmap;
    protected Resources resources;
    protected int width;

    // Draws the overlay over a copy of the base with the given blend mode
    protected static Bitmap blend(Bitmap overlay, Bitmap base, PorterDuff.Mode mode) {
        Bitmap mbiMap = base.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        paint.setShader(new BitmapShader(overlay, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas();
        canvas.setBitmap(mbiMap);
        canvas.drawBitmap(base, 0.0F, 0.0F, null);
        // The rectangle matches the base size. With CLAMP tiling, an overlay smaller than the base
        // repeats its edge pixels to fill the remainder.
        canvas.drawRect(0.0F, 0.0F, base.getWidth(), base.getHeight(), paint);
        return mbiMap;
    }

    protected final Bitmap createVignette() {
        // The centre and radius use integer division. A 401x300 image gets its centre at (200,150)
        // with radius 200, and everything past the radius clamps to BLACK.
        RadialGradient gradient = new RadialGradient(this.width / 2, this.height / 2, this.width / 2, Color.GRAY, Color.BLACK, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setShader(gradient);
        Bitmap vignette = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(vignette);
        canvas.drawColor(255);
        Rect rect = new Rect(0, 0, this.width, this.height);
        // The gradient paint covers the whole bitmap, so the result runs from GRAY at the centre
        // to BLACK at the rim.
        canvas.drawRect(rect, paint);
        return vignette;
    }
}
