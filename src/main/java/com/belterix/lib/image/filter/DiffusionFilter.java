package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/**
 * Error diffusion (Floyd-Steinberg): each pixel is replaced by the nearest colour the filter can
 * show, here levels per channel, and the error is passed on to the neighbours not yet done;
 * serpentine runs every other row right to left.
 */
public class DiffusionFilter extends PixelFilter {
    public boolean serpentine = true;
    public boolean dither = true;
    private final int levels = 6;

    /** The colour shown for rgb (alpha ignored). */
    protected int nearest(int rgb) {
        int out = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (rgb >> shift) & 0xff;
            out |= (255 * Math.round(c * (levels - 1) / 255f) / (levels - 1)) << shift;
        }
        return out;
    }

    protected void prepare(int[] in, int width, int height) {
    }

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        prepare(inPixels, width, height);
        float[][] err = new float[3][width * height];
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            boolean reverse = serpentine && (y & 1) == 1;
            int dir = reverse ? -1 : 1;
            for (int n = 0; n < width; n++) {
                int x = reverse ? width - 1 - n : n;
                int i = y * width + x;
                int wanted = 0;
                for (int c = 0; c < 3; c++) {
                    int v = FilterMath.clamp(Math.round(((inPixels[i] >> (16 - 8 * c)) & 0xff) + err[c][i]), 255);
                    wanted |= v << (16 - 8 * c);
                }
                int got = nearest(wanted);
                out[i] = (inPixels[i] & 0xff000000) | (got & 0xffffff);
                if (!dither) continue;
                for (int c = 0; c < 3; c++) {
                    int shift = 16 - 8 * c;
                    float e = ((wanted >> shift) & 0xff) - ((got >> shift) & 0xff);
                    spread(err[c], width, height, x + dir, y, e * 7 / 16);
                    spread(err[c], width, height, x - dir, y + 1, e * 3 / 16);
                    spread(err[c], width, height, x, y + 1, e * 5 / 16);
                    spread(err[c], width, height, x + dir, y + 1, e / 16);
                }
            }
        }
        return out;
    }

    private static void spread(float[] err, int w, int h, int x, int y, float e) {
        if (x >= 0 && x < w && y < h) err[y * w + x] += e;
    }
}
