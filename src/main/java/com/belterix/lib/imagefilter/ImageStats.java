package com.belterix.lib.imagefilter;

/** Per-channel histogram of an image region. */
public final class ImageStats {
    /**
     * Row 0 counts red, row 1 green and row 2 blue, each indexed by channel value.
     */
    private final int[][] histogram = new int[3][256];
    private int count;

    public ImageStats(int[] pixels, int width, int height, int stride) {
        for (int y = 0; y < height; y++) {
            // Rows start stride entries apart, so the counted region may be narrower than the
            // array's rows. With stride 100, row 2 starts at index 200.
            int index = y * stride;
            for (int x = 0; x < width; x++, index++) {
                int rgb = pixels[index];
                histogram[0][(rgb >> 16) & 0xff]++;
                histogram[1][(rgb >> 8) & 0xff]++;
                histogram[2][rgb & 0xff]++;
                count++;
            }
        }
    }

    /** The number of pixels counted. */
    public int count() {
        return count;
    }
}
