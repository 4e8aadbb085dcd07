/*
 * Combines two treatments of the same image. A contrast curve is applied through an Interpolator,
 * and a HueFilter is applied separately to an untouched copy of the source. The hue result is then
 * overlay-blended onto the curved result. Both branches start from the original bitmap, not from
 * each other, so their order does not matter until the final draw. The blend is done inline rather
 * than through BaseFilter.blend, with the hued image as the shader.
 */
package com.belterix.lib.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.belterix.lib.imagefilter.HueFilter;
import com.belterix.lib.image.filter.Interpolator;
import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.photoiadesign.colorsplash.CurveLookup;

public final class OverlayFilter extends BaseFilter {
    public final Bitmap apply(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.pixels = PixelUtils.getPixels(bitmap);
        Interpolator interpolator = new Interpolator();
        CurveLookup[] curves = new CurveLookup[3];
        curves[0] = new CurveLookup();
        curves[1] = new CurveLookup();
        curves[2] = new CurveLookup();
        // In this curve, low inputs are paired with lower outputs (62→47) and high inputs with
        // higher ones (189→206). The other two curves follow the same pattern with their own
        // values.
        curves[0].yKnots = new float[]{0.0F, 47.0F, 206.0F, 255.0F};
        curves[0].xKnots = new float[]{0.0F, 62.0F, 189.0F, 255.0F};
        // Scale the curve points from 0..255 down to 0..1
        int i = 0;
        // After scaling, every curve here runs from 0 to 1, with inner points such as 47 → 0.184
        // and 206 → 0.808. Each point is scaled once in place on fresh arrays. yKnots must be at
        // least as long as xKnots.
        while (i < curves[0].xKnots.length) {
            float[] values1 = curves[0].xKnots;
            values1[i] = (values1[i] * 100.0F / 255.0F / 100.0F);
            values1 = curves[0].yKnots;
            values1[i] = (values1[i] * 100.0F / 255.0F / 100.0F);
            ++i;
        }
        curves[1].yKnots = new float[]{0.0F, 61.0F, 199.0F, 255.0F};
        curves[1].xKnots = new float[]{0.0F, 75.0F, 187.0F, 255.0F};
        i = 0;
        while (i < curves[1].xKnots.length) {
            float[] values2 = curves[1].xKnots;
            values2[i] = (values2[i] * 100.0F / 255.0F / 100.0F);
            values2 = curves[1].yKnots;
            values2[i] = (values2[i] * 100.0F / 255.0F / 100.0F);
            ++i;
        }
        curves[2].yKnots = new float[]{0.0F, 66.0F, 191.0F, 255.0F};
        curves[2].xKnots = new float[]{0.0F, 58.0F, 200.0F, 255.0F};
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
        Bitmap curved = Bitmap.createBitmap(this.pixels, 0, this.width, this.width, this.height, Bitmap.Config.ARGB_8888);
        // This is a fresh copy of the original input, so the hue pass ignores the curve
        // adjustment.
        Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // No parameters are set, so HueFilter runs with whatever its defaults are.
        HueFilter hueFilter = new HueFilter();
        this.pixels = PixelUtils.getPixels(source);
        this.pixels = hueFilter.filter(this.pixels, this.width, this.height);
        Bitmap hued = Bitmap.createBitmap(this.pixels, 0, this.width, this.width, this.height, Bitmap.Config.ARGB_8888);
        // Drawing on a copy of curved leaves the intermediate bitmap unchanged, and the returned
        // bitmap is mutable.
        Bitmap result = curved.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        paint.setShader(new BitmapShader(hued, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        canvas.drawBitmap(curved, 0.0F, 0.0F, null);
        // hued and curved share the input's dimensions, so the CLAMP shader maps pixel to pixel
        // with no edge stretching.
        canvas.drawRect(0.0F, 0.0F, curved.getWidth(), curved.getHeight(), paint);
        return result;
    }
}
