package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/**
 * Halftone through a tiled mask: each channel turns on (255) where it is brighter than the mask's
 * channel at that place, with softness smoothing the step.
 */
public final class HalftoneFilter extends PixelFilter {
    public int[] maskPixels;
    public int maskWidth, maskHeight;
    private final float softness = 0.1f;

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int rgb = inPixels[y * width + x];
                int mask = maskPixels[(y % maskHeight) * maskWidth + x % maskWidth];
                int p = rgb & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float m = ((mask >> shift) & 0xff) / 255f, v = ((rgb >> shift) & 0xff) / 255f;
                    p |= (int) (255 * FilterMath.smoothStep(m - softness, m + softness, v)) << shift;
                }
                out[y * width + x] = p;
            }
        return out;
    }
}
