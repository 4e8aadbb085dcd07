/*
 * Builds a warm, faded, darkened look from a chain of steps. It multiplies the source by a flat
 * tint, then applies brightness/contrast, saturation and levels filters, a sepia color matrix, and
 * finally darkens with a faded vignette. Each pixel-filter stage turns its int array back into a
 * Bitmap and re-reads pixels from it, so every stage starts from the previous stage's output.
 * width and height are set first because both the filters and createVignette depend on them.
 */
package com.belterix.lib.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;

import com.belterix.lib.imagefilter.BrightnessFilter;
import com.belterix.lib.imagefilter.LevelsFilter;
import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.lib.imagefilter.SaturationFilter;

public final class EarlyBirdFilter extends BaseFilter {
    private final String name;

    public EarlyBirdFilter() {
        this.name = "EarlyBird";
    }

    public final Bitmap apply(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.resources = null;
        this.pixels = PixelUtils.getPixels(bitmap);

        // Multiply the source with a flat warm tint
        Bitmap tintBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        // A solid bitmap of one color the same size as the source, used as the MULTIPLY shader.
        tintBitmap.eraseColor(-199722);
        Bitmap tinted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paint.setShader(new BitmapShader(tintBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas();
        canvas.setBitmap(tinted);
        // The source is drawn onto its copy first. The full-size rect then multiplies each pixel
        // with the tint, which can only keep or lower each channel.
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        canvas.drawRect(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight(), paint);

        // The pixels read earlier from the untinted source are replaced here, so the chain starts
        // from the tinted copy.
        this.pixels = PixelUtils.getPixels(tinted);
        BrightnessFilter brightnessFilter = new BrightnessFilter();
        brightnessFilter.brightness = -0.03F;
        brightnessFilter.contrast = 0.01F;
        this.pixels = brightnessFilter.filter(this.pixels, this.width, this
                .height);
        Bitmap brightened = Bitmap.createBitmap(this.pixels, 0, this.width, this.width, this.height, Bitmap.Config.ARGB_8888);
        this.pixels = PixelUtils.getPixels(brightened);
        SaturationFilter saturationFilter = new SaturationFilter();
        saturationFilter.setSaturation(1.2F);
        saturationFilter.setBrightness(1.1F);
        this.pixels = saturationFilter.filter(this.pixels, this.width, this
                .height);
        Bitmap saturated = Bitmap.createBitmap(this.pixels, 0, this.width, this.width, this.height, Bitmap.Config.ARGB_8888);
        this.pixels = PixelUtils.getPixels(saturated);
        LevelsFilter levelsFilter = new LevelsFilter();
        Log.i(this.name, String.valueOf(0.92F));
        levelsFilter.whitePoint = 0.92F;
        levelsFilter.blackPoint = 0.086F;
        this.pixels = levelsFilter.filter(this.pixels, this.width, this
                .height);
        Bitmap leveled = Bitmap.createBitmap(this.pixels, 0, this.width, this.width, this.height, Bitmap.Config.ARGB_8888);
        ColorMatrix sepiaMatrix = new ColorMatrix();
        // ColorMatrix uses the first 20 values as a 4x5 matrix. Applied to white (255,255,255),
        // red sums to 1.351*255 and green to 1.203*255, both clamping at 255, while blue becomes
        // 0.937*255≈239. The alpha row scales alpha by 0.5.
        sepiaMatrix.set(new float[]{0.393F, 0.769F, 0.189F, 0.0F, 0.0F, 0.349F, 0.686F, 0.168F, 0.0F, 0.0F, 0.272F, 0.534F, 0.131F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F});
        ColorMatrixColorFilter sepiaFilter = new ColorMatrixColorFilter(sepiaMatrix);
        Bitmap sepia = leveled.copy(Bitmap.Config.ARGB_8888, true);
        Paint sepiaPaint = new Paint();
        sepiaPaint.setColorFilter(sepiaFilter);
        canvas = new Canvas(sepia);
        // The filter halves source alpha, so under the default paint mode the sepia colors mix
        // with the pixels already in the copy instead of fully replacing them.
        canvas.drawBitmap(sepia, 0.0F, 0.0F, sepiaPaint);
        Bitmap vignette = createVignette();
        Integer.valueOf(100);
        Bitmap fadedVignette = vignette.copy(Bitmap.Config.ARGB_8888, true);
        // DST_IN with a color whose alpha is 100 keeps the vignette's colors and scales its alpha
        // by 100/255, about 0.39.
        new Canvas(fadedVignette).drawColor(100 << 24, PorterDuff.Mode.DST_IN);
        // DARKEN keeps the darker value per channel, so the faded vignette mainly pulls down the
        // edges, where it is black.
        return blend(fadedVignette, sepia, PorterDuff.Mode.DARKEN);
    }
}
