/*
 * Turns an image into a two-tone stamp. The whole pixel array is blurred first. Each blurred
 * pixel's brightness is then put on a 0..1 scale and passed through a smooth step around
 * threshold, whose result weights a blend of opaque black and white.
 */
package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/** Rubber stamp: blur by radius, then black below threshold (0..1 brightness), white above, softness between. */
public final class StampFilter extends PixelFilter {
    public float radius = 5, threshold = 0.5f, softness = 0;
    private final int white = 0xffffffff, black = 0xff000000;

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] blurred = FilterMath.gaussianBlur(inPixels, width, height, radius);
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            // Dividing by 255 puts brightness on the same 0..1 scale as threshold and softness.
            float l = FilterMath.brightness(blurred[i]) / 255f;
            // Softness widens the step on both sides of threshold.
            float f = FilterMath.smoothStep(threshold - softness, threshold + softness, l);
            out[i] = FilterMath.mixColors(f, black, white);
        }
        return out;
    }
}
