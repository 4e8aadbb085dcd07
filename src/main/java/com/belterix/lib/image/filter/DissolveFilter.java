package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.CollageConfig;

import java.util.Random;

/** Makes a random share (1 - density) of the pixels transparent, with softness fading the cut. */
public final class DissolveFilter extends CollageConfig {
    public float density = 1, softness = 0;
    private final Random random = new Random();

    @Override
    public int transformPixel(int rgb) {
        float d = (1 - density) * (1 + softness);
        float f = FilterMath.smoothStep(d - softness, d, random.nextFloat());
        return ((int) (((rgb >>> 24) & 0xff) * f) << 24) | (rgb & 0xffffff);
    }
}
