package com.belterix.lib.image.filter;

/** Copies a w x h rectangle between a full image (row stride) and a packed block array. */
public final class RegionUtils {
    public static void getRegion(int[] src, int x, int y, int w, int h, int stride, int[] dst) {
        for (int row = 0; row < h; row++)
            System.arraycopy(src, (y + row) * stride + x, dst, row * w, w);
    }

    public static void setRegion(int[] dst, int x, int y, int w, int h, int stride, int[] src) {
        for (int row = 0; row < h; row++)
            System.arraycopy(src, row * w, dst, (y + row) * stride + x, w);
    }
}
