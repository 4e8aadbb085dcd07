/*
 * Scales each colour channel of a pixel by its own factor and keeps the alpha; CollageConfig runs
 * it once for every pixel of the array.
 */
package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.CollageConfig;

/** Multiplies red, green and blue by their factors (1 = unchanged), clamped to 0..255. */
public final class RgbAdjustFilter extends CollageConfig {
    public float redFactor = 1, greenFactor = 1, blueFactor = 1;

    @Override
    public int transformPixel(int rgb) {
        // Red is taken from bits 16..23, scaled and truncated before clamping: red 200 with factor
        // 1.5 gives 300, which FilterMath.clamp bounds at 255.
        int r = FilterMath.clamp((int) (((rgb >> 16) & 0xff) * redFactor), 255);
        int g = FilterMath.clamp((int) (((rgb >> 8) & 0xff) * greenFactor), 255);
        int b = FilterMath.clamp((int) ((rgb & 0xff) * blueFactor), 255);
        // The input's alpha bits pass through untouched.
        return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
    }
}
