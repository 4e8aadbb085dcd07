package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

import java.util.Random;

/**
 * Base of the cell filters: one feature point per grid cell of size scale, moved off the cell
 * centre by up to randomness of a cell. nearest finds the closest and second closest points.
 */
abstract class CellularFilter extends PixelFilter {
    public float randomness = 0, edgeThickness = 0.4f;
    public int edgeColor = 0xff000000;
    protected float scale = 32;
    private float[] jitter;

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Draws the random offsets that place the feature points. */
    public void prepare() {
        Random random = new Random(0);
        jitter = new float[512];
        for (int i = 0; i < jitter.length; i++) jitter[i] = random.nextFloat() - 0.5f;
    }

    /** For the centre of pixel (px, py): f1, f2 (distances in cells) and the nearest point's x, y in pixels. */
    protected float[] nearest(float px, float py) {
        if (jitter == null) prepare();
        float x = (px + 0.5f) / scale, y = (py + 0.5f) / scale;
        int cx = (int) Math.floor(x), cy = (int) Math.floor(y);
        float f1 = Float.MAX_VALUE, f2 = Float.MAX_VALUE, nx = 0, ny = 0;
        for (int j = cy - 1; j <= cy + 1; j++)
            for (int i = cx - 1; i <= cx + 1; i++) {
                int h = ((i * 73856093) ^ (j * 19349663)) & 255;
                float fx = i + 0.5f + randomness * jitter[2 * h], fy = j + 0.5f + randomness * jitter[2 * h + 1];
                float d = (float) Math.hypot(fx - x, fy - y);
                if (d < f1) {
                    f2 = f1;
                    f1 = d;
                    nx = fx;
                    ny = fy;
                } else if (d < f2) {
                    f2 = d;
                }
            }
        return new float[]{f1, f2, nx * scale, ny * scale};
    }

    /** A pixel's colour from r, what nearest gives for it, and v, the colour under its feature point. */
    protected abstract int cellColor(float[] r, int v);

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                float[] r = nearest(x, y);
                out[y * width + x] = cellColor(r, FilterMath.pixelAt(inPixels, width, height, (int) r[2], (int) r[3]));
            }
        return out;
    }
}
