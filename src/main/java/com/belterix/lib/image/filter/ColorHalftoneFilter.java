package com.belterix.lib.image.filter;

/** Settings of the RGB halftone screen that the caller draws: dot radius and screen angles. */
public final class ColorHalftoneFilter {
    public float dotRadius = 2;
    public float redAngle = (float) Math.toRadians(108);
    public float greenAngle = (float) Math.toRadians(162);
    public float blueAngle = (float) Math.toRadians(90);
}
