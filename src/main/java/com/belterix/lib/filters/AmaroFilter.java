/*
 * Gives a bitmap a tone-curve look, then darkens its edges with an inherited vignette. apply reads
 * the pixels into the BaseFilter fields, builds three curves from 0..255 point lists scaled to
 * 0..1, and hands them to an Interpolator. It rebuilds an ARGB_8888 bitmap from the result and
 * overlay-blends the vignette onto it. width and height must be stored before createVignette runs,
 * because that method reads them.
 */
package com.belterix.lib.filters;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.Log;

import com.belterix.lib.image.filter.Interpolator;
import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.photoiadesign.colorsplash.CurveLookup;

public final class AmaroFilter
        extends BaseFilter {
    /**
     * Used only as the log tag for the dimension lines in apply.
     */
    private final String name;

    public AmaroFilter() {
        this.name = "Amaro";
    }

    public final Bitmap apply(Bitmap bitmap) {
        Log.i(this.name, String.valueOf(bitmap.getWidth()));
        Log.i(this.name, String.valueOf(bitmap.getHeight()));
        // These fields are shared with BaseFilter, and createVignette at the end of apply sizes
        // and centres its gradient from them.
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.pixels = PixelUtils.getPixels(bitmap);
        Interpolator interpolator = new Interpolator();
        CurveLookup[] curves = new CurveLookup[3];
        curves[0] = new CurveLookup();
        curves[1] = new CurveLookup();
        curves[2] = new CurveLookup();
        // Each yKnots entry pairs with the xKnots entry at the same index, and both arrays hold 13
        // points. At x=0 this curve already sits at 26, and the x value of 255 pairs with 251.
        curves[0].yKnots = new float[]{26.0F, 43.0F, 64.0F, 114.0F, 148.0F, 177.0F, 193.0F, 202.0F, 208.0F, 218.0F, 229.0F, 241.0F, 251.0F};
        curves[0].xKnots = new float[]{0.0F, 15.0F, 32.0F, 65.0F, 83.0F, 109.0F, 127.0F, 146.0F, 170.0F, 195.0F, 215.0F, 234.0F, 255.0F};
        // Scale the curve points from 0..255 down to 0..1
        int i = 0;
        // Scaling is done in place, so each point is scaled exactly once per call; 128 becomes
        // 128*100/255/100 ≈ 0.502 and 255 becomes 1.0. The loop is bounded by xKnots but also
        // indexes yKnots, so yKnots must be at least as long.
        while (i < curves[0].xKnots.length) {
            float[] values1 = curves[0].xKnots;
            values1[i] = (values1[i] * 100.0F / 255.0F / 100.0F);
            values1 = curves[0].yKnots;
            values1[i] = (values1[i] * 100.0F / 255.0F / 100.0F);
            ++i;
        }
        // The second curve is built and scaled the same way. It starts at 0→0 and ends at 255→255.
        curves[1].yKnots = new float[]{0.0F, 32.0F, 72.0F, 123.0F, 147.0F, 188.0F, 205.0F, 210.0F, 222.0F, 224.0F, 235.0F, 246.0F, 255.0F};
        curves[1].xKnots = new float[]{0.0F, 26.0F, 49.0F, 72.0F, 89.0F, 115.0F, 147.0F, 160.0F, 177.0F, 189.0F, 215.0F, 234.0F, 255.0F};
        i = 0;
        while (i < curves[1].xKnots.length) {
            float[] values2 = curves[1].xKnots;
            values2[i] = (values2[i] * 100.0F / 255.0F / 100.0F);
            values2 = curves[1].yKnots;
            values2[i] = (values2[i] * 100.0F / 255.0F / 100.0F);
            ++i;
        }
        // The third curve starts at x=1 rather than 0, paired with 29.
        curves[2].yKnots = new float[]{29.0F, 72.0F, 124.0F, 147.0F, 162.0F, 175.0F, 184.0F, 189.0F, 195.0F, 203.0F, 216.0F, 237.0F, 247.0F};
        curves[2].xKnots = new float[]{1.0F, 30.0F, 57.0F, 74.0F, 87.0F, 108.0F, 130.0F, 152.0F, 172.0F, 187.0F, 215.0F, 239.0F, 255.0F};
        i = 0;
        while (i < curves[2].xKnots.length) {
            float[] values3 = curves[2].xKnots;
            values3[i] = (values3[i] * 100.0F / 255.0F / 100.0F);
            values3 = curves[2].yKnots;
            values3[i] = (values3[i] * 100.0F / 255.0F / 100.0F);
            ++i;
        }
        interpolator.setCurves(curves);
        this.pixels = interpolator.filter(this.pixels, this.width, this.height);
        // The int array is read with a stride of width, so it must hold at least width*height
        // values.
        this.resultBitmap = Bitmap.createBitmap(this.pixels, 0, this.width, this.width, this.height, Bitmap.Config.ARGB_8888);
        // The vignette is the overlay and the curved image is the base, so blend returns a new
        // mutable copy of resultBitmap with the vignette drawn over it in OVERLAY mode.
        return blend(createVignette(), this.resultBitmap, PorterDuff.Mode.OVERLAY);
    }
}
