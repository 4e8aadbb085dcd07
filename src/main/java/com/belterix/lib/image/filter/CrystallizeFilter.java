package com.belterix.lib.image.filter;

/** Crystallize: each cell takes the colour under its feature point, with edgeColor lines between cells. */
public final class CrystallizeFilter extends CellularFilter {
    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                float[] r = nearest(x, y);
                int v = sample(inPixels, width, height, r[2], r[3]);
                float f = FilterMath.smoothStep(0, edgeThickness, r[1] - r[0]);
                out[y * width + x] = FilterMath.mixColors(f, edgeColor, v);
            }
        return out;
    }
}
