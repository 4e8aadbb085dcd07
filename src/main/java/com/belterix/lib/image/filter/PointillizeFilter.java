package com.belterix.lib.image.filter;

/**
 * Pointillize: a dot of the colour under each feature point; edgeThickness is the dot radius (in
 * cells), fuzziness softens its rim, and edgeColor fills between the dots.
 */
public final class PointillizeFilter extends CellularFilter {
    private float fuzziness = 0.1f;

    public void setFuzziness(float fuzziness) {
        this.fuzziness = fuzziness;
    }

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                float[] r = nearest(x, y);
                int v = sample(inPixels, width, height, r[2], r[3]);
                float f = FilterMath.smoothStep(edgeThickness, edgeThickness + fuzziness, r[0]);
                out[y * width + x] = FilterMath.mixColors(f, v, edgeColor);
            }
        return out;
    }
}
