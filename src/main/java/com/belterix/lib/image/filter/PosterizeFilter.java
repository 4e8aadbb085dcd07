/*
 * Maps every colour channel to one of numLevels steps and keeps alpha.
 */
package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.CollageConfig;

/** Reduces each channel to numLevels evenly spaced levels. */
public final class PosterizeFilter extends CollageConfig {
    private final int numLevels = 6;

    private int level(int c) {
        // c = 200 falls in band 6 * 200 / 256 = 4, giving 255 * 4 / 5 = 204.
        return 255 * (numLevels * c / 256) / (numLevels - 1);
    }

    @Override
    public int transformPixel(int rgb) {
        return (rgb & 0xff000000) | (level((rgb >> 16) & 0xff) << 16)
                | (level((rgb >> 8) & 0xff) << 8) | level(rgb & 0xff);
    }
}
