package com.belterix.lib.imagefilter;

import android.graphics.Bitmap;

/** Reads a bitmap's pixels as packed ARGB ints, row after row. */
public final class PixelUtils {
    public static int[] getPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
