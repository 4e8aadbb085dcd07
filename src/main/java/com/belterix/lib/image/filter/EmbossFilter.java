/*
 * Shades each pixel by the angle between a light direction and the surface normal of the image's
 * brightness map. It scales the colour channels by that shade and keeps alpha.
 */
package com.belterix.lib.image.filter;

import com.belterix.lib.imagefilter.PixelFilter;

/**
 * Lights the image as a bump map of its own brightness: a light from azimuth at elevation
 * (radians) shades each pixel by the surface normal; bumpHeight scales the relief.
 */
public final class EmbossFilter extends PixelFilter {
    public float bumpHeight = 1;
    public float elevation = (float) Math.toRadians(30);
    public float azimuth = (float) Math.toRadians(135);

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels) {
        int[] bump = new int[width * height];
        for (int i = 0; i < bump.length; i++) bump[i] = FilterMath.brightness(inPixels[i]);
        // The light vector has length 255.9, so its dot product with a unit normal gives a shade
        // of 0..255.
        double lx = Math.cos(azimuth) * Math.cos(elevation) * 255.9;
        double ly = Math.sin(azimuth) * Math.cos(elevation) * 255.9;
        double lz = Math.sin(elevation) * 255.9;
        // nz is the normal's fixed z part: a larger bumpHeight makes it smaller, so the same
        // brightness step tilts the normal further.
        double nz = 6 * 255 / bumpHeight;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int nx = bumpAt(bump, width, height, x - 1, y - 1) + bumpAt(bump, width, height, x - 1, y) + bumpAt(bump, width, height, x - 1, y + 1)
                        - bumpAt(bump, width, height, x + 1, y - 1) - bumpAt(bump, width, height, x + 1, y) - bumpAt(bump, width, height, x + 1, y + 1);
                int ny = bumpAt(bump, width, height, x - 1, y + 1) + bumpAt(bump, width, height, x, y + 1) + bumpAt(bump, width, height, x + 1, y + 1)
                        - bumpAt(bump, width, height, x - 1, y - 1) - bumpAt(bump, width, height, x, y - 1) - bumpAt(bump, width, height, x + 1, y - 1);
                double dot = nx * lx + ny * ly + nz * lz;
                // A flat spot gets lz, which at 30 degrees is about 127, so flat areas come out at
                // half brightness: red 200 becomes 200 * 127 >> 8 = 99. A normal facing away from
                // the light gives 0.
                int shade = nx == 0 && ny == 0 ? (int) lz
                        : dot < 0 ? 0 : (int) (dot / Math.sqrt(nx * nx + ny * ny + nz * nz));
                int rgb = inPixels[y * width + x];
                out[y * width + x] = (rgb & 0xff000000) | ((((rgb >> 16) & 0xff) * shade >> 8) << 16)
                        | ((((rgb >> 8) & 0xff) * shade >> 8) << 8) | ((rgb & 0xff) * shade >> 8);
            }
        return out;
    }

    private static int bumpAt(int[] bump, int w, int h, int x, int y) {
        return FilterMath.pixelAt(bump, w, h, x, y);
    }
}
