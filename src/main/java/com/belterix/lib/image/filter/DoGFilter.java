package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/**
 * Difference of Gaussians: the image blurred by radius2 minus the image blurred by radius1, per
 * channel and clamped at 0, so edges light up and flat areas go black; normalize stretches the
 * result to full range, invert makes a negative of it.
 */
public final class DoGFilter extends PixelFilter {
    public float radius1 = 1, radius2 = 2;
    public boolean normalize = true, invert = false;

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] b1 = FilterMath.gaussianBlur(inPixels, width, height, radius1);
        int[] b2 = FilterMath.gaussianBlur(inPixels, width, height, radius2);
        int[] out = new int[width * height];
        int max = 0;
        for (int i = 0; i < out.length; i++) {
            int p = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int d = Math.max(0, ((b2[i] >> shift) & 0xff) - ((b1[i] >> shift) & 0xff));
                max = Math.max(max, d);
                p |= d << shift;
            }
            out[i] = p;
        }
        for (int i = 0; i < out.length; i++) {
            int p = inPixels[i] & 0xff000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int d = (out[i] >> shift) & 0xff;
                if (normalize && max > 0) d = d * 255 / max;
                if (invert) d = 255 - d;
                p |= d << shift;
            }
            out[i] = p;
        }
        return out;
    }
}
