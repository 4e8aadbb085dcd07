package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/**
 * Base of the geometric filters: each output pixel is read from the source place that
 * transformInverse gives. Places outside the image follow the edge action: ZERO (transparent),
 * CLAMP (nearest edge pixel) or WRAP (tiled).
 */
abstract class TransformFilter extends PixelFilter {
    public static final int ZERO = 0, CLAMP = 1, WRAP = 2;
    protected int edgeAction = CLAMP;

    public void setEdgeAction(int edgeAction) {
        this.edgeAction = edgeAction;
    }

    protected void prepare(int[] in, int width, int height) {
    }

    protected abstract void transformInverse(int x, int y, float[] out);

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        prepare(inPixels, width, height);
        int[] out = new int[width * height];
        float[] src = new float[2];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                transformInverse(x, y, src);
                int sx = (int) Math.floor(src[0]), sy = (int) Math.floor(src[1]);
                if (sx < 0 || sy < 0 || sx >= width || sy >= height) {
                    if (edgeAction == ZERO) continue;
                    if (edgeAction == WRAP) {
                        sx = (int) FilterMath.mod(sx, width);
                        sy = (int) FilterMath.mod(sy, height);
                    }
                }
                out[y * width + x] = FilterMath.pixelAt(inPixels, width, height, sx, sy);
            }
        return out;
    }
}
