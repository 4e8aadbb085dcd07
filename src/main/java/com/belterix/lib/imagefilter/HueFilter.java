package com.belterix.lib.imagefilter;

/** Grayscale: each pixel becomes its luminance (r, g, b weighted 77:151:28), alpha kept. */
public final class HueFilter extends CollageConfig {
    @Override
    public int transformPixel(int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        int v = (r * 77 + g * 151 + b * 28) >> 8;
        return (rgb & 0xff000000) | (v << 16) | (v << 8) | v;
    }
}
