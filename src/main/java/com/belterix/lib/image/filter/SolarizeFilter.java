package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.CollageConfig;

/** Solarize: each channel folds at mid grey, so dark and light values both come out bright. */
public final class SolarizeFilter extends CollageConfig {
    private static int fold(int c) {
        return c > 127 ? 2 * (c - 128) + 1 : 2 * (127 - c) + 1;
    }

    @Override
    public int transformPixel(int rgb) {
        return (rgb & 0xff000000) | (fold((rgb >> 16) & 0xff) << 16)
                | (fold((rgb >> 8) & 0xff) << 8) | fold(rgb & 0xff);
    }
}
