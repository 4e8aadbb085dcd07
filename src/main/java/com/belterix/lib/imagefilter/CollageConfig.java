package com.belterix.lib.imagefilter;

/**
 * Point filter: each output pixel is transformPixel of the input pixel at the same place. With
 * colorOnly set, the alpha of the input is kept whatever transformPixel returns.
 */
public abstract class CollageConfig extends PixelFilter {
    protected boolean colorOnly = false;

    public abstract int transformPixel(int rgb);

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int rgb = transformPixel(inPixels[i]);
            out[i] = colorOnly ? (inPixels[i] & 0xff000000) | (rgb & 0xffffff) : rgb;
        }
        return out;
    }
}
