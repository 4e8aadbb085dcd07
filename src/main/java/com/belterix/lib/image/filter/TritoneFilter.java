/*
 * Recolours each pixel by its brightness along a three-colour ramp, keeping the input's alpha.
 */
package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.CollageConfig;

/** Maps brightness onto a ramp shadowColor (0) → midColor (127) → highColor (255). */
public final class TritoneFilter extends CollageConfig {
    public int shadowColor = 0xff000000, midColor = 0xff888888, highColor = 0xffffffff;

    @Override
    public int transformPixel(int rgb) {
        int v = FilterMath.brightness(rgb);
        // Values 0..127 blend shadow towards mid by v/127, and values 128..255 blend mid towards
        // high by (v-128)/127. For example, 200 gives a weight of about 0.57.
        int c = v < 128 ? FilterMath.mixColors(v / 127f, shadowColor, midColor)
                : FilterMath.mixColors((v - 128) / 127f, midColor, highColor);
        return (rgb & 0xff000000) | (c & 0xffffff);
    }
}
