package com.belterix.lib.image.filter;

/** Arithmetic shared by the filters of this package. */
public final class FilterMath {
    /** a modulo b, always in 0..b even for negative a. */
    public static float mod(float a, float b) {
        int n = (int) (a / b);
        a -= n * b;
        return a < 0 ? a + b : a;
    }

    /** Limits value to 0..max. */
    public static int clamp(int value, int max) {
        return value < 0 ? 0 : value > max ? max : value;
    }

    /** 0 below a, 1 above b, a smooth Hermite step in between. */
    public static float smoothStep(float a, float b, float x) {
        if (x < a) return 0;
        if (x >= b) return 1;
        x = (x - a) / (b - a);
        return x * x * (3 - 2 * x);
    }

    static int brightness(int rgb) {
        return (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
    }

    /** Blends each channel (alpha too) from c1 at t = 0 to c2 at t = 1. */
    static int mixColors(float t, int c1, int c2) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (c1 >>> shift) & 0xff, b = (c2 >>> shift) & 0xff;
            out |= ((int) (a + t * (b - a)) & 0xff) << shift;
        }
        return out;
    }

    /** The pixel at (x, y), coordinates past the edge clamped to the nearest edge pixel. */
    static int pixelAt(int[] in, int w, int h, int x, int y) {
        return in[clamp(y, h - 1) * w + clamp(x, w - 1)];
    }

    /** 3x3 convolution of r, g and b (kernel row-major), edges clamped, alpha kept. */
    static int[] convolve3x3(int[] in, int w, int h, float[] kernel) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    int rgb = pixelAt(in, w, h, x + k % 3 - 1, y + k / 3 - 1);
                    r += kernel[k] * ((rgb >> 16) & 0xff);
                    g += kernel[k] * ((rgb >> 8) & 0xff);
                    b += kernel[k] * (rgb & 0xff);
                }
                out[y * w + x] = (in[y * w + x] & 0xff000000) | (clamp((int) (r + 0.5f), 255) << 16)
                        | (clamp((int) (g + 0.5f), 255) << 8) | clamp((int) (b + 0.5f), 255);
            }
        return out;
    }

    /** Separable Gaussian blur of all four channels with the given radius, edges clamped. */
    static int[] gaussianBlur(int[] in, int w, int h, float radius) {
        int r = (int) Math.ceil(radius);
        float[] k = new float[2 * r + 1];
        float sigma = radius / 3, sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = sigma == 0 ? 1 : (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += k[i + r];
        }
        int[] tmp = blurLine(in, w, h, k, sum, true);
        return blurLine(tmp, w, h, k, sum, false);
    }

    private static int[] blurLine(int[] in, int w, int h, float[] k, float sum, boolean horizontal) {
        int[] out = new int[w * h];
        int r = k.length / 2;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                float[] c = new float[4];
                for (int i = -r; i <= r; i++) {
                    int rgb = horizontal ? pixelAt(in, w, h, x + i, y) : pixelAt(in, w, h, x, y + i);
                    for (int j = 0; j < 4; j++) c[j] += k[i + r] * ((rgb >>> (8 * j)) & 0xff);
                }
                int v = 0;
                for (int j = 0; j < 4; j++) v |= clamp((int) (c[j] / sum + 0.5f), 255) << (8 * j);
                out[y * w + x] = v;
            }
        return out;
    }
}
