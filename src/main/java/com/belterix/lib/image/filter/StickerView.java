package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/** The sharpen filter: a 3x3 kernel that pushes each pixel away from its four neighbours. */
public final class StickerView extends PixelFilter {
    private static final float[] KERNEL = {0, -0.2f, 0, -0.2f, 1.8f, -0.2f, 0, -0.2f, 0};

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        return FilterMath.convolve3x3(inPixels, width, height, KERNEL);
    }
}
