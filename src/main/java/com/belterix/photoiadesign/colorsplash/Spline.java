/*
 * Static helpers for the curve code: clamping values, and evaluating a uniform Catmull-Rom spline
 * over a knot array at a position from 0 to 1.
 */
package com.belterix.photoiadesign.colorsplash;

public final class Spline {
    private static float clamp01(float value) {
        if (value < 0f) {
            value = 0f;
        }
        else if (value > 1f) {
            value = 1f;
        }

        return value;
    }

    public static float evaluate(float x, int numKnots, float[] knots) {
        int spans = numKnots - 3;
        if (spans <= 0) {
            throw new IllegalArgumentException("Too few knots in spline");
        }

        // The input is spread over numKnots - 3 spans, and the span index is capped so x = 1 lands
        // at t = 1 on the last span instead of past the array. With knots 0,0,1,1 (one span), x =
        // 0.5 gives t = 0.5 and a result of 0.5, and x = 1 gives 1.
        float position = Spline.clamp01(x) * (((float)spans));
        int span = (int) position;
        if (span >= spans - 1) {
            span = spans - 1;
        }
        float t = position - span;

        float k0 = knots[span];
        float k1 = knots[span + 1];
        float k2 = knots[span + 2];
        float k3 = knots[span + 3];
        // Catmull-Rom basis coefficients
        float c0 = (0f * k0) + (1f * k1) + (0f * k2) + (0f * k3);
        float c1 = (0f * k1) + (-0.5f * k0) + (0.5f * k2) + (0f * k3);
        float c2 = (1f * k0) + (-2.5f * k1) + (2f * k2) + (-0.5f * k3);
        float c3 = (-0.5f * k0) + (1.5f * k1) + (-1.5f * k2) + (0.5f * k3);

        return c0 + t * (c1 + (c2 + c3 * t) * t);
    }

    public static int clampByte(int value) {
        if (value < 0) {
            value = 0;
        }
        else if (value > 255) {
            value = 255;
        }

        return value;
    }
}
