package com.belterix.lib.image.filter;

/**
 * Reduces the image to a palette of numColors: the most common colours (4 bits per channel),
 * each taken as the mean of its pixels; every pixel then becomes the nearest palette colour,
 * with error diffusion when dither is set.
 */
public final class QuantizeFilter extends DiffusionFilter {
    public int numColors = 256;
    private int[] palette;

    @Override
    protected void prepare(int[] in, int width, int height) {
        long[][] boxes = new long[4096][4];
        for (int rgb : in) {
            long[] box = boxes[((rgb >> 12) & 0xf00) | ((rgb >> 8) & 0xf0) | ((rgb >> 4) & 0xf)];
            box[0]++;
            box[1] += (rgb >> 16) & 0xff;
            box[2] += (rgb >> 8) & 0xff;
            box[3] += rgb & 0xff;
        }
        java.util.Arrays.sort(boxes, (a, b) -> Long.compare(b[0], a[0]));
        int n = 0;
        while (n < numColors && n < boxes.length && boxes[n][0] > 0) n++;
        palette = new int[n];
        for (int i = 0; i < n; i++)
            palette[i] = (int) (boxes[i][1] / boxes[i][0]) << 16 | (int) (boxes[i][2] / boxes[i][0]) << 8
                    | (int) (boxes[i][3] / boxes[i][0]);
    }

    @Override
    protected int nearest(int rgb) {
        int best = 0, bestDist = Integer.MAX_VALUE;
        for (int p : palette) {
            int dr = ((p >> 16) & 0xff) - ((rgb >> 16) & 0xff), dg = ((p >> 8) & 0xff) - ((rgb >> 8) & 0xff),
                    db = (p & 0xff) - (rgb & 0xff);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }
}
