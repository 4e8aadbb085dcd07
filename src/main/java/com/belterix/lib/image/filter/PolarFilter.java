package com.belterix.lib.image.filter;

/**
 * Polar coordinates. type RECT_TO_POLAR (0) wraps the image round its centre: the source column is
 * the angle (clockwise from the top) and the source row is the distance from the centre; type
 * POLAR_TO_RECT (1) undoes it.
 */
public final class PolarFilter extends TransformFilter {
    public static final int RECT_TO_POLAR = 0, POLAR_TO_RECT = 1;
    public int type = RECT_TO_POLAR;
    private float cx, cy, radius, w, h;

    @Override
    protected void prepare(int[] in, int width, int height) {
        w = width;
        h = height;
        cx = width / 2f;
        cy = height / 2f;
        radius = Math.max(cx, cy);
    }

    @Override
    protected void transformInverse(int x, int y, float[] out) {
        if (type == RECT_TO_POLAR) {
            double theta = Math.atan2(x - cx, cy - y);
            if (theta < 0) theta += 2 * Math.PI;
            out[0] = (float) ((w - 1) - (w - 1) * theta / (2 * Math.PI));
            out[1] = (float) (h * Math.hypot(x - cx, y - cy) / radius);
        } else {
            double theta = (1 - x / (w - 1)) * 2 * Math.PI;
            float r = radius * y / h;
            out[0] = cx + (float) (r * Math.sin(theta));
            out[1] = cy - (float) (r * Math.cos(theta));
        }
    }
}
