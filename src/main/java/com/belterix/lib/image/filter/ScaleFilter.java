package com.belterix.lib.image.filter;

/** Scale settings: horizontal and vertical factor and interpolation mode. */
public final class ScaleFilter {
    public float scaleX, scaleY;
    public int interpolation;

    public ScaleFilter(float scaleX, float scaleY, int interpolation) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.interpolation = interpolation;
    }
}
