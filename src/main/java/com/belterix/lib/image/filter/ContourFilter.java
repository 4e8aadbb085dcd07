package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/**
 * Draws contour lines where the (smoothed) brightness crosses one of levels bands, shifted by
 * offset (0..1 of a band). A line pixel keeps scale of its own colour and takes the rest from
 * contourColor.
 */
public final class ContourFilter extends PixelFilter {
    public float levels = 5, offset = 0, scale = 1;
    public int contourColor = 0xff000000;

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] smooth = FilterMath.gaussianBlur(inPixels, width, height, 1);
        int[] band = new int[width * height];
        for (int i = 0; i < band.length; i++)
            band[i] = (int) Math.floor(levels * FilterMath.brightness(smooth[i]) / 256f + offset);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean line = FilterMath.pixelAt(band, width, height, x + 1, y) != band[i]
                        || FilterMath.pixelAt(band, width, height, x, y + 1) != band[i];
                out[i] = line ? FilterMath.mixColors(scale, contourColor, inPixels[i]) : inPixels[i];
            }
        return out;
    }
}
