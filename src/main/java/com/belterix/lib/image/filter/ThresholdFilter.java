package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.CollageConfig;

/** Black below lowerThreshold, white above upperThreshold (brightness), a smooth step between. */
public final class ThresholdFilter extends CollageConfig {
    public int lowerThreshold = 127, upperThreshold = 127;

    @Override
    public int transformPixel(int rgb) {
        float f = FilterMath.smoothStep(lowerThreshold, upperThreshold, FilterMath.brightness(rgb));
        return (rgb & 0xff000000) | (FilterMath.mixColors(f, 0, 0xffffff) & 0xffffff);
    }
}
