package com.belterix.lib.imagefilter;

/** Base of the filters that work on a whole array of packed ARGB pixels. */
public abstract class PixelFilter {
    protected abstract int[] filterPixels(int width, int height, int[] inPixels);

    public int[] filter(int[] pixels, int width, int height) {
        return filterPixels(width, height, pixels);
    }
}
