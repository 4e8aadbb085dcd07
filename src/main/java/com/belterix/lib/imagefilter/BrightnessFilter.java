package com.belterix.lib.imagefilter;

import android.graphics.Color;

/**
 * HSB adjustment plus brightness/contrast offsets; every factor at 0 leaves the image unchanged.
 * hFactor turns the hue (1 is a full turn), sFactor and bFactor are added to the saturation and
 * brightness (0..1). brightness is added to each channel (0..1) and contrast stretches each
 * channel around mid grey by 1 + contrast.
 */
public final class BrightnessFilter extends CollageConfig {
    public float hFactor, sFactor, bFactor;
    public float brightness, contrast;

    @Override
    public int transformPixel(int rgb) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgb, hsv);
        float hue = hsv[0] / 360f + hFactor;
        hsv[0] = (hue - (float) Math.floor(hue)) * 360f;
        hsv[1] = Math.min(1f, Math.max(0f, hsv[1] + sFactor));
        hsv[2] = Math.min(1f, Math.max(0f, hsv[2] + bFactor));
        int c = Color.HSVToColor(hsv);
        int out = rgb & 0xff000000;
        for (int shift = 16; shift >= 0; shift -= 8) {
            float f = ((c >> shift) & 0xff) / 255f;
            f = (f - 0.5f) * (1 + contrast) + 0.5f + brightness;
            out |= ColorMath.clamp((int) (f * 255 + 0.5f)) << shift;
        }
        return out;
    }
}
