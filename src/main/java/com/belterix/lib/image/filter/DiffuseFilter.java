package com.belterix.lib.image.filter;

import java.util.Random;

/** Diffuse: each pixel is taken from a random place up to scale pixels away. */
public final class DiffuseFilter extends TransformFilter {
    public float scale = 4;
    private final Random random = new Random();

    @Override
    protected void transformInverse(int x, int y, float[] out) {
        double angle = random.nextFloat() * 2 * Math.PI;
        float distance = random.nextFloat() * scale;
        out[0] = x + 0.5f + (float) (distance * Math.cos(angle));
        out[1] = y + 0.5f + (float) (distance * Math.sin(angle));
    }
}
