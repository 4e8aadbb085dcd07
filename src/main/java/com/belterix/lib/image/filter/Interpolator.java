package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.CollageConfig;
import com.belterix.photoiadesign.colorsplash.CurveLookup;

/** Tone curves: curves[0], [1] and [2] map the red, green and blue channel through their lookup. */
public final class Interpolator extends CollageConfig {
    private int[][] lookup;

    public void setCurves(CurveLookup[] curves) {
        lookup = new int[3][];
        for (int i = 0; i < 3; i++) lookup[i] = curves[i].buildLookup();
    }

    @Override
    public int transformPixel(int rgb) {
        return (rgb & 0xff000000) | (lookup[0][(rgb >> 16) & 0xff] << 16)
                | (lookup[1][(rgb >> 8) & 0xff] << 8) | lookup[2][rgb & 0xff];
    }
}
