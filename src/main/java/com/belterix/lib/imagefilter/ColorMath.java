package com.belterix.lib.imagefilter;

/** Channel arithmetic shared by the filters. */
public final class ColorMath {
    /** Limits a channel value to 0..255. */
    public static int clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }
}
