/*
 * Turns a curve given by matching x and y knot arrays into a 256-entry integer lookup table. The
 * default knots (0,0) and (1,1) give a straight identity line. buildLookup samples a Catmull-Rom
 * spline through both arrays with Spline.evaluate and stores the rounded y for each rounded x.
 */
package com.belterix.photoiadesign.colorsplash;

public final class CurveLookup {
    public float[] xKnots;

    public float[] yKnots;

    public CurveLookup() {
        this.xKnots = new float[]{0f, 1f};
        this.yKnots = new float[]{0f, 1f};
    }

    public final int[] buildLookup() {
        float[] xs = new float[this.xKnots.length + 2];
        float[] ys = new float[this.xKnots.length + 2];
        // The y copy also uses xKnots.length, so yKnots must hold at least that many values. Fewer
        // than two knots leaves the padded arrays too short, and Spline.evaluate throws.
        System.arraycopy(this.xKnots, 0, xs, 1, this.xKnots.length);
        System.arraycopy(this.yKnots, 0, ys, 1, this.xKnots.length);
        // repeat the end knots so the spline passes through them
        xs[0] = xs[1];
        ys[0] = ys[1];
        xs[this.xKnots.length + 1] = xs[this.xKnots.length];
        ys[this.xKnots.length + 1] = ys[this.xKnots.length];
        int[] table = new int[256];
        int i;
        // 1024 samples map onto 256 slots, so several samples usually round to the same x slot,
        // and the last one written wins.
        for(i = 0; i < 1024; ++i) {
            float val = i / 1024f;
            int x = (int) ((Spline.evaluate(val, xs.length, xs) * 255f) + 0.5f);
            int y = (int) ((255f * Spline.evaluate(val, xs.length, ys)) + 0.5f);
            table[Spline.clampByte(x)] = Spline.clampByte(y);
        }

        return table;
    }
}
