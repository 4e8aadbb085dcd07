/*
 * Replaces each pixel's red, green and blue with the Sobel gradient magnitude of its 3x3
 * neighbourhood, and keeps its alpha.
 */
package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/** Sobel edge detection: each channel becomes its gradient magnitude (flat areas turn black). */
public final class EdgeFilter extends PixelFilter {
    /**
     * Row-major 3x3 kernels: SOBEL_H takes the bottom row minus the top row (vertical change), and
     * SOBEL_V takes the right column minus the left.
     */
    private static final float[] SOBEL_H = {-1, -2, -1, 0, 0, 0, 1, 2, 1};
    private static final float[] SOBEL_V = {-1, 0, 1, -2, 0, 2, -1, 0, 1};

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int[] gh = new int[3], gv = new int[3];
                for (int k = 0; k < 9; k++) {
                    // k % 3 - 1 and k / 3 - 1 each run over -1..1 in kernel order; pixels past the
                    // border repeat the edge pixel.
                    int rgb = FilterMath.pixelAt(inPixels, width, height, x + k % 3 - 1, y + k / 3 - 1);
                    for (int c = 0; c < 3; c++) {
                        int v = (rgb >> (16 - 8 * c)) & 0xff;
                        gh[c] += SOBEL_H[k] * v;
                        gv[c] += SOBEL_V[k] * v;
                    }
                }
                int p = inPixels[y * width + x] & 0xff000000;
                // A magnitude can reach about 1442 (both gradients at 1020), so it is clamped to
                // 255.
                for (int c = 0; c < 3; c++)
                    p |= FilterMath.clamp((int) Math.sqrt(gh[c] * gh[c] + gv[c] * gv[c]), 255) << (16 - 8 * c);
                out[y * width + x] = p;
            }
        return out;
    }
}
