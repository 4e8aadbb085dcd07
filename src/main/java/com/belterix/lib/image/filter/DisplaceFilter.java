package com.belterix.lib.image.filter;

/**
 * Displace: the image's own brightness is the displacement map; each pixel is read from a place
 * moved along the map's gradient, amount pixels per brightness step.
 */
public final class DisplaceFilter extends TransformFilter {
    public float amount = 1;
    private int[] map;
    private int width, height;

    @Override
    protected void prepare(int[] in, int width, int height) {
        this.width = width;
        this.height = height;
        map = new int[width * height];
        for (int i = 0; i < map.length; i++) map[i] = FilterMath.brightness(in[i]);
    }

    @Override
    protected void transformInverse(int x, int y, float[] out) {
        int dx = FilterMath.pixelAt(map, width, height, x + 1, y) - FilterMath.pixelAt(map, width, height, x - 1, y);
        int dy = FilterMath.pixelAt(map, width, height, x, y + 1) - FilterMath.pixelAt(map, width, height, x, y - 1);
        out[0] = x + amount * dx;
        out[1] = y + amount * dy;
    }
}
