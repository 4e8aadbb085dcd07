package com.belterix.lib.imagefilter;

/**
 * Brightness, contrast and saturation; 1 leaves each unchanged. Each channel is scaled by the
 * brightness, stretched around mid grey by the contrast, then moved away from (or towards) the
 * pixel's luminance by the saturation.
 */
public final class SaturationFilter extends CollageConfig {
    private float brightness = 1, contrast = 1, saturation = 1;

    public void setBrightness(float brightness) { this.brightness = brightness; }

    public void setContrast(float contrast) { this.contrast = contrast; }

    public void setSaturation(float saturation) { this.saturation = saturation; }

    private float transfer(int c) {
        float f = c / 255f * brightness;
        return ((f - 0.5f) * contrast + 0.5f) * 255f;
    }

    @Override
    public int transformPixel(int rgb) {
        float r = transfer((rgb >> 16) & 0xff), g = transfer((rgb >> 8) & 0xff), b = transfer(rgb & 0xff);
        float v = r * 0.299f + g * 0.587f + b * 0.114f;
        int ir = ColorMath.clamp((int) (v + saturation * (r - v)));
        int ig = ColorMath.clamp((int) (v + saturation * (g - v)));
        int ib = ColorMath.clamp((int) (v + saturation * (b - v)));
        return (rgb & 0xff000000) | (ir << 16) | (ig << 8) | ib;
    }
}
